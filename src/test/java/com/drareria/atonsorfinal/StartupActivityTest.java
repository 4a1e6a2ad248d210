package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupActivityTest extends AppTestBase {

    @Test
    public void noStoredSessionOpensLogin() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(loginActivity.class.getName(), started(activity));
    }
}
