package com.drareria.atonsorfinal;

/**
 * The user's new email address.
 */
public class UserEmailPOST {
    private String email;

    public void setEmail(String email) { this.email = email; }
}
