/*
 * Mutable holder for the add-client form's first name, last name, email, phone and notes, reached
 * through ClientDetailsManager.
 */
package com.drareria.atonsorfinal;

/**
 * The add-client form's values, kept while the user visits the camera screen.
 */
public class NewClientDetails {
    /**
     * No field has a starting value, so each getter returns null until its setter runs; the tests
     * reset all five to empty strings.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String notes;

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getEmail() { return email; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getNotes() { return notes; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setEmail(String email) { this.email = email; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public void setNotes(String notes) { this.notes = notes; }
}
