/*
 * Drives the island screen end to end on a simulated phone against a backend shared by the whole
 * class, checking the rendered screen text and, where it matters, the server state read back with
 * the session's access token. Most tests start from TestBackend.onboardedPhone() and reach a state
 * by tapping visible labels in order, so each tap sequence only works if the screens appear in
 * that order. Expected strings carry their own quote marks because the screen dump quotes each
 * label, which keeps a short label from matching inside a longer one.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.GameActivity_;
import com.google.gson.JsonArray;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The island screen's level chooser, intro popups, notifications, pushes and links. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IslandTest {
    /**
     * Runs once before any test of the class, so every phone created below talks to a backend that
     * is already up.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void theLevelChooserListsTheMapsIslandsAndAClosedOneOffersTheJump() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Levels");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"Island 1 · current\"") && screen.contains("\"Island 2 · closed\""));
        // The unclosed quote in "\"Island 9" matches any label that starts with island 9, so this
        // proves the chooser stops at island 8.
        assertTrue(screen, screen.contains("\"Island 8 · closed\"") && !screen.contains("\"Island 9"));
        // Without the stars for the jump, the closed island offers the level-up test and pro.
        phone.tap("Island 2 · closed");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"Not enough stars\"") && screen.contains("\"Take the level-up test\""));
    }

    @Test
    public void onlyAPassedLevelUpTestOpensTheNextIsland() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // The same taps run twice, first with wrong answers and then with right ones, and the
        // first pass must leave island 2 closed or the second pass could not tap "Island 2 ·
        // closed" again.
        for (String[] answers : new String[][] {{"mourning", "soon"}, {"morning", "later"}}) {
            phone.tap("Levels");
            phone.tap("Island 2 · closed");
            phone.tap("Take the level-up test");
            phone.tap("gap1");
            phone.tap(answers[0]);
            phone.tap("Check");
            phone.tap("Next");
            phone.type("editText", answers[1]);
            phone.tap("OK");
            phone.tap("Check");
            phone.tap("Next");
            phone.tap("Done");
        }
        String screen = phone.screen();
        // After the passed test the map shows island 2's thematic and no longer island 1's
        // "Greetings".
        assertTrue(screen, screen.contains("\"My family\"") && !screen.contains("\"Greetings\""));
        // The HUD line is matched with its view id, so it checks the HUD view itself and not some
        // other text on screen.
        assertTrue(screen, screen.contains("hudText AppCompatTextView \"Island 2 · 20 points · 0 flames\""));
        phone.tap("Levels");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"Island 2 · current\"") && screen.contains("\"Island 3 · closed\""));
    }

    @Test
    public void aLevelUpTestAnsweredWrongLeavesTheIslandClosed() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // Island 3 is reached from island 2, so the phone is first moved there.
        TestBackend.openIslandTwo(phone);
        // Island 2's level-up test opens island 3.
        phone.tap("Levels");
        phone.tap("Island 3 · closed");
        phone.tap("Take the level-up test");
        phone.tap("gap1");
        phone.tap("niece");
        phone.tap("Check");
        phone.tap("Next");
        phone.type("editText", "is");
        phone.tap("OK");
        phone.tap("Check");
        phone.tap("Next");
        // Both answers are wrong, which gives 0 of 2 tests and 0 stars.
        assertTrue(phone.screen(), phone.screen().contains("\"0 of 3 stars: 0 of 2 tests right\""));
        phone.tap("Done");
        // An intro popup may cover the map after the result, and it must be closed before the
        // Levels tab can be tapped.
        if (phone.screen().contains("introPager")) {
            phone.tap("closeIcon");
        }
        phone.tap("Levels");
        assertTrue(phone.screen(), phone.screen().contains("\"Island 3 · closed\""));
    }

    @Test
    public void introPopupsAndNotificationsAreEachShownOnce() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // The two intro popups come in this order, one per Learn tap, and each is dismissed before
        // the next tap.
        for (String intro : new String[] {"\"Willkommen!\"", "\"¡Bienvenido! Bienvenue !\""}) {
            phone.tap("Learn");
            assertTrue(phone.screen(), phone.screen().contains(intro));
            phone.tap("closeIcon");
        }
        phone.tap("Learn");
        String screen = phone.screen();
        assertFalse(screen, screen.contains("introPager"));
        assertTrue(screen, screen.contains("\"A word from our team\""));
        // Checks the background of the latest dialog's root view, which is the notification just
        // shown.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.root).getBackground() instanceof LayerDrawable);
        phone.back();
        phone.tap("Learn");
        screen = phone.screen();
        // A second visit shows neither the intro nor the notification, so each is shown only once.
        assertFalse(screen, screen.contains("introPager") || screen.contains("\"A word from our team\""));
    }

    @Test
    public void theReminderPopupsRemindMeSavesTheReminderOnTheServer() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        String token = XeropanApplication_.getInstance().getAccessToken();
        // Marks every notification seen except "scheduled_push_setup", which leaves the reminder
        // as the only one that can still come up.
        TestBackend.changeUser(token, user -> user.getAsJsonArray("notifications").forEach(notification -> notification
                .getAsJsonObject().addProperty("seen", !"scheduled_push_setup".equals(notification.getAsJsonObject()
                        .get("notification_type").getAsString()))));
        // Empties push_info so any reminder found on the server afterwards was saved by this test.
        TestBackend.changeUser(token, user -> user.getAsJsonObject("push").add("push_info", new JsonArray()));
        // The first two Learn and close pairs use up the two intro popups, and the third Learn
        // brings up the reminder.
        for (String target : new String[] {"Learn", "closeIcon", "Learn", "closeIcon", "Learn", "Remind me"}) {
            phone.tap(target);
        }
        assertTrue(phone.screen(), phone.screen().contains("\"Reminder saved\""));
        // Reads the settings back from the server to show the reminder was stored there and not
        // only on screen.
        assertTrue(TestBackend.get("/users/push_notification_settings", token).toString().contains("practice_reminder"));
    }

    @Test
    public void aPushIsShownAsANotificationThatOpensWhatItNames() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // The push is given as key=value pairs, and its "new_lesson" type decides where the
        // notification leads.
        phone.push("id=9101 notification_type=new_lesson subject=A new lesson is out message=Find it in the library.");
        phone.openNotification();
        assertEquals(GameActivity_.class, phone.current().getClass());
        // Opening the notification lands on the game screen with its pager on page 1.
        assertEquals(1, ((GameActivity) phone.current()).getViewPager().getCurrentItem());
    }

    @Test
    public void linksOpenTheirScreenAndKeepTheirCodes() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // The catalogue path opens the catalogue screen.
        phone.openLink("https://www.example.com/app/catalogue");
        assertEquals(LessonCatalogueActivity_.class, phone.current().getClass());
        phone.openLink("https://www.example.com/app/friend/NOBODY42");
        // The friend path stores its last segment as the invitation code in the settings.
        assertEquals("NOBODY42", XeropanApplication_.getInstance().getSettings().getInvitationCode());
        phone.openLink("https://www.example.com/other");
        // A path the app does not know falls back to the game screen.
        assertEquals(GameActivity_.class, phone.current().getClass());
    }
}
