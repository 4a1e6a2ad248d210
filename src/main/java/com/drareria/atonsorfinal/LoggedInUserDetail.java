/*
 * Receives the logged-in user's details as mapped by Gson, each field bound to the JSON key named
 * in its SerializedName annotation rather than to its Java name. There are no setters, so values
 * come only from deserialization, and any key missing from the response leaves its field null.
 * Every field is a String, including flags such as verified and premium, so callers compare text,
 * not booleans.
 */
package com.drareria.atonsorfinal;

import com.google.gson.annotations.SerializedName;

public class LoggedInUserDetail {

    @SerializedName("status")
    private String status;

    @SerializedName("userEmail")
    private String userEmail;

    @SerializedName("staff_id")
    private String staff_id;

    @SerializedName("userType")
    private String userType;

    @SerializedName("uniqueloginid")
    private String uniqueloginid;

    @SerializedName("preferredLanguage")
    private String preferredLanguage;

    @SerializedName("sessiontoken")
    private String sessiontoken;

    @SerializedName("verified")
    private String verified;

    @SerializedName("business_name")
    private String business_name;

    @SerializedName("business_id")
    private String business_id;

    @SerializedName("premium")
    private String premium;

    public String getStatus() {
        return status;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Bound to the JSON key "staff_id"; uniqueloginid is a separate key with its own getter.
     */
    public String getStaffId() {
        return staff_id;
    }

    public String getUserType() {
        return userType;
    }

    public String getUniqueLoginId() {
        return uniqueloginid;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public String getPremium() {
        return premium;
    }

    public String getVerified() {
        return verified;
    }

    public String getSessionToken() {
        return sessiontoken;
    }

    public String getBusinessName() {
        return business_name;
    }

    public String getBusinessId() {
        return business_id;
    }
}
