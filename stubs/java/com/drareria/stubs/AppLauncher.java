/*
 * Starts the app as a phone would, under Robolectric (the app's host here): the backend stand-in
 * on 127.0.0.1 (unless drareria.api.url already points at a running one), the keystore stand-in,
 * then the launcher activity, StartupActivity, and prints each screen it opens with its texts.
 * Run it with the start command in README.md.
 */
package com.drareria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drareria.atonsorfinal.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("drareria.api.url") == null) {
            Backend backend = Backend.start(Integer.getInteger("drareria.port", 0));
            System.setProperty("drareria.api.url", backend.baseUrl());
        }
        System.out.println("API: " + System.getProperty("drareria.api.url"));
        AndroidKeyStoreStandIn.install();
        Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        show(activity);
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // On a phone the system starts each requested activity and pauses the previous one;
            // under Robolectric the intent is only recorded, so this loop builds it itself,
            // leaving the previous one resumed, and quits when no new screen comes within 10
            // seconds of launch or 3 of the last.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                show(activity);
                end = System.currentTimeMillis() + 3_000;
            }
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                texts.append("\n  ").append(text);
            } else if (hint != null) {
                texts.append("\n  [").append(hint).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
