package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class CoworkerManagementTest extends AppTestBase {

    /**
     * Waits for the loading layer to hide, so the list and labels hold the server's data before
     * any check.
     */
    private static CoworkerManagement open() {
        CoworkerManagement a = Robolectric.buildActivity(CoworkerManagement.class).setup().get();
        waitFor(() -> a.findViewById(R.id.loadinframelayout).getVisibility() == View.GONE);
        return a;
    }

    private static String text(CoworkerManagement a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(CoworkerManagement a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Clicks the coworker list's row at that position. */
    private static void clickRow(CoworkerManagement a, int position) {
        // A row's view holder exists only once the list has laid that position out, so it is
        // waited for before the row is clicked.
        RecyclerView list = a.findViewById(R.id.coworkerListView);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Logs in through the app's ApiService, as loginActivity does, and returns the status. */
    private static String loginStatus(String email, String password) throws Exception {
        retrofit2.Response<LoggedInUserDetail> reply = logIn(email, password);
        // A failed HTTP reply is turned into its status code as text; a refused login, for
        // example, returns the string 401.
        return reply.isSuccessful() ? reply.body().getStatus() : String.valueOf(reply.code());
    }

    @Test
    public void listsAddsUpdatesAndDeletesCoworkers() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        CoworkerManagement a = open();
        assertEquals("Ada Hair", text(a, R.id.businessnametextlabel));
        assertEquals(admin.getUserEmail(), text(a, R.id.adminemailtext));
        String accessCode = backend.businesses.get(admin.getBusinessId()).accessCode;
        assertEquals(accessCode, text(a, R.id.accesscodevaluetext));
        // A new business starts with no coworkers, so the adapter holds no items.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.coworkerListView)).getAdapter().getItemCount());

        // Add: the coworker is mailed a temporary password and can log in with it.
        String email = uniqueEmail("cole");
        a.findViewById(R.id.addnewcoworkerbutton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.addcoworkerform).getVisibility());
        type(a, R.id.firstnametext, "Cole");
        type(a, R.id.lastnametext, "Comb");
        type(a, R.id.emailtext, email);
        a.findViewById(R.id.addconfirmbutton).performClick();
        // Confirming an add restarts this screen and shows the toast.
        assertEquals(CoworkerManagement.class.getName(), started(a));
        assertEquals("New coworker added", ShadowToast.getTextOfLatestToast());
        // The pattern takes the temporary password up to the first period or whitespace in the
        // mail.
        String tempPassword = mailed(email, "Temporary password: ([^.\\s]+)");
        // A first login with the temporary password answers temppassword as its status, not
        // success.
        assertEquals("temppassword", loginStatus(email, tempPassword));

        // Update the name only: the unchanged email goes as "NaN", so an email the server holds
        // meanwhile is kept rather than overwritten with the one on the form.
        CoworkerManagement list = open();
        clickRow(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.updateconstraintform).getVisibility());
        assertEquals(email, text(list, R.id.updateemailtext));
        String movedEmail = uniqueEmail("moved");
        backend.users.values().stream().filter(u -> u.email.equals(email)).findFirst().get().email = movedEmail;
        type(list, R.id.updatefirstnametext, "Colin");
        list.findViewById(R.id.updateconfirmbutton).performClick();
        assertEquals(CoworkerManagement.class.getName(), started(list));
        assertEquals("Coworker details updated", ShadowToast.getTextOfLatestToast());

        // Delete from the update form, through the confirmation.
        CoworkerManagement updated = open();
        RecyclerView rows = updated.findViewById(R.id.coworkerListView);
        clickRow(updated, 0);
        // The reloaded row shows the new first name and the form shows the moved email from the
        // server, which confirms that the name-only update kept it.
        assertEquals("Colin Comb", ((TextView) rows.getChildAt(0).findViewById(R.id.tvFirstname)).getText().toString());
        assertEquals(movedEmail, text(updated, R.id.updateemailtext));
        // Deleting takes two clicks: the delete button opens a confirmation showing the full name,
        // and confirm sends the request.
        updated.findViewById(R.id.deletecoworkerbutton).performClick();
        assertEquals(View.VISIBLE, updated.findViewById(R.id.deleteconfirmlayout).getVisibility());
        assertEquals("Colin Comb", text(updated, R.id.deleteusernameText));
        updated.findViewById(R.id.confirmdeletebutton).performClick();
        assertEquals(CoworkerManagement.class.getName(), started(updated));
        assertEquals("Coworker deleted", ShadowToast.getTextOfLatestToast());
        // A reload shows an empty list.
        assertEquals(0, ((RecyclerView) open().findViewById(R.id.coworkerListView)).getAdapter().getItemCount());
        // Once deleted, the coworker's login with the old temporary password answers HTTP 401.
        assertEquals("401", loginStatus(movedEmail, tempPassword));

        // The back button of an earlier instance still leads to MainActivity page 4.
        updated.findViewById(R.id.backbutton).performClick();
        Intent back = nextStarted(updated);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra("PAGE_NUMBER", -1));
    }

    @Test
    public void emptyInvalidAndTakenFieldsAreRefused() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        CoworkerManagement a = open();
        a.findViewById(R.id.addnewcoworkerbutton).performClick();
        // Confirming an empty form marks all three fields with the invalid hint in red.
        a.findViewById(R.id.addconfirmbutton).performClick();
        for (int id : new int[]{R.id.firstnametext, R.id.lastnametext, R.id.emailtext}) {
            EditText field = a.findViewById(id);
            assertEquals("Invalid value!", field.getHint().toString());
            assertEquals(Color.RED, field.getCurrentHintTextColor());
        }

        type(a, R.id.firstnametext, "Dee");
        type(a, R.id.lastnametext, "Dryer");
        // A malformed address fails the email format check, shown as an error and red text on the
        // field, and the loading layer stays hidden.
        type(a, R.id.emailtext, "dee-at-salon");
        a.findViewById(R.id.addconfirmbutton).performClick();
        EditText email = a.findViewById(R.id.emailtext);
        assertEquals("Invalid email address!", email.getError().toString());
        assertEquals(Color.RED, email.getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.loadinframelayout).getVisibility());
        waitFor(() -> true);
        assertNull(shadowOf(a).peekNextStartedActivity());

        // An address the admin already holds passes the format check but is refused by the server;
        // the toast is waited for because it follows a request, and no screen may start.
        type(a, R.id.emailtext, admin.getUserEmail());
        a.findViewById(R.id.addconfirmbutton).performClick();
        waitFor(() -> "Email already in use".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void brokenStorageOpensLogin() throws Exception {
        loggedInAdmin();
        // With the keystore provider removed, the screen cannot read the stored session and must
        // start login and finish itself.
        breakSecureStorage();
        CoworkerManagement a = Robolectric.buildActivity(CoworkerManagement.class).setup().get();
        assertEquals(loginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }
}
