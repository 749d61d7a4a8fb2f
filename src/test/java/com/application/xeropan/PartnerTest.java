package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.dto.UserDTO;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The partner's (DKT's) sign-in through AppAuth and the identity provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    private static Phone signInPageFromOnboarding() throws Exception {
        Phone phone = new Phone(null);
        phone.launch();
        phone.tap("Sign in with DKT");
        return phone;
    }

    @Test
    public void aPartnerSignsInOnTheFirstOnboardingPageAndReachesTheirIsland() throws Exception {
        Phone phone = signInPageFromOnboarding();
        assertTrue(phone.screen(), phone.screen().startsWith("activity: browser "));
        phone.type("username", "kata.nagy");
        phone.type("password", "kata2024");
        phone.tap("Sign in");

        assertEquals(GameActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("hudText AppCompatTextView \"Island 2 · 0 points · 0 flames\""));
        UserDTO user = XeropanApplication_.getInstance().getUser_2();
        assertTrue(user.isDktMember());
        assertEquals("kata.nagy@dkt.example", TestBackend.get("/profile?scopes=user", user.getAccessToken())
                .getAsJsonObject("user").get("email").getAsString());
    }

    @Test
    public void aRefusedOrLeftSignInKeepsTheUserOnTheOnboarding() throws Exception {
        Phone phone = signInPageFromOnboarding();
        phone.type("username", "kata.nagy");
        phone.type("password", "wrong");
        phone.tap("Sign in");
        assertTrue(phone.screen(), phone.screen().contains("\"Wrong username or password.\""));

        phone.back();
        assertEquals(SplashActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"Sign in with DKT\""));
        assertNull(XeropanApplication_.getInstance().getUser_2());
    }
}
