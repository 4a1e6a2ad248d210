package com.drareria.atonsorfinal;

/**
 * Retrofit requires a base URL to end with a slash, which DrareRiaAPIUrl does.
 */
public class Constants {
    public static final int TIMEOUT = 5000;
    public static final String DrareRiaHelpurl="https://salonapp.example/help/";
    public static final String DrareRiaDiscoverWebsiteurl="https://www.salonapp.example/discover/";
    public static final String DrareRiaAPIUrl = "https://www.salonapp.example/api/";
    public static final String TandCURL = "https://www.salonapp.example/TandC/betaTandC.html";
    public static final String DrareRiaPremiumWebsiteurl = "https://salonapp.example/premium/beta.html";
}
