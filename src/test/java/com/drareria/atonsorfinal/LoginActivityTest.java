/*
 * Drives loginActivity through its email and password form, the validation hints, the language
 * spinner and the reset-password panel, with requests going to the stub backend. Each test makes
 * its own account with uniqueEmail and signUp, so addresses never clash. A successful sign-in is
 * judged by the activity started next and by what SecureStorage holds afterwards. Replies arrive
 * asynchronously, so toasts and view changes that follow a request are waited on.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private static loginActivity open() {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(loginActivity.class).setup().get();
    }

    private static void logIn(loginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.useremailText)).setText(email);
        ((EditText) screen.findViewById(R.id.userpasswordtext)).setText(password);
        // The fields are filled before the tap, because tapping this frame is what sends the
        // login.
        screen.findViewById(R.id.loginbtnframelayout).performClick();
    }

    @Test
    public void unverifiedThenVerifiedAdminLogsIn() throws Exception {
        String email = uniqueEmail("admin");
        LoggedInUserDetail user = signUp(email, "Password1!");
        loginActivity screen = open();

        logIn(screen, email, "Password1!");
        // An account that is not yet verified goes to Verification_activity, carrying the address,
        // rather than to the main screen.
        Intent verify = nextStarted(screen);
        assertEquals(Verification_activity.class.getName(), verify.getComponent().getClassName());
        assertEquals(email, verify.getStringExtra("emailaddress"));

        // After verification the same credentials open MainActivity on page 0, and the session is
        // stored with user type admin and a non-empty token.
        verify(user);
        logIn(screen, email, "Password1!");
        Intent main = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("PAGE_NUMBER", -1));
        SecureStorage stored = new SecureStorage(RuntimeEnvironment.getApplication());
        assertEquals("admin", stored.getUserType());
        assertTrue(stored.getSessionToken().length() > 0);
    }

    @Test
    public void emptyFieldsWrongPasswordUnknownEmailAndLanguage() throws Exception {
        String email = uniqueEmail("admin");
        signUp(email, "Password1!");
        loginActivity screen = open();
        EditText user = screen.findViewById(R.id.useremailText);
        EditText password = screen.findViewById(R.id.userpasswordtext);

        // With both fields empty, each field shows its error as a red hint instead of sending
        // anything.
        screen.findViewById(R.id.loginbtnframelayout).performClick();
        assertEquals("User Email is required!", user.getHint().toString());
        assertEquals(Color.RED, user.getCurrentHintTextColor());
        assertEquals("Password is required!", password.getHint().toString());
        assertEquals(Color.RED, password.getCurrentHintTextColor());
        // Nothing was sent: the loading layer never showed.
        assertEquals(View.GONE, screen.findViewById(R.id.loadingframlayout).getVisibility());

        // A wrong password and an unknown email give different toasts, and neither starts an
        // activity.
        logIn(screen, email, "WrongPassword");
        waitFor(() -> "User email of password wrong! ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        logIn(screen, uniqueEmail("nobody"), "Password1!");
        waitFor(() -> "Wrong Email or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).peekNextStartedActivity());

        ((Spinner) screen.findViewById(R.id.languagespinner)).setSelection(1);
        // Spinner position 1 gives the French texts checked here. The label is waited on before
        // the button text and the email hint are read.
        TextView label = screen.findViewById(R.id.passwordlabeltext);
        waitFor(() -> "Mot de passe".equals(label.getText().toString()));
        assertEquals("Connexion", ((TextView) screen.findViewById(R.id.loginbuttonlabeltext)).getText().toString());
        assertEquals("Nom d'utilisateur/E-mail", user.getHint().toString());
    }

    @Test
    public void resetPasswordMailsTemporaryPasswordOrRejectsUnknownEmail() throws Exception {
        String email = uniqueEmail("admin");
        signUp(email, "Password1!");
        loginActivity screen = open();
        View panel = screen.findViewById(R.id.resetpasswordlayout);
        View form = screen.findViewById(R.id.resetpasswordform);
        View sent = screen.findViewById(R.id.confirmresetpasswordsentlayout);
        EditText address = screen.findViewById(R.id.emailtextbox);

        // The link opens the panel with its form showing.
        screen.findViewById(R.id.forgotpasswordtextbutton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, form.getVisibility());

        // An unknown address gets a toast, and the sent confirmation stays hidden.
        address.setText(uniqueEmail("nobody"));
        screen.findViewById(R.id.resetpasswordokbutton).performClick();
        waitFor(() -> "Email address do not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sent.getVisibility());

        // A known address swaps the form for the confirmation, and the stub backend's last mail to
        // that address must mention a temporary password.
        address.setText(email);
        screen.findViewById(R.id.resetpasswordokbutton).performClick();
        waitFor(() -> sent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.getVisibility());
        assertTrue(backend.lastMail(email).contains("Temporary password"));

        // OK closes the whole panel.
        screen.findViewById(R.id.okbutton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void resetGivenNonJsonNotFoundShowsRetryMessage() throws Exception {
        // As answering's arguments give, replies inside the lambda are a 404 with an HTML body. A
        // reset must then show the generic retry toast and hide the loading layer again.
        StartupActivityTest.answering(404, "<html>Not Found</html>", () -> {
            loginActivity screen = open();
            ((EditText) screen.findViewById(R.id.emailtextbox)).setText(uniqueEmail("nobody"));
            screen.findViewById(R.id.resetpasswordokbutton).performClick();
            waitFor(() -> "Something went wrong! Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, screen.findViewById(R.id.loadingframlayout).getVisibility());
        });
    }
}
