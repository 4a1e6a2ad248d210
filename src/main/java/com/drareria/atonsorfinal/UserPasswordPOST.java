package com.drareria.atonsorfinal;

/**
 * Holds the old and new password for a change request. Both are null until set.
 */
public class UserPasswordPOST {
    private String oldPassword;
    private String newPassword;

    // Getters and Setters
    public String getNewpassword() {
        return newPassword;
    }

    public String getOldpassword() {
        return oldPassword;
    }

    public void setNewpassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldpassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
