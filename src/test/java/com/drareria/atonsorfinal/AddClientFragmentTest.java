/*
 * Exercises adding a client through AddClientFragment hosted in a bare AppCompatActivity, checking
 * both the screen and what the stub backend stores. Helpers build small photos, flag a business as
 * paid, and add a client straight through PostAddNewClient; AddNewStyleTest reuses several of
 * them. The cases cover a full add with photo and notes, rejected names, notes and unpaid
 * businesses, accented text and a reply arriving after the fragment is gone, and an upload failure
 * that must not block the main thread.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.drareria.stubs.Backend;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class AddClientFragmentTest extends AppTestBase {

    /**
     * Runs before each test: BitmapArrayHolder and ClientDetailsManager are singletons, so without
     * this a photo or name from one case would appear in the next form.
     */
    @Before
    public void emptyForm() {
        Arrays.fill(BitmapArrayHolder.getInstance().getBitmapArray(), null);
        NewClientDetails d = ClientDetailsManager.getInstance().getClientDetails();
        d.setFirstName("");
        d.setLastName("");
        d.setEmail("");
        d.setPhoneNumber("");
        d.setNotes("");
    }

    /** A small real photo, as the camera screen would hand one on. */
    static Bitmap photo(int color) {
        Bitmap b = Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A logged-in admin whose business has paid for premium (set by the test, as only tests may). */
    static LoggedInUserDetail paidAdmin() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        // Writes straight into the stub backend's business record; the string 1 marks premium, and
        // AddNewStyleTest writes 0 to take it away again.
        backend.businesses.get(admin.getBusinessId()).premium = "1";
        return admin;
    }

    /** Adds a client through the app's own PostAddNewClient with that many photos; returns its id. */
    static String addClient(LoggedInUserDetail admin, String firstName, int photos, String notes) throws Exception {
        // Four slots each; for photos = 2, slots 0 and 1 hold red and blue and slots 2 and 3 stay
        // null, while a count above 4 throws ArrayIndexOutOfBoundsException.
        Bitmap[] full = new Bitmap[4];
        Bitmap[] small = new Bitmap[4];
        for (int i = 0; i < photos; i++) {
            full[i] = photo(i == 0 ? Color.RED : Color.BLUE);
            small[i] = photo(i == 0 ? Color.RED : Color.BLUE);
        }
        AddClientFragment.NewClientData data = new AddClientFragment.NewClientData();
        data.setFirstName(firstName);
        data.setLastName("Client");
        data.setEmailAddress(firstName.toLowerCase() + "@client.test");
        data.setPhoneNumber("5550001111");
        data.setNotes(notes);
        String[] reply = new String[1];
        // Business and staff ids travel as query parameters, while the session token and unique
        // login id are handed to PostAddNewClient separately.
        new PostAddNewClient(Constants.DrareRiaAPIUrl + "AddNewClient.php?business_id=" + admin.getBusinessId()
                + "&staff_id=" + admin.getStaffId(), admin.getSessionToken(), admin.getUniqueLoginId(),
                RuntimeEnvironment.getApplication(), full, small, data, new PostAddNewClient.PostAddNewClientCallback() {
                    @Override
                    public void onSuccess(String response) { reply[0] = response; }

                    @Override
                    public void onError(String errorMessage) { reply[0] = errorMessage; }
                }).execute();
        // The upload finishes after execute returns, so the test polls until either callback has
        // written its result.
        waitFor(() -> reply[0] != null);
        // Both callbacks write the same slot, so an error message also reaches this parse and ends
        // the test with a JSONException unless it is JSON holding client_id.
        return new JSONObject(reply[0]).getString("client_id");
    }

    /**
     * Attaches the fragment to a fresh AppCompatActivity and stores that activity in activity[0],
     * so the test reads started intents from the current host.
     */
    private static View host(AddClientFragment fragment, AppCompatActivity[] activity) {
        activity[0] = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity[0].getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void addsClientWithPhotoAndNotesThenOpensProfile() throws Exception {
        paidAdmin();
        // Filled before the fragment exists, so the form shows it in the front slot as soon as it
        // is created.
        BitmapArrayHolder.getInstance().updateBitmap(0, photo(Color.RED));
        AppCompatActivity[] host = new AppCompatActivity[1];
        View v = host(new AddClientFragment(), host);

        // The photo taken on the camera screen fills the front slot and enlarges on a tap.
        v.findViewById(R.id.image_view_front).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageviewframelayout).getVisibility());
        v.findViewById(R.id.mainviewcloseimagebutton).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.imageviewframelayout).getVisibility());

        v.findViewById(R.id.openNotesbuttonImageview).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.transparent_framelayout).getVisibility());
        type(v, R.id.notesInputText, "Short bob, fringe");
        v.findViewById(R.id.notesdonebuttonimageview).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.transparent_framelayout).getVisibility());

        type(v, R.id.editTextfirstname, "Grace");
        type(v, R.id.editTextlastname, "Hopper");
        type(v, R.id.editTextTextEmailAddress, "grace@client.test");
        type(v, R.id.editTextPhone, "5552223333");
        v.findViewById(R.id.addnewclientimagebutton23).performClick();

        Intent next = nextStarted(host[0]);
        assertEquals(ClientProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("Grace", next.getStringExtra("firstname"));
        assertEquals("Client Added", ShadowToast.getTextOfLatestToast());
        assertNull("the slots are emptied for the next client", BitmapArrayHolder.getInstance().getBitmapArray()[0]);
        String id = next.getStringExtra("focusedclientid");
        assertEquals("Hopper", backend.clients.get(id).lastname);
        // Finds the style row created alongside the client; it carries the notes and the single
        // photo from slot 0.
        Backend.Style style = backend.styles.values().stream().filter(s -> s.clientId.equals(id)).findFirst().get();
        assertEquals("Short bob, fringe", style.notes);
        assertEquals(1, style.images.size());

        // The next client, whose form goes to the camera and back, is stored without that note.
        v.findViewById(R.id.cameraopenimagebutton).performClick();
        assertEquals(CameraActivity.class.getName(), started(host[0]));
        // host replaces host[0] with a new activity, so the nextStarted call below reads the
        // second add from that host.
        View again = host(new AddClientFragment(), host);
        type(again, R.id.editTextfirstname, "Ada");
        type(again, R.id.editTextlastname, "Lovelace");
        again.findViewById(R.id.addnewclientimagebutton23).performClick();
        String second = nextStarted(host[0]).getStringExtra("focusedclientid");
        // The slots were emptied after the first add and nothing was typed into notes, so no style
        // is stored for this client at all.
        assertTrue(backend.styles.values().stream().noneMatch(s -> s.clientId.equals(second)));
    }

    @Test
    public void refusesBadNamesLongNotesAndAnUnpaidBusiness() throws Exception {
        String business = loggedInAdmin().getBusinessId(); // unpaid
        AppCompatActivity[] host = new AppCompatActivity[1];
        View v = host(new AddClientFragment(), host);
        EditText first = v.findViewById(R.id.editTextfirstname);

        // A digit in the first name: the field is cleared, its hint turns to Required!, and the
        // add does not proceed.
        type(v, R.id.editTextfirstname, "Gr4ce");
        type(v, R.id.editTextlastname, "Hopper");
        v.findViewById(R.id.addnewclientimagebutton23).performClick();
        assertEquals("Required!", first.getHint().toString());
        assertEquals("", first.getText().toString());
        type(v, R.id.editTextfirstname, "Grace");
        // An apostrophe in the last name is refused the same way, with the first name now
        // accepted.
        type(v, R.id.editTextlastname, "O'Hara");
        v.findViewById(R.id.addnewclientimagebutton23).performClick();
        assertEquals("Required!", ((EditText) v.findViewById(R.id.editTextlastname)).getHint().toString());
        // Runs queued main-thread work first, so a launch posted by the clicks would show up
        // before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(host[0]).getNextStartedActivity());

        v.findViewById(R.id.openNotesbuttonImageview).performClick();
        // Builds 251 x characters, one over the 250-character limit the toast names.
        type(v, R.id.notesInputText, new String(new char[251]).replace('\0', 'x'));
        v.findViewById(R.id.notesdonebuttonimageview).performClick();
        assertEquals("Notes cannot be more than 250 characters!", ShadowToast.getTextOfLatestToast());
        // The notes overlay stays open after a rejected Done, so it is closed explicitly before
        // the next step.
        assertEquals(View.VISIBLE, v.findViewById(R.id.transparent_framelayout).getVisibility());
        v.findViewById(R.id.notesclosebuttonimageview).performClick();

        type(v, R.id.editTextlastname, "Hopper");
        v.findViewById(R.id.addnewclientimagebutton23).performClick();
        // With both names valid, the unpaid business leads to PremiumError, and no client row is
        // stored for it.
        assertEquals(PremiumError.class.getName(), started(host[0]));
        assertTrue(backend.clients.values().stream().noneMatch(c -> c.businessId.equals(business)));
        assertEquals(View.GONE, v.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void sendsAccentedTextIntactAndIgnoresAReplyAfterTheFormIsLeft() throws Exception {
        String business = paidAdmin().getBusinessId();
        AppCompatActivity[] host = new AppCompatActivity[1];
        View v = host(new AddClientFragment(), host);
        v.findViewById(R.id.openNotesbuttonImageview).performClick();
        type(v, R.id.notesInputText, "Frange effilée");
        v.findViewById(R.id.notesdonebuttonimageview).performClick();
        type(v, R.id.editTextfirstname, "Zoe");
        type(v, R.id.editTextlastname, "Client");
        // Non-ASCII characters in notes and email must arrive unchanged, both in the intent extras
        // and in the backend's stored client and style.
        type(v, R.id.editTextTextEmailAddress, "josé@client.test");
        v.findViewById(R.id.addnewclientimagebutton23).performClick();
        Intent next = nextStarted(host[0]);
        assertEquals("josé@client.test", next.getStringExtra("email"));
        String id = next.getStringExtra("focusedclientid");
        assertEquals("josé@client.test", backend.clients.get(id).email);
        assertTrue(backend.styles.values().stream().anyMatch(s -> s.clientId.equals(id) && "Frange effilée".equals(s.notes)));

        // The user leaves before the reply arrives: no crash, nothing opens.
        AddClientFragment fragment = new AddClientFragment();
        View again = host(fragment, host);
        type(again, R.id.editTextfirstname, "Leftearly");
        type(again, R.id.editTextlastname, "Client");
        again.findViewById(R.id.addnewclientimagebutton23).performClick();
        // Removes the fragment right after the click, before the reply can arrive.
        host[0].getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Waiting for the stored client shows the request went out, so any reply handling is under
        // way or done.
        waitFor(() -> backend.clients.values().stream().anyMatch(c -> business.equals(c.businessId) && "Leftearly".equals(c.firstname)));
        // One more second lets a late callback run; it must neither crash nor start any activity.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(host[0]).getNextStartedActivity());
    }

    /** A local server that answers every request with 500 after a second and a half; stop it when done. */
    static HttpServer slowlyFailing() throws IOException {
        // Port 0 picks any free port, read back through getAddress; a backlog of 0 uses the system
        // default.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // The 1.5 second delay outlasts the 1 second and 0.5 second limits the upload
                // tests allow the main thread, so an upload that blocked it would fail them.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            // Status 500 with length -1 sends headers only, no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        slow.start();
        return slow;
    }

    @Test
    public void uploadFailureReachesOnErrorWithoutBlockingTheMainThread() throws Exception {
        HttpServer slow = slowlyFailing();
        String[] result = new String[2];
        // The full-size slots are all null and only the first small slot holds a photo; the form
        // data is empty.
        new PostAddNewClient("http://127.0.0.1:" + slow.getAddress().getPort() + "/AddNewClient.php", "t", "u",
                RuntimeEnvironment.getApplication(), new Bitmap[4], new Bitmap[]{photo(Color.RED), null, null, null},
                new AddClientFragment.NewClientData(), new PostAddNewClient.PostAddNewClientCallback() {
                    @Override
                    public void onSuccess(String response) { result[0] = response; }

                    @Override
                    public void onError(String errorMessage) { result[1] = errorMessage; }
                }).execute();
        long start = System.currentTimeMillis();
        // Draining the main looper must take under 1000 ms even though the server answers only
        // after 1500 ms, which holds only if the request runs off the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the main thread does not wait for the upload", System.currentTimeMillis() - start < 1000);
        waitFor(() -> result[0] != null || result[1] != null);
        slow.stop(0);
        // A 500 reply must reach onError only, never onSuccess.
        assertNull(result[0]);
        assertNotNull(result[1]);
    }
}
