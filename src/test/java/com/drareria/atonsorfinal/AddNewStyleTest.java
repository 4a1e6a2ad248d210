/*
 * Exercises adding a style to an existing client through AddNewStyle, which hands the client's
 * extras on to the camera screen and the product selector and gets them back; each hop rebuilds
 * the form from the returned intent. Clients come from AddClientFragmentTest.addClient with a paid
 * admin, and results are checked against the stub backend. The cases cover a full add with a
 * photo, two products and notes, refusals for long notes, no image and an unpaid business, a
 * product selector that finds secure storage broken, and an upload whose server error must arrive
 * as onError without holding the main thread.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drareria.stubs.Backend;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AddNewStyleTest extends AppTestBase {

    /**
     * Empties the shared new-style photo slots and the product selection count, both singletons,
     * so each case starts with none.
     */
    @Before
    public void emptySelections() {
        Arrays.fill(BitmapArrayHolderNewStyle.getInstance().getBitmapArrayNewStyle(), null);
        SelectedProductsManager.getInstance().clearSelectedProductsCount();
    }

    /** AddNewStyle as ClientProfile opens it. */
    private static AddNewStyle openFromProfile(String clientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewStyle.class)
                .putExtra("focusedclientid", clientId).putExtra("firstname", "Lin").putExtra("lastname", "Client")
                .putExtra("email", "lin@client.test").putExtra("phone", "5550001111").putExtra("clear", "clear");
        return Robolectric.buildActivity(AddNewStyle.class, intent).setup().get();
    }

    /**
     * Checks that three of the five extras survive a hop between screens; lastname and phone are
     * not checked.
     */
    private static void extrasHandedOn(Intent intent, String clientId) {
        assertEquals(clientId, intent.getStringExtra("focusedclientid"));
        assertEquals("Lin", intent.getStringExtra("firstname"));
        assertEquals("lin@client.test", intent.getStringExtra("email"));
    }

    @Test
    public void addsStyleWithPhotoAndProductsThenOpensProfile() throws Exception {
        LoggedInUserDetail admin = AddClientFragmentTest.paidAdmin();
        String clientId = AddClientFragmentTest.addClient(admin, "Lin", 0, "");
        AddNewStyle form = openFromProfile(clientId);

        // With CAMERA granted up front, the click is expected to start the camera screen straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.cameraopenimagebutton).performClick();
        Intent toCamera = nextStarted(form);
        extrasHandedOn(toCamera, clientId);
        CameraActivityNewStyle camera = Robolectric.buildActivity(CameraActivityNewStyle.class, toCamera).setup().get();
        // Fills slot 0 of the new-style holder before Done, so the form built from the returned
        // intent has one image.
        BitmapArrayHolderNewStyle.getInstance().updateBitmapNewStyle(0, AddClientFragmentTest.photo(Color.GREEN));
        camera.findViewById(R.id.cameradoneimagebutton).performClick();
        Intent back = nextStarted(camera);
        assertEquals(AddNewStyle.class.getName(), back.getComponent().getClassName());
        extrasHandedOn(back, clientId);
        // Each return builds a new AddNewStyle from the incoming intent, so state must travel in
        // extras or the singletons, not in the old activity.
        form = Robolectric.buildActivity(AddNewStyle.class, back).setup().get();

        form.findViewById(R.id.addproductbutton).performClick();
        Intent toProducts = nextStarted(form);
        assertEquals(suggestproduct_activity.class.getName(), toProducts.getComponent().getClassName());
        extrasHandedOn(toProducts, clientId);
        suggestproduct_activity selector = Robolectric.buildActivity(suggestproduct_activity.class, toProducts).setup().get();
        RecyclerView list = selector.findViewById(R.id.hairproductsrecycleview);
        // The product list loads asynchronously; the stub serves four products, so four bound rows
        // mean loading is done.
        waitFor(() -> list.getChildCount() == 4);
        TextView count = selector.findViewById(R.id.selectedCountTextView);
        // Row 0 is ticked through its checkbox and row 2 through the row itself, so both tap paths
        // are covered.
        list.getChildAt(0).findViewById(R.id.productCheckBox).performClick();
        list.getChildAt(2).performClick(); // a tap on the row ticks its box too
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.productCheckBox)).isChecked());
        // The counter shows the number of ticked products, here 2.
        assertEquals("2", count.getText().toString());
        selector.findViewById(R.id.productsselectordonebtn).performClick();
        Intent fromProducts = nextStarted(selector);
        assertEquals(AddNewStyle.class.getName(), fromProducts.getComponent().getClassName());
        extrasHandedOn(fromProducts, clientId);

        form = Robolectric.buildActivity(AddNewStyle.class, fromProducts).setup().get();
        form.findViewById(R.id.openNotesbuttonImageview).performClick();
        ((TextView) form.findViewById(R.id.notesInputText)).setText("Balayage, crème");
        form.findViewById(R.id.notesdonebuttonimageview).performClick();
        form.findViewById(R.id.addnewclientimagebutton).performClick();
        Intent profile = nextStarted(form);
        assertEquals(ClientProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(clientId, profile.getStringExtra("focusedclientid"));
        assertEquals("New Style Added", ShadowToast.getTextOfLatestToast());
        Backend.Style style = backend.styles.values().stream().filter(s -> s.clientId.equals(clientId)).findFirst().get();
        assertEquals("Balayage, crème", style.notes);
        // Rows 0 and 2 were ticked, and the stored product ids are 1 and 3, in row order.
        assertEquals(List.of("1", "3"), style.products);
        assertEquals(1, style.images.size());
    }

    @Test
    public void refusesLongNotesAStyleWithNoImageAndAnUnpaidBusiness() throws Exception {
        LoggedInUserDetail admin = AddClientFragmentTest.paidAdmin();
        String clientId = AddClientFragmentTest.addClient(admin, "Lin", 0, "");
        AddNewStyle form = openFromProfile(clientId);

        form.findViewById(R.id.openNotesbuttonImageview).performClick();
        ((TextView) form.findViewById(R.id.notesInputText)).setText(new String(new char[251]).replace('\0', 'x'));
        form.findViewById(R.id.notesdonebuttonimageview).performClick();
        assertEquals("Notes cannot be more than 250 characters!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.transparent_framelayout).getVisibility());
        form.findViewById(R.id.notesclosebuttonimageview).performClick();

        // No photo slot is filled yet, so submit is refused before any request and the loading
        // overlay stays hidden.
        form.findViewById(R.id.addnewclientimagebutton).performClick();
        assertEquals("Please add atleast one image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.transparentloadinglayout).getVisibility());

        // Premium is withdrawn only now, so the earlier refusals are shown to come from the form
        // rather than from an unpaid business.
        backend.businesses.get(admin.getBusinessId()).premium = "0";
        BitmapArrayHolderNewStyle.getInstance().updateBitmapNewStyle(0, AddClientFragmentTest.photo(Color.GREEN));
        form.findViewById(R.id.addnewclientimagebutton).performClick();
        assertEquals(PremiumError.class.getName(), started(form));
        assertTrue(backend.styles.values().stream().noneMatch(s -> s.clientId.equals(clientId)));
    }

    @Test
    public void productSelectorWithBrokenStorageOpensLogin() throws Exception {
        loggedInAdmin();
        // Clears the product cache before breaking secure storage, so the selector starts with no
        // products stored.
        productsCacheManager.getInstance().clearCache();
        breakSecureStorage();
        suggestproduct_activity a = Robolectric.buildActivity(suggestproduct_activity.class).setup().get();
        // The selector sends the user to loginActivity and finishes itself rather than staying
        // open.
        assertEquals(loginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void uploadLeavesTheMainThreadFreeAndReportsAServerErrorAsAnError() throws Exception {
        Bitmap photo = AddClientFragmentTest.photo(Color.GREEN);
        String[] outcome = new String[1];
        HttpServer server = AddClientFragmentTest.slowlyFailing();
        // One photo in both arrays and empty style data; the target is the slow server that fails
        // with 500.
        new PostAddNewStyle("http://127.0.0.1:" + server.getAddress().getPort() + "/AddNewStyle.php", "t", "u",
                RuntimeEnvironment.getApplication(), new Bitmap[]{photo}, new Bitmap[]{photo}, new AddNewStyle.NewStyleData(),
                new PostAddNewStyle.PostAddNewStyleCallback() {
                    public void onSuccess(String response) { outcome[0] = "success " + response; }
                    public void onError(String errorMessage) { outcome[0] = "error " + errorMessage; }
                }).execute();
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // The server needs 1500 ms, so draining the main looper in under 500 ms shows the upload
        // does not run on it.
        assertTrue("the main thread waited for the upload", System.currentTimeMillis() - start < 500);
        waitFor(() -> outcome[0] != null);
        server.stop(0);
        // The failure message is the assertion text, and the outcome must start with error,
        // meaning onError and not onSuccess fired.
        assertTrue(outcome[0], outcome[0].startsWith("error"));
    }
}
