/*
 * Gson target for a staff profile: each field is filled from the JSON key in its SerializedName,
 * and getters expose them under other names, e.g. staff_firstname through getUserFirstName. A key
 * missing from the JSON leaves its field null, including premium, which is a boxed Integer.
 */
package com.drareria.atonsorfinal;

import com.google.gson.annotations.SerializedName;

public class UserProfileDetails {
    @SerializedName("staff_firstname")
    private String staff_firstname;

    @SerializedName("staff_lastname")
    private String staff_lastname;

    @SerializedName("staff_email")
    private String staff_email;

    @SerializedName("staff_usertype")
    private String staff_usertype;

    @SerializedName("preferred_language")
    private String preferred_language;

    @SerializedName("premium")
    private Integer premium;

    // Getters
    public String getUserFirstName() {
        return staff_firstname;
    }

    public String getUserLastName() {
        return staff_lastname;
    }

    public String getUserEmail() {
        return staff_email;
    }

    public String getUserType() {
        return staff_usertype;
    }

    public String getPreferredLanguage() {
        return preferred_language;
    }

    public Integer getPremium() {
        return premium;
    }

}
