/*
 * Checks that logoutActivity ends the session both in SecureStorage and on the server, empties
 * recent clients and starts StartupActivity. With secure storage broken, it starts loginActivity
 * instead and still empties the recents.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LogoutActivityTest extends AppTestBase {

    @Test
    public void logoutWipesSessionAndRecentsAndReturnsToStart() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        Context app = RuntimeEnvironment.getApplication();
        // The client is identified only by email. It is there so that an empty list afterwards
        // proves the holder was cleared.
        Item client = new Item();
        client.setEmail("client@salon.test");
        RecentClientsHolder.getInstance(app).addRecentClient(client);

        logoutActivity screen = Robolectric.buildActivity(logoutActivity.class).setup().get();
        // Setup alone triggers the logout, and the stored token then reads back as an empty
        // string.
        assertEquals(StartupActivity.class.getName(), started(screen));
        assertEquals("", new SecureStorage(app).getSessionToken());
        assertTrue(RecentClientsHolder.getInstance(app).getRecentClients().isEmpty());
        // The server ended the session too.
        assertEquals(401, apiAs(admin).getStartupLogin(admin.getBusinessId()).execute().code());

        // Storage that can't be opened is taken as no stored session; the recents still go.
        RecentClientsHolder.getInstance(app).addRecentClient(client);
        // The client is added again so the second run has to clear the recents on its own.
        breakSecureStorage();
        assertEquals(loginActivity.class.getName(), started(Robolectric.buildActivity(logoutActivity.class).setup().get()));
        assertTrue(RecentClientsHolder.getInstance(app).getRecentClients().isEmpty());
    }
}
