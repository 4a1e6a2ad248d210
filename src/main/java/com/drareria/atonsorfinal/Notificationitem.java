/*
 * Holds one notification's text and its time string exactly as deserialized, in UTC. The time is
 * converted to the device's zone and locale only when it is read.
 */
package com.drareria.atonsorfinal;

import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class Notificationitem {

    /**
     * Gson fills these fields by name by default, so they have to match the JSON keys.
     */
    private String notificationtext;
    private String datetime;

    public Notificationitem() {

    }

    public String getNotificationDate() { return convertToLocalTime(datetime); }

    /** The UTC time is stored as given, as Gson stores it; the getter converts it. */
    public void setNotificationDate(String datetime) { this.datetime = datetime; }

    public static String convertToLocalTime(String utcDateTime) {
        // Both formats use the same 12-hour pattern, so the "a" marker is needed to tell AM from
        // PM. Input is parsed in US locale, which expects English month names and AM/PM. The
        // output uses the device locale and can localize them.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy MMM dd hh:mm a", Locale.US);
        inputFormat.setTimeZone(android.icu.util.TimeZone.getTimeZone("UTC"));

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy MMM dd hh:mm a", Locale.getDefault());
        outputFormat.setTimeZone(android.icu.util.TimeZone.getDefault());

        try {
            Date date = inputFormat.parse(utcDateTime);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not match the pattern returns null instead of throwing.
            return null;
        }
    }

    public String getNotificationText() {
        return notificationtext;
    }

    public void setNotificationText(String notificationtext) {
        this.notificationtext = notificationtext;
    }
}
