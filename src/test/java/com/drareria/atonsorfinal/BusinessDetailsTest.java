package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class BusinessDetailsTest extends AppTestBase {

    /**
     * Builds and sets up a new instance, then blocks until the loading layer is GONE, which the
     * tests take as the point where the server's values are in the labels; waitFor fails after ten
     * seconds if it never hides.
     */
    private static BusinessDetails open() {
        BusinessDetails a = Robolectric.buildActivity(BusinessDetails.class).setup().get();
        waitFor(() -> a.findViewById(R.id.loadinglayout).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Reads a TextView or an EditText by id as a plain string; the cast holds for both because
     * EditText extends TextView.
     */
    private static String text(BusinessDetails a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndEditsNameAndAddressThenGoesBackToPage4() throws Exception {
        // The expected name, address line and city below are the values AppTestBase.signUp sends.
        loggedInAdmin();
        BusinessDetails a = open();
        assertEquals("Ada Hair", text(a, R.id.businessnamelabel));
        assertEquals("1 Main Street", text(a, R.id.businessaddressalbel));
        assertEquals("Springfield", text(a, R.id.businesscitylabel));

        a.findViewById(R.id.openupdatebusinessnamebutton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updatebusinessnamelayout).getVisibility());
        assertEquals("Ada Hair", text(a, R.id.businessnametextbox));
        ((EditText) a.findViewById(R.id.businessnametextbox)).setText("Bea Cuts");
        a.findViewById(R.id.updatebusinessnamebutton).performClick();
        // A successful update shows as the screen starting itself again, so started waits for that
        // intent before the toast is checked.
        assertEquals(BusinessDetails.class.getName(), started(a));
        assertEquals("Business Name Updated", ShadowToast.getTextOfLatestToast());

        // The first instance is reused for the address form; started above popped the name
        // update's intent, so the next check sees only the address update's intent.
        a.findViewById(R.id.businessupdateformbutton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updatebusinessaddressform).getVisibility());
        assertEquals("Springfield", text(a, R.id.citytextbox));
        ((EditText) a.findViewById(R.id.addresstextbox)).setText("9 Elm Road");
        ((EditText) a.findViewById(R.id.citytextbox)).setText("Shelbyville");
        a.findViewById(R.id.updateaddressbutton).performClick();
        assertEquals(BusinessDetails.class.getName(), started(a));
        assertEquals("Business Address Updated", ShadowToast.getTextOfLatestToast());

        // A new instance loads from the backend, so these checks show that both edits reached the
        // server; province and country were not edited and keep their signup values.
        BusinessDetails reloaded = open();
        assertEquals("Bea Cuts", text(reloaded, R.id.businessnamelabel));
        assertEquals("9 Elm Road", text(reloaded, R.id.businessaddressalbel));
        assertEquals("Shelbyville", text(reloaded, R.id.businesscitylabel));
        assertEquals("Ontario", text(reloaded, R.id.businessprovincelabel));
        assertEquals("Canada", text(reloaded, R.id.businesscountrylabel));

        // Both the back button and the system back dispatcher must lead to MainActivity with
        // PAGE_NUMBER 4; -1 is only the default for an absent extra, so a missing extra fails the
        // check.
        reloaded.findViewById(R.id.backbutton).performClick();
        Intent back = nextStarted(reloaded);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra("PAGE_NUMBER", -1));
        reloaded.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(4, nextStarted(reloaded).getIntExtra("PAGE_NUMBER", -1));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        loggedInAdmin();
        BusinessDetails a = open();

        a.findViewById(R.id.openupdatebusinessnamebutton).performClick();
        EditText name = a.findViewById(R.id.businessnametextbox);
        name.setText("");
        a.findViewById(R.id.updatebusinessnamebutton).performClick();
        // An empty name is refused by replacing the hint text and turning the hint red, not by a
        // toast.
        assertEquals("Please Enter Valid Name", name.getHint().toString());
        assertEquals(Color.RED, name.getCurrentHintTextColor());

        a.findViewById(R.id.businessupdateformbutton).performClick();
        EditText city = a.findViewById(R.id.citytextbox), country = a.findViewById(R.id.countrytextbox);
        city.setText("");
        country.setText("");
        a.findViewById(R.id.updateaddressbutton).performClick();
        assertEquals("Please Enter Valid City", city.getHint().toString());
        assertEquals("Please Enter Valid Country", country.getHint().toString());
        assertEquals(Color.RED, country.getCurrentHintTextColor());
        // The address form stays open after a refused submit.
        assertEquals(View.VISIBLE, a.findViewById(R.id.updatebusinessaddressform).getVisibility());

        // Nothing was sent: no loading layer, no reload, and the server still holds the old values.
        assertEquals(View.GONE, a.findViewById(R.id.loadinglayout).getVisibility());
        waitFor(() -> true);
        assertNull(shadowOf(a).peekNextStartedActivity());
        // A fresh screen reads the server again, confirming that the old name was kept.
        assertEquals("Ada Hair", text(open(), R.id.businessnamelabel));
    }

    @Test
    public void noAddressShowsEmptyLabelsAndBrokenStorageOpensLogin() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        backend.businesses.get(admin.getBusinessId()).address = null;
        BusinessDetails a = open();
        assertEquals("Ada Hair", text(a, R.id.businessnamelabel));
        assertEquals("", text(a, R.id.businessaddressalbel));
        assertEquals("Springfield", text(a, R.id.businesscitylabel));

        // From here the keystore provider is gone, so the next instance cannot read the session
        // and is expected to start login and finish itself; startBackend installs it again before
        // the next test.
        breakSecureStorage();
        BusinessDetails broken = Robolectric.buildActivity(BusinessDetails.class).setup().get();
        assertEquals(loginActivity.class.getName(), started(broken));
        assertTrue(broken.isFinishing());
    }
}
