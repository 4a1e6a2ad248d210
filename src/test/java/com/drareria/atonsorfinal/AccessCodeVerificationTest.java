/*
 * Drives a staff member's first login: the admin adds a coworker through the app's ApiService, and
 * the mailed temporary password and access code are read back. Logging in with that password must
 * route to accesscodeverification with temp_password set to 1; there a wrong code gets a toast, an
 * unreachable server opens ConnectionIssue and hides the loading layout, and the mailed code opens
 * ChangeTempPasswordActivity. staffSession reaches the same verified state through the API alone,
 * without any screen.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class AccessCodeVerificationTest extends AppTestBase {

    /**
     * The admin adds a staff member through the app's ApiService; returns their email and the
     * temporary password and access code mailed to them.
     */
    static String[] newStaff(LoggedInUserDetail admin) throws IOException {
        String email = uniqueEmail("staff");
        CoworkerPost coworker = new CoworkerPost();
        coworker.setFirstname("Bea");
        coworker.setLastname("Comb");
        coworker.setEmail(email);
        apiAs(admin).addNewCoworker(coworker).execute();
        // The order is email, temporary password, access code; staffSession reads staff[0],
        // staff[1] and staff[2] in that order.
        return new String[]{email, mailed(email, "Temporary password: (\\w+)"), mailed(email, "Access code: (\\w+)")};
    }

    /** The staff member logged in with the temporary password, the access code accepted for this session. */
    static LoggedInUserDetail staffSession(String[] staff) throws IOException {
        LoggedInUserDetail user = logIn(staff[0], staff[1]).body();
        apiAs(user).checkAccessCode(staff[2]).execute();
        return user;
    }

    @Test
    public void staffWithTemporaryPasswordEntersAccessCode() throws Exception {
        String[] staff = newStaff(loggedInAdmin());

        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.useremailText)).setText(staff[0]);
        ((EditText) login.findViewById(R.id.userpasswordtext)).setText(staff[1]);
        login.findViewById(R.id.loginbtnframelayout).performClick();
        Intent next = nextStarted(login);
        assertEquals(accesscodeverification.class.getName(), next.getComponent().getClassName());
        // temp_password travels as the string 1, not as a boolean.
        assertEquals("1", next.getStringExtra("temp_password"));

        accesscodeverification screen = Robolectric.buildActivity(accesscodeverification.class, next).setup().get();
        EditText code = screen.findViewById(R.id.accesscodetextbox);
        code.setText("WRONG999");
        screen.findViewById(R.id.verifybutton).performClick();
        // The code check answers asynchronously, so the test polls for the toast text.
        waitFor(() -> "Access code is not right!".equals(ShadowToast.getTextOfLatestToast()));

        // Within unreachable, the same click must open ConnectionIssue instead of showing a
        // wrong-code toast.
        StartupActivityTest.unreachable(() -> {
            screen.findViewById(R.id.verifybutton).performClick();
            assertEquals(ConnectionIssue.class.getName(), started(screen));
        });
        // Back from ConnectionIssue, the screen takes a new attempt.
        assertEquals(View.GONE, screen.findViewById(R.id.loadinglayout).getVisibility());

        // The same screen is reused after the network failure, so a successful retry shows it
        // accepts input again.
        code.setText(staff[2]);
        screen.findViewById(R.id.verifybutton).performClick();
        assertEquals(ChangeTempPasswordActivity.class.getName(), started(screen));
    }
}
