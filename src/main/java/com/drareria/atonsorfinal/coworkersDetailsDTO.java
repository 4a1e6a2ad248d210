/*
 * Plain data holder that Gson fills from a JSON reply: each @SerializedName maps a JSON key to a
 * private field, and the nested Coworker type receives each element of the "coworkers" array.
 * Nothing in the class assigns the fields, so their values come from deserialization, and any key
 * absent from the JSON leaves its getter returning null.
 */
package com.drareria.atonsorfinal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class coworkersDetailsDTO {

    @SerializedName("accesscode")
    private String accesscode;

    @SerializedName("adminemail")
    private String adminemail;

    @SerializedName("adminfirstname")
    private String adminfirstname;

    @SerializedName("adminlastname")
    private String adminlastname;

    @SerializedName("coworkers")
    private List<Coworker> coworkers;

    // Getters
    public String getAccessCode() {
        return accesscode;
    }

    public String getAdminemail() {
        return adminemail;
    }

    public String getAdminfirstname() {
        return adminfirstname;
    }

    public String getAdminlastname() {
        return adminlastname;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show up in this
     * object; it is null when the reply had no coworkers key.
     */
    public List<Coworker> getCoworkers() {
        return coworkers;
    }

    // Nested class for each coworker
    public static class Coworker {

        @SerializedName("accesscode")
        private String accesscode;

        @SerializedName("email")
        private String email;

        @SerializedName("firstname")
        private String firstname;

        @SerializedName("lastname")
        private String lastname;

        @SerializedName("userid")
        private String userid;

        @SerializedName("usertype")
        private String usertype;

        // Getters
        public String getAccessCode() {
            return accesscode;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getUserid() {
            return userid;
        }

        public String getUsertype() {
            return usertype;
        }
    }
}
