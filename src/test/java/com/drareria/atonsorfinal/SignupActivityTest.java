/*
 * Robolectric tests that fill in SignupActivity's three pages through their views and check where
 * a sign-up leads. The helpers type into fields by id and press the one next button, so each page
 * advance goes through the same click. The first test checks each page's error hint, the terms
 * toast and the final start of the verification screen with the email stored and a code mailed.
 * The second test shows that an address already registered keeps the screen on page one.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignupActivityTest extends AppTestBase {

    private static void type(SignupActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void next(SignupActivity screen) {
        // The same next button is pressed on every page; the screen decides which page's fields it
        // checks.
        screen.findViewById(R.id.nextbuttontext).performClick();
    }

    private static void firstPage(SignupActivity screen, String email) {
        type(screen, R.id.FirstNameText, "Ada");
        type(screen, R.id.LastNameText, "Shears");
        type(screen, R.id.EmailText, email);
        type(screen, R.id.PhoneNumberText, "5551234567");
        next(screen);
    }

    @Test
    public void threePagesThenVerification() throws Exception {
        String email = uniqueEmail("signup");
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View page2 = screen.findViewById(R.id.constraintLayout2);
        View page3 = screen.findViewById(R.id.constraintLayout3);

        // Pressing next on an empty first page reports the error as the first-name field's hint,
        // not as a toast.
        next(screen);
        assertEquals("Please enter valid first name",
                ((TextInputLayout) screen.findViewById(R.id.Textyinputlayoutfirstname)).getHint().toString());
        firstPage(screen, email);
        // Page one moves on only after the email is checked on the server, so the test waits
        // instead of asserting at once.
        waitFor(() -> page2.getVisibility() == View.VISIBLE);

        next(screen);
        assertEquals("Please enter valid address",
                ((TextInputLayout) screen.findViewById(R.id.textlayoutAddressLine)).getHint().toString());
        type(screen, R.id.BusinessNameText, "Ada Hair");
        type(screen, R.id.AddressLineText, "1 Main Street");
        type(screen, R.id.AddressCityText, "Springfield");
        type(screen, R.id.AddressProvinceText, "Ontario");
        // On this page the field with id accesscodetextbox takes the country.
        type(screen, R.id.accesscodetextbox, "Canada");
        next(screen);
        // No wait is needed here, so page three is expected to show as soon as next is pressed.
        assertEquals(View.VISIBLE, page3.getVisibility());

        type(screen, R.id.PasswordAdminText, "Password1!");
        type(screen, R.id.PasswordAdminReenterText, "Password1!");
        next(screen);
        // Without the terms box ticked, only this toast appears and no activity is started.
        assertEquals("Please accept terms and condition", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        ((CheckBox) screen.findViewById(R.id.termsconditionCheckBox)).setChecked(true);
        next(screen);
        Intent verify = nextStarted(screen);
        assertEquals(Verification_activity.class.getName(), verify.getComponent().getClassName());
        assertEquals(email, verify.getStringExtra("emailaddress"));
        // The sign-up must also leave the new email in SecureStorage as the user's email.
        assertEquals(email, new SecureStorage(RuntimeEnvironment.getApplication()).getUserEmail());
        // Backend.signup mails a welcome text that contains "Verification code", so this proves
        // the sign-up reached the server.
        assertTrue(backend.lastMail(email).contains("Verification code"));
    }

    @Test
    public void emailInUseStaysOnFirstPageAndTermsLinkOpensBrowser() throws Exception {
        String email = uniqueEmail("taken");
        // The address is registered first, so the email check on page one must refuse it.
        signUp(email, "Password1!");
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();

        firstPage(screen, email);
        waitFor(() -> "Email already in use".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.constraintLayout2).getVisibility());
        // The loading overlay must be hidden again after the refusal, not left over the first
        // page.
        assertEquals(View.GONE, screen.findViewById(R.id.loadingframelayout).getVisibility());

        screen.findViewById(R.id.readTandClinkbutton).performClick();
        Intent browser = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, so the link's target can change without breaking the test.
        assertTrue(browser.getDataString().startsWith("https://"));
    }
}
