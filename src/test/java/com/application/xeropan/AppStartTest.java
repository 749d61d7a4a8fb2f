/*
 * Starts the app on a new Phone against a local TestBackend and checks the first screen a new user
 * sees. The backend is started once for the class, before any test. The assertions read the text
 * dump from screen(), which lists views with their id, class and quoted text.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app started as the phone's stand-in starts it, against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void aNewUserStartsOnTheFirstOnboardingPage() throws Exception {
        Phone phone = new Phone(null);
        phone.launch();
        String screen = phone.screen();
        // The splash activity itself shows the first onboarding page, counted as 1 of 4.
        assertEquals(SplashActivity_.class, phone.current().getClass());
        assertTrue(screen, screen.contains("navigationCounter AppCompatTextView \"1/4\""));
        assertTrue(screen, screen.contains("newStartButton"));
        assertTrue(screen, screen.contains("title AppCompatTextView \"Start\""));
    }
}
