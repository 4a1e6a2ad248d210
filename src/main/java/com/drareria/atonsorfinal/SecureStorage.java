/*
 * Stores login session data in EncryptedSharedPreferences, so key names and values are encrypted
 * on disk under a master key. saveCredentials writes the whole session in one edit, the access
 * code and premium flag can be updated on their own, and each getter reads one value back as a
 * string or null. clearAll wipes every entry, including the separately saved access code.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecureStorage {

    private static final String SHARED_PREFS_FILE = "secure_prefs";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_STAFFID = "key_staffid";
    private static final String KEY_BUSINESSID = "key_businessid";
    private static final String KEY_USEREMAIL = "key_useremail";
    private static final String KEY_BUSINESSNAME = "key_businessname";
    private static final String KEY_USERTYPE = "key_usertype";
    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_SESSIONTOKEN = "unique_session_token";
    private static final String KEY_ACCESSCODE = "unique_accesscode";
    private static final String KEY_UNIQUELOGINID = "unique_login_id";
    private static final String KEY_VERIFIED = "unique_verified";
    private static final String KEY_PREMIUM = "unique_premium";

    private SharedPreferences sharedPreferences;

    /**
     * Builds or reuses an AES-256-GCM master key in the Android Keystore, then opens the encrypted
     * file. Key names use AES-256-SIV, a deterministic scheme, so the same name always encrypts
     * the same way and lookups still match; values use AES-256-GCM. Both checked exceptions pass
     * to the caller, which must handle a failed keystore or file.
     */
    public SecureStorage(Context context) throws GeneralSecurityException, IOException {
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        sharedPreferences = EncryptedSharedPreferences.create(
                context,
                SHARED_PREFS_FILE,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * All eleven values go into one editor and one apply, so they are committed together, and
     * apply writes to disk in the background. A null argument removes that key instead of storing
     * null, and the access code is left untouched.
     */
    public void saveCredentials(String staffid,String businessid,String businessname, String useremail, String password,String preferredlang,String usertype, String staffToken, String uniqueloginid, String is_verified,String is_premium) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_STAFFID, staffid);
        editor.putString(KEY_BUSINESSID, businessid);
        editor.putString(KEY_BUSINESSNAME, businessname);
        editor.putString(KEY_USEREMAIL, useremail);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(KEY_LANGUAGE, preferredlang);
        editor.putString(KEY_USERTYPE, usertype);
        editor.putString(KEY_SESSIONTOKEN, staffToken);
        editor.putString(KEY_UNIQUELOGINID, uniqueloginid);
        editor.putString(KEY_VERIFIED, is_verified);
        editor.putString(KEY_PREMIUM, is_premium);
        editor.apply();
    }

    public void saveAccessCode( String accesscode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ACCESSCODE, accesscode);
        editor.apply();
    }

    /**
     * Overwrites the premium value written by saveCredentials.
     */
    public void savePremium( String ispremium) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PREMIUM, ispremium);
        editor.apply();
    }

    /**
     * Each getter returns null when its key was never written, was removed by a null save, or was
     * wiped by clearAll.
     */
    public String getStaffId() {
        return sharedPreferences.getString(KEY_STAFFID, null);
    }

    public String getBusinessId() {
        return sharedPreferences.getString(KEY_BUSINESSID, null);
    }

    public String getKeyBusinessname() {
        return sharedPreferences.getString(KEY_BUSINESSNAME, null);
    }

    public String getUserEmail() {
        return sharedPreferences.getString(KEY_USEREMAIL, null);
    }

    public String getPassword() {
        return sharedPreferences.getString(KEY_PASSWORD, null);
    }

    public String getPreferredLanguage() {
        return sharedPreferences.getString(KEY_LANGUAGE, null);
    }

    public String getUserType() {
        return sharedPreferences.getString(KEY_USERTYPE, null);
    }

    public String getSessionToken() {
        return sharedPreferences.getString(KEY_SESSIONTOKEN, null);
    }

    public String getUniqueLoginId() {
        return sharedPreferences.getString(KEY_UNIQUELOGINID, null);
    }

    public String getAccessCode() {
        return sharedPreferences.getString(KEY_ACCESSCODE, null);
    }

    public String getPremium() {
        return sharedPreferences.getString(KEY_PREMIUM, null);
    }

    public void clearAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
