package com.drareria.atonsorfinal;

import java.util.List;

/**
 * One client as getclient.php returns it: the contact details and the style history, newest first.
 * A client that no longer exists comes back without a first name.
 */
public class ClientResponse {
    private String client_firstname;
    private String client_lastname;
    private String client_email;
    private String client_phonenumber;
    private List<ClientDataModel> data;

    public String getFirstname() { return client_firstname; }

    public String getLastname() { return client_lastname; }

    public String getEmail() { return client_email; }

    public String getPhone() { return client_phonenumber; }

    public List<ClientDataModel> getData() { return data; }

    /**
     * One style entry: its id, date, notes, who added it and its image URLs.
     */
    public static class ClientDataModel {
        private String style_id;
        private String date;
        private String notes;
        private String added_by;
        private List<String> images;

        public String getStyleId() { return style_id; }

        public String getDate() { return date; }

        public String getNotes() { return notes; }

        public String getAddedBy() { return added_by; }

        public List<String> getImages() { return images; }
    }
}
