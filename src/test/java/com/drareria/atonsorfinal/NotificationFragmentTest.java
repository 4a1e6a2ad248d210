package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class NotificationFragmentTest extends AppTestBase {

    @Test
    public void listsTheBusinessNotifications() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        HomeFragmentTest.addClient(u, "Cara", "Bloom", "cara@clients.test", "5550001111");
        MainActivity activity = MainActivityTest.startMain(null);
        View page = MainActivityTest.open(activity, R.id.navigation_notifications, 3).requireView();
        RecyclerView list = page.findViewById(R.id.notification_recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        MainActivityTest.settle();
        View row = list.getChildAt(0);
        assertEquals("Client Cara Bloom added by Ada Shears",
                ((TextView) row.findViewById(R.id.notificationText)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.notificationDate)).getText().toString().matches("\\d{4} \\S+ \\d{2} .+"));
        assertEquals(View.GONE, page.findViewById(R.id.transparent_layout).getVisibility());
    }
}
