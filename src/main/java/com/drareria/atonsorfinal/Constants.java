package com.drareria.atonsorfinal;

/**
 * Retrofit requires a base URL to end with a slash, which DrareRiaAPIUrl does.
 */
public class Constants {
    public static final int TIMEOUT = 5000;
    public static final String DrareRiaHelpurl="https://salonapp.example/help/";
    public static final String DrareRiaDiscoverWebsiteurl="https://www.salonapp.example/discover/";
    // Read from the drareria.api.url system property, so a run can point the app at another server
    public static final String DrareRiaAPIUrl = System.getProperty("drareria.api.url", "https://www.salonapp.example/api/");
    public static final String TandCURL = "https://www.salonapp.example/TandC/betaTandC.html";
    public static final String DrareRiaPremiumWebsiteurl = "https://salonapp.example/premium/beta.html";
}
