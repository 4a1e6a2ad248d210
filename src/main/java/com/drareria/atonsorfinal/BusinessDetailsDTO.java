/*
 * Gson fills each field from the JSON key named in its annotation, and the getters expose them
 * read-only; a key missing from the response leaves its field, and so its getter, null.
 */
package com.drareria.atonsorfinal;

import com.google.gson.annotations.SerializedName;

public class BusinessDetailsDTO {
    @SerializedName("businessname")
    private String businessname;

    @SerializedName("businessaddress")
    private String businessaddress;

    @SerializedName("businesscity")
    private String businesscity;

    @SerializedName("businessprovince")
    private String businessprovince;

    /**
     * BusinessDetails calls this getter by this exact name, capital C included.
     */
    public String getBusinessCountry() {
        return businesscountry;
    }

    @SerializedName("businesscountry")
    private String businesscountry;


    public String getBusinessaddress() {
        return businessaddress;
    }

    public String getBusinesscity() {
        return businesscity;
    }

    public String getBusinessname() {
        return businessname;
    }

    public String getBusinessprovince() {
        return businessprovince;
    }


}
