/*
 * Exercises the library tab on a simulated phone against a shared backend: the weekly lesson
 * cards, the Pro offer on locked lessons, the word learner and its badge, lesson details, the
 * catalogue search, and the error dialog when the backend is off. Most tests begin on an onboarded
 * phone, while the Pro offer test signs in the seed's free partner account through partnerPhone().
 * Lessons are played with TestBackend.playGapLesson, which answers gap tests in order, and the
 * word learner tests depend on the words that this play leaves on the server.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity_;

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

    /**
     * Runs once before any test, so each phone below reaches a running backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void theLibraryShowsTheWeeklyLessonsAsCardsAndACardOpensItsLesson() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        String screen = phone.screen();
        // Both weekly lessons appear as cards, matched by their card's name view.
        assertTrue(screen, screen.contains("lessonName AppCompatTextView \"Hello and goodbye\"")
                && screen.contains("lessonName AppCompatTextView \"Introducing yourself\""));
        phone.tap("Hello and goodbye");
        assertEquals(ContentActivity_.class, phone.current().getClass());
    }

    @Test
    public void aFreeUsersLockedLessonCardOpensTheProOfferNotTheLessonAndTheOfferLeadsToTheShop() throws Exception {
        // The partner's account starts on island 2, whose pro lessons the weekly lessons hold.
        Phone phone = partnerPhone();
        phone.tap("Library");
        // The name and the lock icon are matched as adjacent lines of the dump, so the Pro lock
        // must belong to this very card.
        assertTrue(phone.screen(), phone.screen().contains("lessonName AppCompatTextView \"Possessives\"\n"
                + "                                  lockIcon AppCompatTextView \"Pro\""));
        phone.tap("Possessives");
        String screen = phone.screen();
        // The locked card keeps the game screen and opens the offer dialog over it instead of the
        // lesson.
        assertEquals(GameActivity_.class, phone.current().getClass());
        assertTrue(screen, screen.contains("uxDialogRoot") && screen.contains("\"A Pro grammar lesson\""));
        phone.tap("See all offers");
        screen = phone.screen();
        // The offer's button closes the dialog and shows the shop with its yearly product.
        assertTrue(screen, !screen.contains("uxDialogRoot") && screen.contains("shopContainer FrameLayout")
                && screen.contains("buttonTitle AppCompatTextView \"12 months\""));
    }

    @Test
    public void aLessonPlayedFromALibraryCardReturnsToTheCardsAndItsCardShowsTheResult() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        TestBackend.playGapLesson(phone, "Introducing yourself", "name", "am", "are");
        String screen = phone.screen();
        // The completed icon sits right after the card's name, so the played card shows its
        // result, and no error came up on the way back.
        assertTrue(screen, !screen.contains("errorTitle") && screen.contains("lessonName AppCompatTextView \"Introducing yourself\"\n"
                + "                                  completedIcon"));
    }

    @Test
    public void aFreeUsersLockedLessonOfTheCatalogueOpensTheProOffer() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        phone.tap("Full catalogue");
        phone.tap("Possessives");
        // In the catalogue the locked lesson likewise stays on the catalogue screen and opens the
        // offer dialog.
        assertEquals(LessonCatalogueActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("uxDialogRoot") && phone.screen().contains("\"A Pro grammar lesson\""));
    }

    @Test
    public void afterAPracticeEachWordLearnerTabListsItsWords() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        TestBackend.playGapLesson(phone, "Hello and goodbye", "am", "Goodbye", "meet");
        phone.tap("Word learner");
        phone.tap("Practise my passive words");
        // Three passive words are practised by gap answers, and the result moves some of them
        // between the groups.
        for (String answer : new String[] {"Hello", "hello", "goodbye"}) {
            phone.tap("gap1");
            phone.tap(answer);
            phone.tap("Check");
            phone.tap("Next");
        }
        phone.tap("Done");
        String screen = phone.screen();
        // After the practice "goodbye" is still passive and "hello" is no longer listed there.
        assertTrue(screen, screen.contains("expressionText AppCompatTextView \"goodbye\"") && !screen.contains("\"hello\""));
        phone.tap("Active");
        screen = phone.screen();
        // The Active tab now lists "hello" and not "goodbye".
        assertTrue(screen, screen.contains("expressionText AppCompatTextView \"hello\"") && !screen.contains("\"goodbye\""));
    }

    @Test
    public void theWordLearnersBadgeCountsTheNewWordsUntilTheWordLearnerListsThem() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        TestBackend.playGapLesson(phone, "Hello and goodbye", "am", "Goodbye", "meet");
        phone.tap("Learn");
        phone.tap("Library");
        // Leaving to Learn and coming back reloads the library, whose badge counts the 3 new words
        // of the played lesson.
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"Word learner\"\n"
                + "                              badge AppCompatTextView \"3\""));
        phone.tap("Word learner");
        // Opening the word learner resets the server's badge count to 0.
        assertEquals(0, TestBackend.get("/thematics/level/1", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("badge_info").get("count").getAsInt());
    }

    /** The seed's partner account (free, on island 2) signed in from the first onboarding page. */
    static Phone partnerPhone() throws Exception {
        // The notifications that earlier tests left waiting for the account don't come up over its screens.
        TestBackend.change(state -> state.getAsJsonArray("users").forEach(user -> {
            // Only the account with this idp_sub is changed, and all its notifications are marked
            // seen.
            if (user.getAsJsonObject().has("idp_sub") && user.getAsJsonObject().get("idp_sub").getAsString().equals("dkt-1001")) {
                user.getAsJsonObject().getAsJsonArray("notifications").forEach(item -> item.getAsJsonObject().addProperty("seen", true));
            }
        }));
        Phone phone = new Phone(null);
        phone.launch();
        // Signs in through the partner's sign-in page instead of onboarding.
        phone.tap("Sign in with DKT");
        TestBackend.signInAtThePartner(phone, "kata.nagy", "kata2024");
        // An intro popup may still come up, and it is closed so the caller starts on the map.
        if (phone.screen().contains("introPager")) {
            phone.tap("closeIcon");
        }
        return phone;
    }

    @Test
    public void theWordLearnerListsTheWordsOfAPlayedLessonByGroupAndPractisesThem() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        TestBackend.playGapLesson(phone, "Hello and goodbye", "am", "Goodbye", "meet");
        phone.tap("Word learner");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("expressionText AppCompatTextView \"hello\"")
                && screen.contains("expressionText AppCompatTextView \"nice to meet you\""));
        // The tab counters show 3 passive and 0 active words right after the lesson.
        assertTrue(screen, screen.contains("\"Passive\"\n                        tabCounter AppCompatTextView \"3\"")
                && screen.contains("\"Active\"\n                        tabCounter AppCompatTextView \"0\""));
        phone.tap("Practise my passive words");
        assertEquals(ContentActivity_.class, phone.current().getClass());
        // The practice opens the lesson player with a gap sentence built from one of the passive
        // words.
        assertTrue(phone.screen(), phone.screen().contains("webView XWebView \"_____, I am Anna.\""));
    }

    @Test
    public void theCatalogueFindsALessonByAWordOfItsNameAndOpensIt() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        phone.tap("Full catalogue");
        // Searching in capitals still finds "Counting to ten", so the search ignores case, and
        // other lessons drop out of the list.
        phone.type("searchField", "COUNTING");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"Counting to ten\"") && !screen.contains("\"Hello and goodbye\""));
        phone.tap("Counting to ten");
        assertEquals(ContentActivity_.class, phone.current().getClass());
    }

    @Test
    public void lessonDetailsShowTheLessonAndStartIt() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        phone.tap("Details");
        assertEquals(LessonDetailsActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("lessonTitle AppCompatTextView \"Hello and goodbye\""));
        phone.tap("Start lesson");
        assertEquals(ContentActivity_.class, phone.current().getClass());
    }

    @Test
    public void withTheBackendDownTheErrorDialogSendsABugReportAndItsRetryLoadsTheLibraryOnceTheBackendIsBack()
            throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // Turns the backend off for this phone; the finally block turns it back on even if an
        // assertion fails, since the backend is shared with later tests.
        phone.backend(false);
        try {
            phone.tap("Library");
            assertTrue(phone.screen(), phone.screen().contains("errorTitle AppCompatTextView \"Error\""));
            phone.tap("Report the error");
            String screen = phone.screen();
            // (?s) lets .* span lines; the pattern checks the send intent, the address, the
            // subject, the connection error in the body and a non-empty screenshot attachment.
            assertTrue(screen, screen.matches("(?s).*handed on to the mail app .*: android.intent.action.SEND, "
                    + "to bugs@example.com, subject \"Bug report\", .*Error: java.net.ConnectException.*, "
                    + "attachment content://com.application.xeropan.fileprovider/pictures/tmp/screenshot.jpg "
                    + "\\([1-9][0-9]* bytes\\).*"));
        } finally {
            phone.backend(true);
        }
        // With the backend back, Retry loads the library without the error.
        phone.tap("Retry");
        String screen = phone.screen();
        assertTrue(screen, !screen.contains("errorTitle") && screen.contains("\"Hello and goodbye\""));
    }
}
