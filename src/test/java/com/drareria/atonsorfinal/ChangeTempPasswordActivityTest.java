/*
 * Checks the temporary password screen for a staff session built with AccessCodeVerificationTest's
 * helpers. Mismatched entries are refused through the hint and start no screen, matching ones lead
 * to MainActivity page 0, and the new password then logs in on the server.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangeTempPasswordActivityTest extends AppTestBase {

    @Test
    public void staffSetsNewPasswordAndReachesMain() throws Exception {
        // The first element of newStaff's result is used below as the staff email; storing the
        // staff session makes the screen act for that coworker rather than the admin.
        String[] staff = AccessCodeVerificationTest.newStaff(loggedInAdmin());
        store(AccessCodeVerificationTest.staffSession(staff));

        ChangeTempPasswordActivity screen = Robolectric.buildActivity(ChangeTempPasswordActivity.class).setup().get();
        EditText password = screen.findViewById(R.id.passwordText);
        EditText again = screen.findViewById(R.id.repasswordtext);
        password.setText("NewPassword1");
        again.setText("NewPassword2");
        screen.findViewById(R.id.loginbutton).performClick();
        assertEquals("Passwords do not match.", again.getHint().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        password.setText("NewPassword1");
        again.setText("NewPassword1");
        screen.findViewById(R.id.loginbutton).performClick();
        Intent main = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("PAGE_NUMBER", -1));

        // A success status from an API login with the new password shows that the change reached
        // the server, not just the screen.
        assertEquals("success", logIn(staff[0], "NewPassword1").body().getStatus());

        // Storage that can't be opened is taken as no stored session.
        breakSecureStorage();
        assertEquals(loginActivity.class.getName(), started(Robolectric.buildActivity(ChangeTempPasswordActivity.class).setup().get()));
    }
}
