package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class StartupActivityTest extends AppTestBase {

    interface Body {
        void run() throws Exception;
    }

    /**
     * Runs the body as if the server could not be reached: every HTTP client built meanwhile goes
     * through a proxy on a closed port, so its calls fail with no response. Nothing shared is stopped.
     */
    static void unreachable(Body body) throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        through(new InetSocketAddress("127.0.0.1", port), body);
    }

    /** Runs the body as if the server answered every call with this HTTP code and body. */
    static void answering(int code, String reply, Body body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        try {
            through(server.getAddress(), body);
        } finally {
            server.stop(0);
        }
    }

    /** Every HTTP client built while the body runs goes through an HTTP proxy at that address. */
    private static void through(InetSocketAddress address, Body body) throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            body.run();
        } finally {
            ProxySelector.setDefault(saved);
            RetrofitClient.resetRetrofit();
        }
    }

    private static StartupActivity launch() {
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    @Test
    public void noStoredSessionOpensLogin() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(loginActivity.class.getName(), started(activity));
    }

    @Test
    public void storedSessionOpensMainOrVerification() throws Exception {
        loggedInAdmin();
        assertEquals(MainActivity.class.getName(), started(launch()));

        LoggedInUserDetail unverified = signUp(uniqueEmail("new"), "Password1!");
        store(unverified);
        Intent verify = nextStarted(launch());
        assertEquals(Verification_activity.class.getName(), verify.getComponent().getClassName());
        assertEquals(unverified.getUserEmail(), verify.getStringExtra("emailaddress"));
    }

    @Test
    public void staffSessionGoesThroughTheAccessCode() throws Exception {
        String[] staff = AccessCodeVerificationTest.newStaff(loggedInAdmin());
        LoggedInUserDetail user = AccessCodeVerificationTest.staffSession(staff);
        changeTempPasswordDTO dto = new changeTempPasswordDTO();
        dto.setPassword("NewPassword1");
        apiAs(user).changeTempPassword(dto).execute();
        store(user);

        // No access code on the device yet: the staff member is asked for it.
        assertEquals(accesscodeverification.class.getName(), started(launch()));
        // A stored access code is checked again and opens the main screen.
        new SecureStorage(RuntimeEnvironment.getApplication()).saveAccessCode(staff[2]);
        assertEquals(MainActivity.class.getName(), started(launch()));
    }

    @Test
    public void rejectedSessionOpensLoginAndNoServerOpensConnectionIssue() throws Exception {
        LoggedInUserDetail admin = loggedInAdmin();
        unreachable(() -> assertEquals(ConnectionIssue.class.getName(), started(launch())));

        // The server ends the session while the device still holds it.
        apiAs(admin).logout().execute();
        assertEquals(loginActivity.class.getName(), started(launch()));
    }
}
