/*
 * Runs the app four times on one phone folder and relies on name-ascending order to keep them in
 * sequence. Test a onboards and saves the folder. Each later test relaunches that folder, and c
 * saves it again before d. Together they check that a returning user lands on the island without
 * the first intro, that the remaining intros come before the notifications, one per visit, and
 * that a later start shows the next notification straight away.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.game.GameActivity_;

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

/** Two starts of the app on one phone: the second start is a returning user. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReturningUserTest {
    private static File folder;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
        folder = Files.createTempDirectory("phone").toFile();
    }

    @Test
    public void a_theFirstStartOnboardsTheUser() throws Exception {
        // Saving is what lets test b's launch find an onboarded user.
        TestBackend.onboardedPhone(folder).save();
    }

    @Test
    public void b_theSecondStartOpensTheIslandWithTheNextIntro() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        String screen = phone.screen();
        assertEquals(GameActivity_.class, phone.current().getClass());
        // The island is shown together with the next intro, and the intro the first start showed
        // is not shown again.
        assertTrue(screen, screen.contains("\"Greetings\"") && screen.contains("\"Willkommen!\""));
        assertFalse(screen, screen.contains("\"Learn with stories\""));
    }

    @Test
    public void c_theIntrosLeftComeFirstAndThenTheNotificationsOneAVisit() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        // Closes at most three intros, one per return to the Learn tab, and stops as soon as no
        // intro pager is left.
        for (int visit = 0; visit < 3 && phone.screen().contains("introPager"); visit++) {
            phone.tap("closeIcon");
            phone.tap("Learn");
        }
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"A word from our team\""));
        // Saved so the next start knows this notification was already shown.
        phone.save();
    }

    @Test
    public void d_theNextStartShowsTheNextNotificationAtOnce() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        // With no intros left, the next notification appears at launch without a visit to the tab.
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"Your friend is here\""));
    }
}
