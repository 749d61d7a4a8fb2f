/*
 * Tests the settings screen, which is opened by startForResult with the class-join code as the
 * profile page opens it. Tests a to g share one folder, and name-ascending order chains them: a
 * toggle and its state at the next start, reminders kept on the server, a language change that
 * ends the process and the start after it, and a log-out followed by a start as a new user. Tests
 * h to k each use their own phone. user() reads the server's record with the current token, so the
 * assertions check what reached the backend.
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

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The settings screen, opened as the profile page opens it, on one phone over two starts. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    private static File folder;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
        // One folder for the chained tests a to g.
        folder = Files.createTempDirectory("phone").toFile();
    }

    static void openSettings(Phone phone) {
        // Started for a result with the class-join code, which lets a class joined from settings
        // report back. The settle lets settings draw before it is tapped.
        SettingsActivity_.intent(phone.current()).startForResult(SettingsActivity.CLASSROOM_JOIN_RESULT_CODE);
        phone.settle();
    }

    @Test
    public void a_aToggleTurnedOffAndTheLegalPagesFromTheBackend() throws Exception {
        Phone phone = TestBackend.onboardedPhone(folder);
        openSettings(phone);
        // Matching the label together with the indented switch line below it ties the checked mark
        // to this row alone.
        assertTrue(phone.screen(), phone.screen().contains("Lesson sounds\"\n                    switchButton SwitchButton [checked]"));
        phone.tap("Lesson sounds");
        assertFalse(phone.screen().contains("Lesson sounds\"\n                    switchButton SwitchButton [checked]"));

        phone.tap("Terms and conditions");
        assertEquals(SimpleWebViewActivity_.class, phone.current().getClass());
        // The doubled backslash matches a literal backslash-n, the way the dump writes a line
        // break inside a text. The page's text comes from the backend.
        assertTrue(phone.screen(), phone.screen().contains("\"Terms and conditions\\nThese terms govern your use"));
        phone.tap("backButton");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        // Saved so that test b finds the toggle off.
        phone.save();
    }

    @Test
    public void b_theToggleIsStillOffAtTheNextStart() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        openSettings(phone);
        String screen = phone.screen();
        // The switch line now ends right after its type, without the checked mark.
        assertTrue(screen, screen.contains("Lesson sounds\"\n                    switchButton SwitchButton\n"));
        phone.tap("subscriptionPlanLabel");
        screen = phone.screen();
        // When there is no subscription the label must name that plainly and show no null
        // anywhere.
        assertTrue(screen, screen.contains("\"Plan: No subscription\"") && !screen.contains("null"));
    }

    private static JsonObject user() throws Exception {
        return TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken()).getAsJsonObject("user");
    }

    @Test
    public void c_reminderDaysAndTimeClosedWithTheIconAreKeptOnTheServer() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        openSettings(phone);
        phone.tap("Daily reminders");
        phone.tap("Sat");
        // Types 07 into the field that shows 18 and picks the 00 minute.
        phone.type("18", "07");
        phone.tap("00");
        // The back icon closes the reminder page without a save button, yet the days and time must
        // still reach the server.
        phone.tap("backButton");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        JsonObject push = TestBackend.get("/users/push_notification_settings", XeropanApplication_.getInstance().getAccessToken());
        assertEquals("[1,2,3,4,5,7]", push.get("days").toString());
        assertEquals("07:00", push.get("time").getAsString());
    }

    @Test
    public void d_aNewLearnedLanguageIsSavedAndTheAppEndsItsProcess() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        openSettings(phone);
        phone.tap("Languages");
        phone.tap("French");
        phone.tap("EN");
        // Picking the language and then EN ends the process after the new language is saved on the
        // server.
        assertTrue(phone.ended());
        assertEquals("fr", user().get("learned_language_code").getAsString());
    }

    @Test
    public void e_theNextProcessStartsOnTheIslandOfTheNewLanguage() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        // The new language's first start asks for the level before showing its island.
        assertTrue(phone.screen(), phone.screen().contains("\"Do you already speak some French?\""));
        phone.tap("Start from the basics");
        phone.tap("closeIcon");
        assertEquals(GameActivity_.class, phone.current().getClass());
        // The island shows the new language's lessons and none of the old ones.
        assertTrue(phone.screen(), phone.screen().contains("\"First meetings\"") && !phone.screen().contains("\"Numbers\""));
        assertEquals("fr", user().get("learned_language_code").getAsString());
    }

    @Test
    public void f_loggingOutEndsTheProcess() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        openSettings(phone);
        phone.tap("Log out");
        // The first tap is on the settings row and the second confirms the dialog.
        phone.tap("Log out");
        assertTrue(phone.ended());
    }

    @Test
    public void g_theNextProcessStartsForANewUser() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        // The start screen shows that no user is left on this folder.
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"Start\""));
    }

    @Test
    public void h_eMailPromotionCodeAndDeletingTheProfile() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        openSettings(phone);
        // Kept so the deleted profile can still be queried after the app has dropped its token.
        String token = XeropanApplication_.getInstance().getAccessToken();
        phone.tap("E-mail address");
        phone.type("textInput", "not-an-address");
        phone.tap("okButton");
        // An invalid address is not sent, so the server's e-mail stays JSON null.
        assertTrue(user().get("email").isJsonNull());
        phone.type("textInput", "anna@example.com");
        phone.tap("okButton");
        assertEquals("anna@example.com", user().get("email").getAsString());

        phone.tap("Promotion code");
        phone.type("textInput", "NOPE");
        phone.tap("okButton");
        assertTrue(phone.screen(), phone.screen().contains("This coupon code is not valid."));
        phone.tap("okButton");
        // With the backend off, a valid code cannot be redeemed and an error dialog appears. The
        // same code then succeeds once the backend is back on.
        phone.backend(false);
        phone.type("textInput", "WELCOME100");
        phone.tap("okButton");
        phone.backend(true);
        assertTrue(phone.screen(), phone.screen().contains("\"The code could not be redeemed\""));
        phone.tap("okButton");
        phone.type("textInput", "WELCOME100");
        phone.tap("okButton");
        // The code's 100 reaches the user's virtual cash.
        assertEquals(100, user().get("virtual_cash").getAsInt());

        phone.tap("Delete profile");
        phone.tap("Delete");
        assertTrue(phone.ended());
        // The deleted profile's old token must now be refused. The IOException's message has to
        // carry the 401 status.
        try {
            TestBackend.get("/profile?scopes=user", token);
            org.junit.Assert.fail("the profile is still on the server");
        } catch (java.io.IOException gone) {
            assertTrue(gone.getMessage(), gone.getMessage().contains("401"));
        }
    }

    /** Joining a class from settings: a wrong code keeps Next disabled, a right one goes through the onboarding. */
    @Test
    public void i_aClassJoinedFromSettingsAfterAWrongCode() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        openSettings(phone);
        phone.tap("joinToClassroom");
        phone.tap("I accept the classroom terms and conditions.");
        phone.tap("I accept the classroom privacy policy.");
        phone.type("codeInput", "NOSUCH");
        String screen = phone.screen();
        // A wrong code only leaves Next disabled and shows no error message.
        assertTrue(screen, screen.contains("nextButton UxMainButtonView [disabled]") && !screen.contains("errorMessage"));
        phone.type("codeInput", "ENG9B");
        phone.tap("Join");
        phone.type("outlinedInputEditText", "Kim");
        phone.tap("continueButton");
        phone.tap("Music");
        phone.tap("saveInterestsButton");
        // The onboarding that settings starts ends back on settings, the student in the class.
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        // Membership is checked at the backend's integration endpoint for this user id and class.
        JsonObject joined = TestBackend.get("/integration/client/students/" + XeropanApplication_.getInstance().getSignedInUser().getId()
                + "/classes/c-eng-9b", XeropanApplication_.getInstance().getAccessToken());
        assertEquals("English 9.B", joined.get("name").getAsString());
        // Back from settings returns to the island.
        phone.tap("backButton");
        assertEquals(GameActivity_.class, phone.current().getClass());
    }

    /** Settings offer the partner's sign-in; it switches the phone to the partner's account. */
    @Test
    public void j_theDktSignInOfSettingsSwitchesTheAccountAndRestarts() throws Exception {
        // Its own folder, because the switch ends the process and the test starts that folder
        // again.
        File switching = Files.createTempDirectory("phone").toFile();
        Phone phone = TestBackend.onboardedPhone(switching);
        openSettings(phone);
        phone.tap("Sign in with DKT");
        assertTrue(phone.screen(), phone.screen().contains("\"Another account is signed in\""));
        // The same switch steps as the partner tests, reached here from settings.
        PartnerSwitchTest.switchToThePartnerAccount(phone);
        assertTrue(phone.ended());
        assertTrue(Phone.startsAgain(switching));
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().isDktMember());
    }

    /** The phone has no Facebook app: the link falls back to the page in the browser. */
    @Test
    public void k_likeUsOnFacebookOpensTheWebPage() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        openSettings(phone);
        phone.tap("Like us on Facebook");
        assertTrue(phone.screen(), phone.screen().startsWith("activity: browser "));
        phone.back();
        // After coming back, the screen records the VIEW intent that was handed to the browser.
        assertTrue(phone.screen(), phone.screen().contains("handed on to the browser: android.intent.action.VIEW https://www.facebook.com/"));
    }
}
