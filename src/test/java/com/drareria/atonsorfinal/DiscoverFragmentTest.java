/*
 * Opens the discover tab of MainActivity and drives its WebView client by hand. A finished page
 * load hides the spinner, a link on the discover site stays in the WebView, and other links go to
 * an outside app or, when none can open them, to a toast.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DiscoverFragmentTest extends AppTestBase {

    @Test
    public void loadsTheDiscoverPageAndSendsOtherLinksToTheBrowser() throws Exception {
        loggedInAdmin();
        MainActivity activity = MainActivityTest.startMain(null);
        View page = MainActivityTest.open(activity, R.id.navigation_discover, 2).requireView();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://www.salonapp.example/discover/discover.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        View spinner = page.findViewById(R.id.progressBar);
        // The spinner is shown by hand first so that onPageFinished hiding it can be seen.
        spinner.setVisibility(View.VISIBLE);
        client.onPageFinished(web, "https://www.salonapp.example/discover/discover.html");
        assertEquals(View.GONE, spinner.getVisibility());
        // A false return keeps a same-site link in the WebView; true means the app handled it,
        // here by starting an ACTION_VIEW intent with that link.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.salonapp.example/discover/product.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/item"));
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/item", browser.getDataString());

        // A link that no installed app opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:5550001111"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }
}
