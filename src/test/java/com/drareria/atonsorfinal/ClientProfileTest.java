/*
 * Opens the client profile screen by intent for a client added through AddClientFragmentTest's
 * helpers, then follows it through loading, opening a style, deleting and reopening after the
 * delete. The screen finds the client by the focusedclientid extra. The name extras sent with it
 * differ from the stored client, so seeing the stored full name shows the data came from the
 * server. A second test covers storage that cannot be opened.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ClientProfileTest extends AppTestBase {

    private static ClientProfile open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientProfile.class)
                .putExtra("focusedclientid", id).putExtra("firstname", "Old").putExtra("lastname", "Name");
        return Robolectric.buildActivity(ClientProfile.class, intent).setup().get();
    }

    @Test
    public void showsDetailsAndStylesThenDeletesTheClientWhoThenNoLongerExists() throws Exception {
        // The client is created under paidAdmin with first name Lin and one style whose notes are
        // Layered cut; the row check below expects two children for that style.
        LoggedInUserDetail admin = AddClientFragmentTest.paidAdmin();
        String id = AddClientFragmentTest.addClient(admin, "Lin", 2, "Layered cut");
        ClientProfile profile = open(id);

        TextView name = profile.findViewById(R.id.clientprofilefullname);
        waitFor(() -> name.getText().toString().equals("Lin Client"));
        assertEquals("lin@client.test", ((TextView) profile.findViewById(R.id.clientprofileemail)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.loadingframelayout).getVisibility());
        LinearLayout row1 = profile.findViewById(R.id.row1);
        assertEquals("one style with its two images", 2, row1.getChildCount());
        ImageView thumb = (ImageView) row1.getChildAt(0);
        waitFor(() -> thumb.getDrawable() != null); // loaded by Glide

        thumb.performClick();
        Intent style = nextStarted(profile);
        assertEquals(ImageViewActivity.class.getName(), style.getComponent().getClassName());
        assertNotNull(backend.styles.get(style.getStringExtra("styleid")));
        assertEquals("Layered cut", style.getStringExtra("notes"));

        profile.findViewById(R.id.clientdeletebutton).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.deleteclientlayoutform).getVisibility());
        profile.findViewById(R.id.delteconfirmbutton).performClick();
        assertEquals(MainActivity.class.getName(), started(profile));
        assertEquals("Client Profile deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.clients.containsKey(id));

        // Reopening with the deleted id must show the issue message and hide both the add-style
        // button and the scroll view.
        ClientProfile gone = open(id);
        waitFor(() -> gone.findViewById(R.id.issuemessageframe).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gone.findViewById(R.id.imageViewaddnewstylebutton).getVisibility());
        assertEquals(View.GONE, gone.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void unreadableSecureStorageSendsTheUserToLogin() throws Exception {
        // Storage is broken after the session was stored, so the screen cannot read it and is
        // expected to send the user to login and finish.
        loggedInAdmin();
        breakSecureStorage();
        ClientProfile profile = open("1");
        assertEquals(loginActivity.class.getName(), started(profile));
        assertTrue(profile.isFinishing());
    }
}
