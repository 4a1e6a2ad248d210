/*
 * Carries the sign-up form as a write-only object: each setter stores one value and nothing in
 * this class reads them back, so the values leave only through the fields themselves, and renaming
 * a field changes what a field-based serializer sends.
 */
package com.drareria.atonsorfinal;

/**
 * The sign-up request: the admin's details, the business and its address, and the admin password.
 */
public class SignupDataModel {
    /**
     * Field names are all lowercase while the setters use camel case; for example businessname is
     * set by setBusinessName.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String businessname;
    /**
     * A primitive boolean, so it is false when setIndependentWorker is never called, while the
     * String fields stay null.
     */
    private boolean independentworker;
    private String addressline;
    private String city;
    private String province;
    private String country;
    private String adminpassword;
    private String preferredlanguage;

    public void setFirstName(String firstname) { this.firstname = firstname; }

    public void setLastName(String lastname) { this.lastname = lastname; }

    public void setEmail(String email) { this.email = email; }

    public void setPhone(String phone) { this.phone = phone; }

    public void setBusinessName(String businessname) { this.businessname = businessname; }

    public void setIndependentWorker(boolean independentworker) { this.independentworker = independentworker; }

    public void setAddressLine(String addressline) { this.addressline = addressline; }

    public void setCity(String city) { this.city = city; }

    public void setProvince(String province) { this.province = province; }

    public void setCountry(String country) { this.country = country; }

    public void setAdminPassword(String adminpassword) { this.adminpassword = adminpassword; }

    public void setPreferredlanguage(String preferredlanguage) { this.preferredlanguage = preferredlanguage; }
}
