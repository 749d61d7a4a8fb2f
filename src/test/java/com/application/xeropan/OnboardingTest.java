/*
 * Walks a new user without an account through onboarding on a simulated phone against a shared
 * backend: consent, language and goal choices, the Pro offer, and the island that these choices
 * lead to. A fresh phone is launched before each test, so every test starts on the first
 * onboarding page. consentAndChooseUpToTheProOffer stops on the Pro offer, where the tests go
 * their own ways.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity_;
import com.google.gson.JsonObject;

import device.Device;
import device.Phone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A new user's onboarding on the phone's stand-in, against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {
    private Phone phone;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    /**
     * A new phone per test, so no test starts from another test's screens.
     */
    @Before
    public void startApp() throws Exception {
        phone = new Phone(null);
        phone.launch();
    }

    private void consentAndChooseUpToTheProOffer() {
        phone.tap("Start");
        phone.tap("I accept the terms of use.");
        phone.tap("I accept the privacy policy.");
        phone.tap("Next");
        phone.tap("English");
        phone.tap("Career");
        // Choosing to start from the basics is the step that leads to the Pro offer.
        phone.tap("Start from the basics");
    }

    @Test
    public void theChoicesMadeInOnboardingLeadToTheirIslandAndToTheDeviceAccount() throws Exception {
        consentAndChooseUpToTheProOffer();
        phone.tap("Not now");
        phone.tap("No thanks, continue without Pro");
        phone.tap("Next");
        phone.tap("Next");
        phone.tap("Next");
        phone.tap("closeIcon");

        String screen = phone.screen();
        // The taps after the offer end on the game screen with island 1's two thematics and a HUD
        // at zero.
        assertEquals(GameActivity_.class, phone.current().getClass());
        assertTrue(screen, screen.contains("\"Greetings\"") && screen.contains("\"Numbers\""));
        assertTrue(screen, screen.contains("hudText AppCompatTextView \"Island 1 · 0 points · 0 flames\""));
        assertTrue(screen, screen.contains("libraryItem AppCompatTextView \"Library\""));
        // The choices are checked on the server: language "en", goal 1 and level 0, and the app's
        // signed-in user is the same account.
        JsonObject user = TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user");
        assertEquals("en", user.get("learned_language_code").getAsString());
        assertEquals(1, user.get("goal").getAsInt());
        assertEquals(0, user.get("user_level").getAsInt());
        assertEquals(user.get("id").getAsInt(), XeropanApplication_.getInstance().getSignedInUser().getId());
    }

    @Test
    public void consentIsAskedUntilTheRequiredBoxesAreTickedAndKeptInSettings() {
        phone.tap("Start");
        phone.tap("I accept the terms of use.");
        phone.tap("Send me news and offers.");
        phone.tap("Next");
        // Without the privacy policy ticked, Next stays disabled and the page does not change.
        assertTrue(phone.screen(), phone.screen().contains("nextButton UxMainButtonView [disabled]"));

        phone.tap("I accept the privacy policy.");
        phone.tap("Next");
        assertTrue(phone.screen(), phone.screen().contains("\"Which language do you want to learn?\""));
        // Both consent choices are kept in the settings, and marketing is set because the news box
        // was ticked.
        assertTrue(XeropanApplication_.getInstance().getSettings().getUserOptionInSystem());
        assertTrue(XeropanApplication_.getInstance().getSettings().getUserOptionInMarketing());
    }

    @Test
    public void theProOfferShowsTheStorePriceAndABuyThatIsNotPaidLeavesTheOffer() {
        consentAndChooseUpToTheProOffer();
        assertTrue(phone.screen(), phone.screen().contains("\"7 days free, then €59.99 a year. Cancel anytime.\""));

        phone.tap("Try Pro free for 7 days");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("proOfferButton") && screen.contains("\"Not now\""));
        // A buy that is never paid leaves the offer on screen and the user without Pro.
        assertFalse(XeropanApplication_.getInstance().getSignedInUser().isPro());

        phone.tap("Not now");
        assertTrue(phone.screen(), phone.screen().contains("\"Are you sure?"));
        phone.tap("No thanks, continue without Pro");
        // Declining twice moves on to the story pages.
        assertTrue(phone.screen(), phone.screen().contains("storyTextSwitcher"));
    }
}
