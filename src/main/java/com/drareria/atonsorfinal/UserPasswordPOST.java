package com.drareria.atonsorfinal;

/**
 * Holds the old and new password for a change request. Both are null until set, and the accessors
 * must be called by their names as written.
 */
public class UserPasswordPOST {
    private String oldPassword;
    private String newPassword;

    // Getters and Setters
    public String getNewpassword() {
        return newPassword;
    }

    public String getOldassword() {
        return oldPassword;
    }

    public void setNewassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldpassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
