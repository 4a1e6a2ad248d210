/*
 * Plain holder for a business id, token and unique login id, each null until set, read and written
 * through lowercase accessors such as getbusinessid.
 */
package com.drareria.atonsorfinal;

public class StartupLoginDataModel {
    private String businessid;
    private String token;
    private String uniqueloginid;



    // Getters
    public String getbusinessid() {
        return businessid;
    }

    public String gettoken() {
        return token;
    }

    public String getuniqueloginid() {
        return uniqueloginid;
    }

    // Setters
    public void setbusinessid(String businessid) {this.businessid = businessid;}
    public void settoken(String token) {
        this.token = token;
    }
    public void setuniqueloginid(String uniqueloginid) {
        this.uniqueloginid = uniqueloginid;
    }

}
