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

/** The library tab, the word learner, lesson details and the catalogue, and their errors. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void theLibraryShowsTheWeeklyLessonsAsCardsAndACardOpensItsLesson() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("lessonName AppCompatTextView \"Hello and goodbye\"")
                && screen.contains("lessonName AppCompatTextView \"Introducing yourself\""));
        phone.tap("Hello and goodbye");
        assertEquals(ContentActivity_.class, phone.current().getClass());
    }

    @Test
    public void withTheBackendDownTheErrorDialogSendsABugReportAndItsRetryLoadsTheLibraryOnceTheBackendIsBack()
            throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.backend(false);
        try {
            phone.tap("Library");
            assertTrue(phone.screen(), phone.screen().contains("errorTitle AppCompatTextView \"Error\""));
            phone.tap("Error report");
            String screen = phone.screen();
            assertTrue(screen, screen.matches("(?s).*handed on to the mail app .*: android.intent.action.SEND, "
                    + "to bugs@example.com, subject \"Bug report\", .*Error: java.net.ConnectException.*, "
                    + "attachment content://com.application.xeropan.fileprovider/pictures/tmp/screenshot.jpg "
                    + "\\([1-9][0-9]* bytes\\).*"));
        } finally {
            phone.backend(true);
        }
        phone.tap("Retry");
        String screen = phone.screen();
        assertTrue(screen, !screen.contains("errorTitle") && screen.contains("\"Hello and goodbye\""));
    }
}
