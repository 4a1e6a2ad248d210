/*
 * Checks the connection problem screen: the retry button and a network becoming available both
 * lead back to StartupActivity, and with the server unreachable a retry only shows a toast.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

public class ConnectionIssueTest extends AppTestBase {

    @Test
    public void retryAndReturningNetworkRestartFromStart() {
        ConnectionIssue screen = Robolectric.buildActivity(ConnectionIssue.class).setup().get();
        screen.findViewById(R.id.tryagainframelayoutbtn).performClick();
        assertEquals("Retrying...", ShadowToast.getTextOfLatestToast());
        assertEquals(StartupActivity.class.getName(), started(screen));

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exactly one network callback must be registered after setup; firing onAvailable on it
        // acts as the network coming back.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        Intent restart = nextStarted(screen);
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        // The restart from the callback must carry FLAG_ACTIVITY_NEW_TASK, tested with a bit mask
        // because other flags may also be set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void retryWithoutServerSaysNotConnected() throws Exception {
        // StartupActivityTest.unreachable runs the block while the server cannot be reached; the
        // toast is waited for rather than read at once, and no activity may start.
        StartupActivityTest.unreachable(() -> {
            ConnectionIssue screen = Robolectric.buildActivity(ConnectionIssue.class).setup().get();
            screen.findViewById(R.id.tryagainframelayoutbtn).performClick();
            waitFor(() -> "Not Connected".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(screen).peekNextStartedActivity());
        });
    }
}
