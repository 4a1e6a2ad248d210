/*
 * Checks the notifications page at pager position 3. Adding a client must produce exactly one
 * notification, whose text names the client and the staff member, and the loading layer must be
 * hidden once it loads. Two more tests reuse the home page helpers for a secure storage failure
 * and for a reply that arrives after the page is gone.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NotificationFragmentTest extends AppTestBase {

    @Test
    public void listsTheBusinessNotifications() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        HomeFragmentTest.addClient(u, "Cara", "Bloom", "cara@clients.test", "5550001111");
        MainActivity activity = MainActivityTest.startMain(null);
        View page = MainActivityTest.open(activity, R.id.navigation_notifications, 3).requireView();
        RecyclerView list = page.findViewById(R.id.notification_recycle_view);
        // The list fills in the background, and settling then lays out the row being read.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        MainActivityTest.settle();
        View row = list.getChildAt(0);
        assertEquals("Client Cara Bloom added by Ada Shears",
                ((TextView) row.findViewById(R.id.notificationText)).getText().toString());
        // The date is checked only by its shape, because its value is the moment the client was
        // added.
        assertTrue(((TextView) row.findViewById(R.id.notificationDate)).getText().toString().matches("\\d{4} \\S+ \\d{2} .+"));
        assertEquals(View.GONE, page.findViewById(R.id.transparent_layout).getVisibility());
    }

    @Test
    public void aStorageFailureOpensLogin() throws Exception {
        loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(null);
        assertEquals(loginActivity.class.getName(), HomeFragmentTest.openWithBrokenStorage(activity, 3));
    }

    @Test
    public void aReplyAfterLeavingThePageIsDropped() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        // A controller is built instead of using startMain, so the test can pause and resume the
        // activity later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PAGE_NUMBER", 3)).setup();
        Fragment page = MainActivityTest.page(main.get(), 3);
        // Waiting for the first load to finish means the fetch left unanswered is the one started
        // on resume.
        waitFor(() -> page.requireView().findViewById(R.id.transparent_layout).getVisibility() == View.GONE);
        apiAs(u).logout().execute(); // the next fetch is then refused
        // Pausing and resuming starts the fetch that the server now refuses.
        main.pause().resume();
        HomeFragmentTest.leaveBeforeTheReply(main.get(), page);
        assertNull(ShadowToast.getLatestToast());
    }
}
