/*
 * Tests the profile page at pager position 4. It shows the user's details and changes the name,
 * email and password through forms. It must refuse bad input and a wrong old password, and it must
 * open the admin and help links. The admin-only section must be hidden for staff. The helper
 * profile waits until the full name has loaded, and the other tests reuse the shared home page
 * helpers for a storage failure and a late reply. Each form change is confirmed through the page
 * and, for the password, by logging in again.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfilePageFragmentTest extends AppTestBase {

    private static View profile(MainActivity activity, String fullName) {
        View page = MainActivityTest.page(activity, 4).requireView();
        TextView name = page.findViewById(R.id.usernameText);
        // The details load in the background, so the page is returned only once the header shows
        // the expected name.
        waitFor(() -> fullName.equals(name.getText().toString()));
        return page;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String hint(View page, int id) {
        // String.valueOf turns a missing hint into "null" instead of throwing.
        return String.valueOf(((EditText) page.findViewById(id)).getHint());
    }

    /**
     * A null className selects the link case, where the action and the exact data string are
     * checked instead of the component.
     */
    private static void assertOpens(MainActivity activity, View page, int id, String className, String url) {
        page.findViewById(id).performClick();
        Intent intent = nextStarted(activity);
        if (className != null) {
            assertEquals(className, intent.getComponent().getClassName());
        } else {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
    }

    @Test
    public void showsTheUserChangesNameEmailAndPasswordAndOpensItsLinks() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(null);
        MainActivityTest.open(activity, R.id.navigation_profile, 4);
        View page = profile(activity, "Ada Shears");
        assertEquals(u.getUserEmail(), text(page, R.id.emailText));
        assertEquals("Ada Hair", text(page, R.id.businessnametextlabel));

        // The name form opens with the current first name already filled in.
        page.findViewById(R.id.namechangebutton).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.changenameform).getVisibility());
        assertEquals("Ada", text(page, R.id.firstnameupdatetextbox));
        type(page, R.id.firstnameupdatetextbox, "Bea");
        type(page, R.id.lastnameupdatetextbox, "Comb");
        page.findViewById(R.id.nameupdateupdatebutton).performClick();
        // The header shows the new name only after the server accepts the change.
        waitFor(() -> text(page, R.id.usernameText).equals("Bea Comb"));

        // A unique address keeps this change from clashing with other accounts.
        String email = uniqueEmail("renamed");
        page.findViewById(R.id.emailchangebutton).performClick();
        type(page, R.id.editTextTextEmailAddress2, email);
        page.findViewById(R.id.emailupdatebutton).performClick();
        waitFor(() -> text(page, R.id.emailText).equals(email));

        page.findViewById(R.id.passwordchangebutton).performClick();
        type(page, R.id.editTextTextPasswordOld, "Password1!");
        type(page, R.id.editTextTextPasswordNew, "Password2!");
        type(page, R.id.editTextTextPasswordNewAgain, "Password2!");
        page.findViewById(R.id.updatepasswordbutton).performClick();
        // Success shows as a cleared old-password field and a hidden forms container. Logging in
        // with the new email and password then proves the server stored both.
        waitFor(() -> text(page, R.id.editTextTextPasswordOld).isEmpty()
                && page.findViewById(R.id.formscontainer).getVisibility() == View.GONE);
        assertEquals("success", logIn(email, "Password2!").body().getStatus());

        // Each tap starts one activity, and nextStarted reads them in order.
        assertOpens(activity, page, R.id.businessinfotext, BusinessDetails.class.getName(), null);
        assertOpens(activity, page, R.id.coworkerManagementText, CoworkerManagement.class.getName(), null);
        assertOpens(activity, page, R.id.atonsorhelpbtn, null, "https://app.example/help/");
        assertOpens(activity, page, R.id.atonsorpremiumbutton, null, "https://app.example/premium/beta.html");
        assertOpens(activity, page, R.id.logoutbuttonframe, logoutActivity.class.getName(), null);
    }

    @Test
    public void refusesBadInputAndAWrongOldPasswordAndShowsAdminSettingsToAdminsOnly() throws Exception {
        LoggedInUserDetail u = loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(4);
        View page = profile(activity, "Ada Shears");

        page.findViewById(R.id.namechangebutton).performClick();
        type(page, R.id.firstnameupdatetextbox, "Al");
        type(page, R.id.lastnameupdatetextbox, "Sm1th");
        // Both names are refused with hints, and the form stays open.
        page.findViewById(R.id.nameupdateupdatebutton).performClick();
        assertEquals("Please Enter Valid Name", hint(page, R.id.firstnameupdatetextbox));
        assertEquals("Please Enter Valid Name", hint(page, R.id.lastnameupdatetextbox));
        assertEquals(View.VISIBLE, page.findViewById(R.id.changenameform).getVisibility());
        // Closing the form hides the whole container.
        page.findViewById(R.id.nameupdateclosebutton).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.formscontainer).getVisibility());

        page.findViewById(R.id.emailchangebutton).performClick();
        type(page, R.id.editTextTextEmailAddress2, "not-an-email");
        page.findViewById(R.id.emailupdatebutton).performClick();
        // The bad address is cleared, and the message appears as a hint in its place.
        assertEquals("Please enter valid email", hint(page, R.id.editTextTextEmailAddress2));
        assertEquals("", text(page, R.id.editTextTextEmailAddress2));
        page.findViewById(R.id.emailclosexbutton).performClick();

        page.findViewById(R.id.passwordchangebutton).performClick();
        type(page, R.id.editTextTextPasswordOld, "Password1!");
        type(page, R.id.editTextTextPasswordNew, "abcdef");
        type(page, R.id.editTextTextPasswordNewAgain, "abcdef");
        page.findViewById(R.id.updatepasswordbutton).performClick();
        assertEquals("Atleast 6 characters required", hint(page, R.id.editTextTextPasswordNew));
        type(page, R.id.editTextTextPasswordNew, "Password2!");
        type(page, R.id.editTextTextPasswordNewAgain, "Password3!");
        // New passwords that do not match are flagged on the repeat field, and the form stays
        // open.
        page.findViewById(R.id.updatepasswordbutton).performClick();
        assertEquals("Password donot match", hint(page, R.id.editTextTextPasswordNewAgain));
        assertEquals(View.VISIBLE, page.findViewById(R.id.changepasswordform).getVisibility());

        type(page, R.id.editTextTextPasswordOld, "Wrong12345");
        type(page, R.id.editTextTextPasswordNew, "Password2!");
        type(page, R.id.editTextTextPasswordNewAgain, "Password2!");
        // The server refuses the wrong old password with a toast. The name shown and the backend's
        // stored password must both stay unchanged.
        page.findViewById(R.id.updatepasswordbutton).performClick();
        waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ada Shears", text(page, R.id.usernameText));
        assertEquals("Password1!", backend.users.get(u.getStaffId()).password);

        // An admin sees all four admin-only views.
        for (int id : new int[]{R.id.adminsettingheader, R.id.businessinfotext, R.id.coworkerManagementText, R.id.atonsorpremiumbutton}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        // The stored credentials are rewritten with user type "staff" and the same session. A
        // fresh MainActivity on page 4 must then hide the four views.
        new SecureStorage(RuntimeEnvironment.getApplication()).saveCredentials(u.getStaffId(), u.getBusinessId(),
                u.getBusinessName(), u.getUserEmail(), "", "en", "staff", u.getSessionToken(), u.getUniqueLoginId(), "1", "0");
        View staffPage = profile(MainActivityTest.startMain(4), "Ada Shears");
        for (int id : new int[]{R.id.adminsettingheader, R.id.businessinfotext, R.id.coworkerManagementText, R.id.atonsorpremiumbutton}) {
            assertEquals(View.GONE, staffPage.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aStorageFailureOpensLogin() throws Exception {
        loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(null);
        assertEquals(loginActivity.class.getName(), HomeFragmentTest.openWithBrokenStorage(activity, 4));
    }

    @Test
    public void aReplyAfterLeavingThePageIsDropped() throws Exception {
        loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(4);
        View page = profile(activity, "Ada Shears");
        Fragment fragment = MainActivityTest.page(activity, 4);
        page.findViewById(R.id.passwordchangebutton).performClick();
        // A wrong old password makes the server reply with an error that would show a toast.
        // Leaving the page before that reply must keep any toast from appearing.
        type(page, R.id.editTextTextPasswordOld, "Wrong12345");
        type(page, R.id.editTextTextPasswordNew, "Password2!");
        type(page, R.id.editTextTextPasswordNewAgain, "Password2!");
        page.findViewById(R.id.updatepasswordbutton).performClick();
        HomeFragmentTest.leaveBeforeTheReply(activity, fragment);
        assertNull(ShadowToast.getLatestToast());
    }
}
