/*
 * Checks the buttons of PremiumError. Both close controls open MainActivity, the first on page 0,
 * and the premium button opens an https address with ACTION_VIEW.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PremiumErrorTest extends AppTestBase {

    @Test
    public void leadsBackToTheMenuOrToThePremiumPage() {
        PremiumError activity = Robolectric.buildActivity(PremiumError.class).setup().get();

        activity.findViewById(R.id.closebutton).performClick();
        Intent menu = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(0, menu.getIntExtra("PAGE_NUMBER", -1));
        // The second close control is checked only by the class of the activity it starts.
        activity.findViewById(R.id.closetextbutton).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));

        activity.findViewById(R.id.premiumbutton).performClick();
        Intent link = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());
    }
}
