package com.drareria.atonsorfinal;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a signup request; only the "message" key is read.
 */
public class signupResponse {
    @SerializedName("message")
    private String message;

    // Getter method for the message variable
    public String getMessage() {
        return message;
    }
}
