/*
 * Opens the camera screen with camera permission granted and checks, with no photo taken, how the
 * focus border moves between the small image slots and where the done and close buttons lead.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The camera screen without a camera: the slots, the focus border, done and close. */
public class CameraActivityTest extends AppTestBase {

    @Test
    public void slotsTakeTheFocusBorderAndDoneOrCloseReturnToTheForm() {
        // The permission is granted before the activity is built, so any check made during setup
        // already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Idles the main looper so that work posted during setup has run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View front = activity.findViewById(R.id.cameralayoutminiimageviewFront);
        View left = activity.findViewById(R.id.cameralayoutminiimageviewLeft);
        assertNotNull("the front slot starts focused", front.getBackground());
        assertTrue(activity.findViewById(R.id.captureimagebutton).isShown());

        // Clicking another slot moves the focus: the front slot loses its background and the left
        // slot's background is created from the border resource.
        left.performClick();
        assertNull(front.getBackground());
        assertEquals(R.drawable.cameraimageviewborder, shadowOf(left.getBackground()).getCreatedFromResId());
        // An empty slot only takes the focus; it has no photo to enlarge.
        assertEquals(View.GONE, activity.findViewById(R.id.mainframelayout).getVisibility());

        // Done and close both lead to MainActivity page 1; only the close intent is checked for
        // the message extra.
        activity.findViewById(R.id.cameradoneimagebutton).performClick();
        Intent done = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("PAGE_NUMBER", -1));
        activity.findViewById(R.id.cameracloseimagebutton).performClick();
        Intent close = nextStarted(activity);
        assertEquals(1, close.getIntExtra("PAGE_NUMBER", -1));
        assertEquals("picclicked", close.getStringExtra("message"));
    }
}
