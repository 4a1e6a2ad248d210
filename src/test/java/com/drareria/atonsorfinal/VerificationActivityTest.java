/*
 * Robolectric tests of Verification_activity against the test backend. The first test resends a
 * code, rejects a wrong one, accepts the mailed one and logs out. The second test feeds the verify
 * button fixed server replies and checks that the loading overlay always goes away. It then checks
 * that storage that can't be opened sends the screen to login.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VerificationActivityTest extends AppTestBase {

    @Test
    public void mailedCodeVerifiesNewCodeAndLogOut() throws Exception {
        String email = uniqueEmail("verify");
        // The new account is unverified, and its session is stored before the screen opens.
        store(signUp(email, "Password1!"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Verification_activity.class)
                .putExtra("emailaddress", email);
        Verification_activity screen = Robolectric.buildActivity(Verification_activity.class, intent).setup().get();
        assertEquals(email, ((TextView) screen.findViewById(R.id.emailshowtext)).getText().toString());
        TextView code = screen.findViewById(R.id.accesscodetextbox);

        // Asking again makes the backend replace the code and mail the new one, so the code typed
        // below must match that newest code.
        screen.findViewById(R.id.sendagainbuttontext).performClick();
        waitFor(() -> "Verification code has been sent".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("wrong");
        screen.findViewById(R.id.verifybutton).performClick();
        // Backend.verifyAccount answers a wrong code with 404, which the screen reports as this
        // toast.
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(mailedCode(email));
        screen.findViewById(R.id.verifybutton).performClick();
        // A right code leads to the logout screen, not the main screen, with a toast asking the
        // user to log in.
        assertEquals(logoutActivity.class.getName(), started(screen));
        assertEquals("Verified. Please login to continue.", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.logoutbutton).performClick();
        assertEquals(logoutActivity.class.getName(), started(screen));
    }

    /** Taps verify against a server that answers with this code and body; the overlay must go. */
    private static void verifyAgainst(int code, String reply) throws Exception {
        // answering sends every HTTP client built inside the body to a server with one fixed
        // reply, so the screen gets that code and body for any call.
        StartupActivityTest.answering(code, reply, () -> {
            Verification_activity screen = Robolectric.buildActivity(Verification_activity.class).setup().get();
            screen.findViewById(R.id.verifybutton).performClick();
            // The overlay going away shows that the reply was handled without leaving the screen
            // stuck on loading.
            waitFor(() -> screen.findViewById(R.id.loadinglayout).getVisibility() == View.GONE);
        });
    }

    @Test
    public void odd200Or404RepliesAndBrokenStorageDoNotCrash() throws Exception {
        store(signUp(uniqueEmail("verify"), "Password1!"));
        // A 200 reply of "{}" lacks the fields the screen reads, and it must end in the generic
        // error toast.
        verifyAgainst(200, "{}");
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
        // A 404 is tried both with no body and with an empty JSON object.
        verifyAgainst(404, "");
        verifyAgainst(404, "{}");

        // Storage that can't be opened is taken as no stored session.
        breakSecureStorage();
        assertEquals(loginActivity.class.getName(), started(Robolectric.buildActivity(Verification_activity.class).setup().get()));
    }
}
