package com.drareria.atonsorfinal;

/**
 * The new password that replaces a temporary one.
 */
public class changeTempPasswordDTO {
    private String password;

    public void setPassword(String password) { this.password = password; }
}
