/*
 * Holds the email and password for a login; the getters use all-lowercase names, getpassword and
 * getuseremail, unlike the setters.
 */
package com.drareria.atonsorfinal;

public class LoginDataModel {

    private String password;
    private String useremail;


    public String getpassword(){
        return this.password;
    }

    public String getuseremail(){
        return this.useremail;
    }


    public void setPassword(String password){
        this.password = password;
    }
    public void setUserEmail(String useremail){
        this.useremail = useremail;
    }
}
