/*
 * Checks that PaymentBillingActivity sets exactly one content view and that it is shown on screen.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentBillingActivityTest extends AppTestBase {

    @Test
    public void showsTheBillingLayout() {
        PaymentBillingActivity activity = Robolectric.buildActivity(PaymentBillingActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildCount() == 1 && content.getChildAt(0).isShown());
    }
}
