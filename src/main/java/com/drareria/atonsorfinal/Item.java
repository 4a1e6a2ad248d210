/*
 * Holds one client's first and last name, email, phone number, id and adder value as plain
 * strings, with one getter and one setter per field. Nothing is validated or copied, and each
 * field stays null until its setter is called. The accessor names differ from the underscored
 * field names, for example getPhone returns client_phonenumber and getClientAdder returns
 * client_added_by.
 */
package com.drareria.atonsorfinal;

public class Item {

    private String client_firstname;
    private String client_lastname;
    private String client_email;
    private String client_phonenumber;
    private String client_id;
    private String client_added_by;

    public String getFirstName()
    {
        return client_firstname;
    }

    public String getLastName()
    {
        return client_lastname;
    }


    public String getEmail()
    {
        return client_email;
    }


    public String getPhone()
    {
        return client_phonenumber;
    }

    public String getClientId() {
        return client_id;
    }

    public String getClientAdder() {
        return client_added_by;
    }

    public void setFirstName(String clientFirstName)
    {
        client_firstname = clientFirstName;
    }

    public void setLastName(String clientLastName)
    {
        client_lastname = clientLastName;
    }


    public void setEmail(String clientEmail)
    {
        client_email = clientEmail;
    }


    public void setPhone(String clientPhone)
    {
        client_phonenumber = clientPhone;
    }


    public void setClientId(String clientId) {
        client_id = clientId;
    }

    public void setClientAdder(String clientAdder) {
        client_added_by = clientAdder;
    }

}
