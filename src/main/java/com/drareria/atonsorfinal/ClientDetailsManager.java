/*
 * Holds one lazily created NewClientDetails for the whole process, so screens can share client
 * details by reading or replacing it.
 */
package com.drareria.atonsorfinal;

public class ClientDetailsManager {
    private static ClientDetailsManager instance;

    private NewClientDetails clientDetails;

    private ClientDetailsManager() {
        // Initialize with a default object
        clientDetails = new NewClientDetails();
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ClientDetailsManager getInstance() {
        if (instance == null) {
            instance = new ClientDetailsManager();
        }
        return instance;
    }

    public NewClientDetails getClientDetails() {
        return clientDetails;
    }

    public void setClientDetails(NewClientDetails details) {
        this.clientDetails = details;
    }
}
