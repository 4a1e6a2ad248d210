package com.drareria.atonsorfinal;

/**
 * A coworker to add, update or delete; the user id is left out when adding.
 */
public class CoworkerPost {
    private String userid;
    private String firstname;
    private String lastname;
    private String email;

    public void setuserid(String userid) { this.userid = userid; }

    public void setFirstname(String firstname) { this.firstname = firstname; }

    public void setLastname(String lastname) { this.lastname = lastname; }

    public void setEmail(String email) { this.email = email; }
}
