/*
 * Exercises ImageViewActivity, which shows one client style's photos. A client with notes is
 * created through the AddClientFragmentTest helpers, and the activity is started with that style's
 * ids, date, names and notes as extras. The test then pages with the buttons and a swipe, opens
 * and closes the notes, and deletes the style. Time on the main looper is advanced by hand with
 * pass, because photo delivery and swipe handling depend on it. A second test shows that a secure
 * storage failure leads to login.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareria.stubs.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ImageViewActivityTest extends AppTestBase {

    /** Lets time pass on the main looper (Volley hands images over in timed batches; swipes are debounced). */
    private static void pass(int millis) {
        // idleFor moves the paused looper's clock forward and runs whatever falls due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap shown(ImageView image) {
        // Bitmaps are compared as objects, so the test can tell photos apart by identity without
        // reading pixels.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void swipe(View view, float fromX, float toX) {
        // This is one drag gesture: down, move, then up, at the same y, with the move and up 50
        // and 60 ms after the down. A toX greater than fromX drags to the right.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void pagesThroughTheStylePhotosShowsNotesAndDeletesTheStyle() throws Exception {
        LoggedInUserDetail admin = AddClientFragmentTest.paidAdmin();
        String clientId = AddClientFragmentTest.addClient(admin, "Mia", 2, "Curly, no heat");
        // The style is found in the stub backend by its client id. Its id, date and notes become
        // the extras the activity is started with.
        Backend.Style style = backend.styles.values().stream().filter(s -> s.clientId.equals(clientId)).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("clientid", clientId).putExtra("styleid", style.id).putExtra("datetime", style.date)
                .putExtra("firstname", "Mia").putExtra("lastname", "Client").putExtra("notes", style.notes);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();

        ImageView image = activity.findViewById(R.id.imageView2);
        assertTrue(image instanceof ZoomableImageView);
        // Each check advances 50 ms of looper time until the image view becomes visible.
        waitFor(() -> {
            pass(50);
            return image.getVisibility() == View.VISIBLE;
        });
        for (int i = 0; i < 10; i++) { // the second photo arrives
            // The real sleeps give the background fetch time to progress, and pass then runs what
            // it posted to the main thread.
            Thread.sleep(30);
            pass(150);
        }
        Bitmap first = shown(image);
        View right = activity.findViewById(R.id.rightslideimagebutton);
        right.performClick();
        // The right button must swap in a different Bitmap object.
        assertNotSame(first, shown(image));
        // The 400 ms gaps let the debounce window close before the next navigation.
        pass(400);
        right.performClick();
        // Once the second photo is shown, the right button is hidden, because no photo follows it.
        assertEquals("no photo after the last", View.GONE, right.getVisibility());
        pass(400);
        // Dragging from x=40 to x=280 goes back, so the very first Bitmap object is shown again.
        swipe(activity.findViewById(R.id.framelayout), 40, 280);
        assertSame(first, shown(image));

        activity.findViewById(R.id.opennotesbutton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transparent_framelayout).getVisibility());
        assertEquals("Curly, no heat", ((TextView) activity.findViewById(R.id.notesInputText)).getText().toString());
        activity.findViewById(R.id.notesdonebuttonimageview).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.transparent_framelayout).getVisibility());

        // The confirmation form appears first. Confirming removes the style from the backend,
        // shows a toast, opens ClientProfile for the same client and finishes this screen.
        activity.findViewById(R.id.styledeletebutton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteform).getVisibility());
        activity.findViewById(R.id.confirmdelete).performClick();
        Intent back = nextStarted(activity);
        assertEquals(ClientProfile.class.getName(), back.getComponent().getClassName());
        assertEquals(clientId, back.getStringExtra("focusedclientid"));
        assertEquals("Style deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.styles.containsKey(style.id));
        assertTrue("the deleted style's screen is left behind", activity.isFinishing());
    }

    @Test
    public void opensLoginWhenSecureStorageFails() throws Exception {
        loggedInAdmin();
        breakSecureStorage();
        // Only styleid is given. The storage failure is enough to send the user to loginActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("styleid", "1");
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        assertEquals(loginActivity.class.getName(), started(activity));
    }
}
