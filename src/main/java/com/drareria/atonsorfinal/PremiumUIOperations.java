/*
 * Picks the app logo drawable from the premium flag kept in SecureStorage, reading it afresh on
 * each getLogo call.
 */
package com.drareria.atonsorfinal;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class PremiumUIOperations {

    private String premiumStatus = "0";
    private Context context;

    public PremiumUIOperations(Context context) {
        this.context = context;

    }

    public int getLogo() {

        try{
            SecureStorage secureStorage = new SecureStorage(context);
            premiumStatus = secureStorage.getPremium();
            // A missing flag counts as "0", so only the exact string "1" selects logo3.
            if (premiumStatus == null) {
                premiumStatus = "0";
            }
        }catch (GeneralSecurityException | IOException e){
            e.printStackTrace();
        }

        if (premiumStatus.equals("1")) {
            return R.drawable.logo3;
        } else {
            return R.drawable.logo2;
        }
    }

}
