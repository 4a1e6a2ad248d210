package com.drareria.atonsorfinal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drareria.stubs.AndroidKeyStoreStandIn;
import com.drareria.stubs.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against the backend stand-in, started once for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        synchronized (AppTestBase.class) {
            if (backend == null) {
                backend = Backend.start(0);
                System.setProperty("drareria.api.url", backend.baseUrl());
            }
        }
        AndroidKeyStoreStandIn.install();
        RetrofitClient.resetRetrofit();
    }

    /** Makes SecureStorage throw, as when the device's keystore can't be opened; the next test's setup puts it back. */
    protected static void breakSecureStorage() {
        Security.removeProvider("AndroidKeyStore");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    protected static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /** An address no other test uses. */
    protected static String uniqueEmail(String who) {
        return who + COUNTER.incrementAndGet() + "@salon.test";
    }

    /** The pattern's first group in the newest mail to that address. */
    protected static String mailed(String email, String regex) {
        Matcher m = Pattern.compile(regex).matcher(String.valueOf(backend.lastMail(email)));
        if (!m.find()) {
            throw new AssertionError("no match for " + regex + " in the mail to " + email + ": " + backend.lastMail(email));
        }
        return m.group(1);
    }

    /** The first run of four or more digits in the newest mail to that address. */
    protected static String mailedCode(String email) {
        return mailed(email, "(\\d{4,})");
    }

    /** The app's ApiService with the given session's headers, as the screens build it. */
    protected static ApiService apiAs(LoggedInUserDetail user) {
        RetrofitClient.resetRetrofit();
        ApiService api = RetrofitClient.getClient(Constants.DrareRiaAPIUrl, user.getSessionToken(), "uniqueloginid",
                user.getUniqueLoginId(), "", "").create(ApiService.class);
        RetrofitClient.resetRetrofit();
        return api;
    }

    /** Logs in through the app's ApiService, as loginActivity does. */
    protected static retrofit2.Response<LoggedInUserDetail> logIn(String email, String password) throws IOException {
        LoginDataModel login = new LoginDataModel();
        login.setUserEmail(email);
        login.setPassword(password);
        return apiAs(new LoggedInUserDetail()).getLogin(login).execute();
    }

    /** Signs a new admin and business up through the app's own ApiService, as SignupActivity does. */
    protected static LoggedInUserDetail signUp(String email, String password) throws IOException {
        SignupDataModel m = new SignupDataModel();
        m.setFirstName("Ada");
        m.setLastName("Shears");
        m.setEmail(email);
        m.setPhone("5551234567");
        m.setBusinessName("Ada Hair");
        m.setIndependentWorker(false);
        m.setAddressLine("1 Main Street");
        m.setCity("Springfield");
        m.setProvince("Ontario");
        m.setCountry("Canada");
        m.setAdminPassword(password);
        m.setPreferredlanguage("en");
        return apiAs(new LoggedInUserDetail()).postSignup(m).execute().body();
    }

    /** Verifies the account with the mailed code. */
    protected static void verify(LoggedInUserDetail user) throws IOException {
        apiAs(user).postVerifyAccount(mailedCode(user.getUserEmail())).execute();
    }

    /** Stores the session as the login screen does. */
    protected static void store(LoggedInUserDetail u) throws GeneralSecurityException, IOException {
        new SecureStorage(RuntimeEnvironment.getApplication()).saveCredentials(u.getStaffId(), u.getBusinessId(),
                u.getBusinessName(), u.getUserEmail(), "", u.getPreferredLanguage(), u.getUserType(),
                u.getSessionToken(), u.getUniqueLoginId(), u.getVerified(), u.getPremium());
    }

    /** A verified admin of a new business, logged in and stored on the device. */
    protected static LoggedInUserDetail loggedInAdmin() throws Exception {
        String email = uniqueEmail("admin");
        signUp(email, "Password1!");
        verify(logIn(email, "Password1!").body());
        LoggedInUserDetail user = logIn(email, "Password1!").body();
        store(user);
        return user;
    }
}
