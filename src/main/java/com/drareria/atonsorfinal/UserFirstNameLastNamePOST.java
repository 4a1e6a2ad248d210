package com.drareria.atonsorfinal;

/**
 * The user's new first and last name.
 */
public class UserFirstNameLastNamePOST {
    private String firstname;
    private String lastname;

    public void setFirstName(String firstname) { this.firstname = firstname; }

    public void setLastName(String lastname) { this.lastname = lastname; }
}
