/*
 * Displays the paymentbilling_activity layout as a screen, with no logic beyond setting it on
 * creation.
 */
package com.drareria.atonsorfinal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentBillingActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content view to your layout
        setContentView(R.layout.paymentbilling_activity);
    }
}
