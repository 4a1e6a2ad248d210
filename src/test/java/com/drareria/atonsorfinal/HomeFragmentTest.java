/*
 * Drives the home page of MainActivity: clients are created through the app's own PostAddNewClient
 * against the stub backend, then the tests search them, filter by name, email or phone, open a
 * client profile and check the recent-clients list. The helpers addClient, leaveBeforeTheReply and
 * openWithBrokenStorage are also used by the notification and profile page tests. The @Before step
 * empties recent clients and DataManager items, so each test starts with no recents. Helpers that
 * read rows call settle first, because layout and posted work run only when the test idles the
 * main looper.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentTest extends AppTestBase {

    /** Adds a client for a paid business through the app's own PostAddNewClient. */
    static void addClient(LoggedInUserDetail u, String first, String last, String email, String phone) {
        // This runs on every call, so the business counts as paid whatever state the login helper
        // left it in. The reply is then checked for a success marker.
        backend.businesses.get(u.getBusinessId()).premium = "1";
        AddClientFragment.NewClientData data = new AddClientFragment.NewClientData();
        data.setFirstName(first);
        data.setLastName(last);
        data.setEmailAddress(email);
        data.setPhoneNumber(phone);
        data.setNotes("");
        // This is a one-element array because the anonymous callback may only capture effectively
        // final locals. It stays null until onSuccess or onError writes into it.
        String[] reply = new String[1];
        // Business and staff ids go in the query string, and the session token and login id are
        // passed separately. Both Bitmap[4] arrays hold only nulls.
        new PostAddNewClient(Constants.DrareRiaAPIUrl + "AddNewClient.php?business_id=" + u.getBusinessId()
                + "&staff_id=" + u.getStaffId(), u.getSessionToken(), u.getUniqueLoginId(),
                RuntimeEnvironment.getApplication(), new Bitmap[4], new Bitmap[4], data,
                new PostAddNewClient.PostAddNewClientCallback() {
                    public void onSuccess(String response) { reply[0] = response; }
                    public void onError(String errorMessage) { reply[0] = errorMessage; }
                }).execute();
        // execute() returns before the reply comes back, so the test waits on reply[0]. Success
        // and error both end the wait, so the assert tells them apart and shows the reply text if
        // it fails.
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("\"success\""));
    }

    /** The full names in the rows the list shows. */
    private static List<String> names(RecyclerView list) {
        // getChildCount counts only the attached row views, so this lists the rows on screen
        // rather than every adapter item. Settling first makes sure those rows exist.
        MainActivityTest.settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.fullnameTextView)).getText().toString());
        }
        return names;
    }

    /** Removes the page, as leaving it does, then runs the reply that was still on its way. */
    static void leaveBeforeTheReply(MainActivity activity, Fragment page) throws InterruptedException {
        // commitNow detaches the page at once, before the reply can land. The loop then sleeps in
        // 20 ms steps, for at most 2 s, while the main looper has nothing queued, that is until
        // the background reply posts work. The last idle runs that work against the removed page.
        // If nothing arrives in time the method simply returns.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 2_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the page while secure storage fails and returns the screen started. */
    static String openWithBrokenStorage(MainActivity activity, int position) {
        // Storage is broken before the page is shown, so the page's first read of it fails. The
        // result is the class name of the activity it started.
        breakSecureStorage();
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        MainActivityTest.settle();
        return started(activity);
    }

    @Before
    public void noRecents() {
        // Both are singletons reached through getInstance, so their contents outlive one test's
        // activity. Clearing them gives each test an empty recents list.
        RecentClientsHolder.getInstance(RuntimeEnvironment.getApplication()).clearRecentClients();
        DataManager.getInstance().setItems(null);
    }

    @Test
    public void searchOpensAClientAndKeepsItRecent() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        addClient(u, "Cara", "Bloom", "cara@clients.test", "5550001111");
        addClient(u, "Dina", "Wave", "dina@clients.test", "5550002222");
        MainActivity activity = MainActivityTest.startMain(null);
        View home = MainActivityTest.page(activity, 0).requireView();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        TextView header = home.findViewById(R.id.clientsviewheader);
        assertEquals("No Recent Clients", ((TextView) home.findViewById(R.id.informationText)).getText().toString());

        // Tapping search changes the header and loads the business's clients in the background.
        // Waiting for two items covers that load.
        home.findViewById(R.id.searchiconbtn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Search Results", header.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.spinner).getVisibility());
        List<String> shown = names(list);
        // The order of results is not fixed, so only membership is checked.
        assertTrue(shown.toString(), shown.contains("Dina Wave") && shown.contains("Cara Bloom"));

        // The row is found by its position on screen. The click must start ClientProfile with the
        // client's email, and the focusedclientid extra must name the matching record in the stub
        // backend.
        list.getChildAt(shown.indexOf("Dina Wave")).performClick();
        Intent profile = nextStarted(activity);
        assertEquals(ClientProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("dina@clients.test", profile.getStringExtra("email"));
        String id = profile.getStringExtra("focusedclientid");
        assertTrue(backend.clients.get(id).firstname.equals("Dina"));

        // Closing search goes back to recents, which now hold only the client just opened.
        home.findViewById(R.id.searchcloseiconbtn).performClick();
        assertEquals("Recent Clients", header.getText().toString());
        assertEquals(List.of("Dina Wave"), names(list));
    }

    @Test
    public void filtersByNameEmailAndPhoneAndSaysWhenNothingIsFound() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(null);
        View home = MainActivityTest.page(activity, 0).requireView();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        TextView header = home.findViewById(R.id.clientsviewheader);
        TextView info = home.findViewById(R.id.informationText);

        // A business without clients.
        home.findViewById(R.id.searchiconbtn).performClick();
        // With no clients, the information frame replaces the list, and the recycler view is
        // hidden.
        waitFor(() -> "No Clients Found".equals(info.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.informationframelayout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        addClient(u, "Cara", "Bloom", "cara@clients.test", "5550001111");
        addClient(u, "Dina", "Wave", "dina@clients.test", "5550002222");
        // Closing and reopening search through the label makes it load again, so it sees the two
        // clients added since.
        home.findViewById(R.id.searchcloseiconbtn).performClick();
        home.findViewById(R.id.searchTextLabel).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        EditText query = home.findViewById(R.id.editTextText);
        Spinner mode = home.findViewById(R.id.spinner);
        // The spinner starts in name mode, so "car" matches one client and "dina@" matches none,
        // which gives the "No Results Found" header.
        query.setText("car");
        assertEquals(List.of("Cara Bloom"), names(list));
        query.setText("dina@");
        assertEquals("No Results Found", header.getText().toString());

        // Position 1 filters by email and position 2 by phone, as the following checks show. The
        // query is typed again after each settle so the filter runs in the new mode.
        mode.setSelection(1);
        MainActivityTest.settle();
        query.setText("dina@");
        assertEquals(List.of("Dina Wave"), names(list));

        mode.setSelection(2);
        MainActivityTest.settle();
        // "1111" is the end of one stored number, so a match need not begin at the start of the
        // number.
        query.setText("1111");
        assertEquals(List.of("Cara Bloom"), names(list));
        query.setText("9999");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No Results Found", header.getText().toString());
    }

    @Test
    public void aStorageFailureOpensLogin() throws Exception {
        loggedInAdmin();
        // Starting on page 3 means the home page is first shown only after storage is broken. It
        // must start loginActivity and finish MainActivity.
        MainActivity activity = MainActivityTest.startMain(3);
        assertEquals(loginActivity.class.getName(), openWithBrokenStorage(activity, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSearchAnsweredAfterLeavingThePageIsDropped() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(null);
        Fragment home = MainActivityTest.page(activity, 0);
        // The refused search would produce an error reply. With the page removed first, that reply
        // must show no toast.
        apiAs(u).logout().execute(); // the search is then refused
        home.requireView().findViewById(R.id.searchiconbtn).performClick();
        leaveBeforeTheReply(activity, home);
        assertNull(ShadowToast.getLatestToast());
    }
}
