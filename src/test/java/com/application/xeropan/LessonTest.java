/*
 * Plays lessons on a simulated phone against a backend shared by the class, checking the lesson
 * pages, the result page, and then the points, stars, level and active words that the server holds
 * afterwards. Most tests start from an onboarded phone, while the placement, timer and sample
 * tests start from a fresh Phone(null) and tap through onboarding themselves. user() fetches the
 * profile again on each call, so every assertion sees the state after the last tap. countToTen is
 * shared by three tests and always ends on the result page.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.LessonDTO;
import com.google.gson.JsonObject;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Lessons on the phone's stand-in: a thematic's lessons, the lesson player and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest {

    /**
     * Runs once before any test, so each phone below reaches a running backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    /**
     * Asks the server for the signed-in user's profile with the current access token, and so reads
     * what the app actually sent rather than the app's cached copy.
     */
    private static JsonObject user() throws Exception {
        return TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user");
    }

    /** Answers the two typed tests of "Counting to ten", "3" and six, up to its result. */
    private static void countToTen(Phone phone, String six) {
        // For each answer, Next leaves the page before it, the text is typed and submitted with
        // OK, and Check grades it.
        for (String answer : new String[] {"3", six}) {
            phone.tap("Next");
            phone.type("editText", answer);
            phone.tap("OK");
            phone.tap("Check");
        }
        // The last Next moves from the second test's feedback to the result page.
        phone.tap("Next");
    }

    @Test
    public void aLessonShowsItsContentAndTestsAndItsResultChangesTheServerStateAndTheHud() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Greetings");
        phone.tap("Hello and goodbye");
        assertTrue(phone.screen(), phone.screen().contains("Hello! means hi. Goodbye! means bye."));

        phone.tap("Next");
        phone.tap("gap1");
        phone.tap("am");
        phone.tap("Check");
        // The chosen word stays in the gap and the correction view appears, which is how a wrong
        // answer is shown.
        assertTrue(phone.screen(), phone.screen().contains("gap1 web \"am\"") && phone.screen().contains("testCorrectionView"));

        phone.tap("Next");
        phone.tap("gap1");
        phone.tap("Hello");
        phone.tap("Check");
        // No correction view after Check means this answer was graded right.
        assertFalse(phone.screen(), phone.screen().contains("testCorrectionView"));

        phone.tap("Next");
        phone.tap("gap1");
        phone.tap("meet");
        phone.tap("Check");
        phone.tap("Next");
        String result = phone.screen();
        // One wrong and two right answers give 2 of 3 tests right, 2 stars and +20 points.
        assertTrue(result, result.contains("\"2 of 3 stars: 2 of 3 tests right\"") && result.contains("\"+20 points\""));

        phone.tap("Done");
        assertEquals(LessonListActivity_.class, phone.current().getClass());
        // After Done the server holds the result: 20 points and 2 stars.
        assertEquals(20, user().get("points").getAsInt());
        assertEquals(2, user().get("stars").getAsInt());
        phone.back();
        // Going back to the map shows the new points in the HUD.
        assertTrue(phone.screen(), phone.screen().contains("\"Island 1 · 20 points · 0 flames\""));
    }

    @Test
    public void aLessonOfALaterIslandPlaysItsPageAndTests() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // The family thematic only appears once island 2 is open.
        TestBackend.openIslandTwo(phone);
        phone.tap("My family");
        phone.tap("Parents and children");
        assertTrue(phone.screen(), phone.screen().contains("My mother and my father are my parents."));
        phone.tap("Next");
        phone.tap("gap1");
        phone.tap("parents");
        phone.tap("Check");
        phone.tap("Next");
        phone.type("editText", "grandpa");
        phone.tap("OK");
        phone.tap("Check");
        phone.tap("Next");
        // The second, typed answer is graded wrong, which gives 1 of 2 tests and 1 star.
        assertTrue(phone.screen(), phone.screen().contains("\"1 of 3 stars: 1 of 2 tests right\""));
    }

    @Test
    public void typedAnswersCountByTheirTestsRulesAndARepeatedLessonAddsOnlyTheStarsAboveItsBest() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Numbers");
        // The lesson is played twice, with "Six" and then with "six", to show how the typed test
        // treats the capital letter.
        for (String exactAnswer : new String[] {"Six", "six"}) {
            phone.tap("Counting to ten");
            countToTen(phone, exactAnswer);
            phone.tap("Done");
        }
        // After both plays the server holds 30 points but only 3 stars, because the second play
        // adds only the stars above the lesson's best and does not add a full second set.
        assertEquals(30, user().get("points").getAsInt());
        assertEquals(3, user().get("stars").getAsInt());
    }

    @Test
    public void thePlacementTestPlaysAsALessonAndItsRecommendedLevelLeadsToItsIsland() throws Exception {
        // A fresh phone with no account, so the placement test is reached through onboarding.
        Phone phone = new Phone(null);
        phone.launch();
        // Taps through consent, language and goal, picks the short test, and answers its first two
        // gap tests.
        for (String target : new String[] {"Start", "I accept the terms of use.", "I accept the privacy policy.", "Next",
                "English", "Career", "Take a short test", "Start the test", "gap1", "am", "Check", "Next",
                "gap1", "reads", "Check", "Next"}) {
            phone.tap(target);
        }
        phone.type("editText", "is");
        phone.tap("OK");
        phone.tap("Check");
        phone.tap("Next");
        assertTrue(phone.screen(), phone.screen().contains("\"2 of 3 stars: 2 of 3 tests right\""));

        phone.tap("Done");
        // Done returns to the splash screen, which shows the recommended level.
        assertEquals(SplashActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("\"We recommend this level\""));

        for (String target : new String[] {"Next", "Not now", "No thanks, continue without Pro", "Next", "Next", "Next", "closeIcon"}) {
            phone.tap(target);
        }
        // A recommended user_level of 4 leads to island 5, just as the onboarding test's level 0
        // leads to island 1.
        assertTrue(phone.screen(), phone.screen().contains("\"Island 5 · 0 points · 0 flames\""));
        assertEquals(4, user().get("user_level").getAsInt());
    }

    @Test
    public void thePracticeLinkPlaysThePlayedLessonsWordsAndMakesTheRightOnesActive() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Numbers");
        phone.tap("Counting to ten");
        countToTen(phone, "six");
        phone.tap("Done");

        // The practice link is opened after one played lesson, so its words come from "Counting to
        // ten".
        phone.openLink("https://www.example.com/app/practice");
        assertTrue(phone.screen(), phone.screen().contains("lessonTitle AppCompatTextView \"Practice\""));
        // "three" is the right answer and "hello" the wrong one, which gives the 1 of 2 result
        // below.
        for (String answer : new String[] {"three", "hello"}) {
            phone.tap("gap1");
            phone.tap(answer);
            phone.tap("Check");
            phone.tap("Next");
        }
        assertTrue(phone.screen(), phone.screen().contains("\"1 of 3 stars: 1 of 2 tests right\""));
        JsonObject words = TestBackend.get("/expressions?expression_group=active", XeropanApplication_.getInstance().getAccessToken());
        // Only the word answered right becomes active.
        assertEquals(1, words.getAsJsonArray("expressions").size());
        assertEquals("three", words.getAsJsonArray("expressions").get(0).getAsJsonObject().get("expression").getAsString());
    }

    @Test
    public void aLessonRowOpensItsDetailsAndTheListReloadsOnReturnAfterAResultForALessonItLacks() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Greetings");
        // A result for a lesson that the list lacks leaves the list to reload when it shows again.
        LessonListActivity list = (LessonListActivity) phone.current();
        // Sends a result for lesson 1121, which the Greetings list does not hold, straight to the
        // list; that marks the list to reload when it shows again.
        list.onActivityResult(LessonListActivity.RESOLVE_LESSON, Activity.RESULT_OK, new Intent().putExtra("id", 1121).putExtra("result", 3));
        // Changes lesson 1111's best result on the server only, so the list can show 3 only if it
        // really reloads.
        TestBackend.changeUser(XeropanApplication_.getInstance().getAccessToken(),
                user -> user.getAsJsonObject("lesson_results").addProperty("1111", 3));
        phone.tap("Details");
        assertEquals(LessonDetailsActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("lessonTitle AppCompatTextView \"Hello and goodbye\""));
        phone.back();
        LessonRecyclerAdapter lessons = (LessonRecyclerAdapter) ((RecyclerView) list.findViewById(R.id.lessonsRecyclerView)).getAdapter();
        // After returning from the details, the adapter's row for 1111 holds the server's 3, which
        // proves the list was reloaded on return.
        assertEquals(3, ((LessonDTO) lessons.getItem(lessons.getPositionForLesson(1111))).getBestResult());
    }

    @Test
    public void aFreeLearnerUnderTheTimeLimitStartsLessonsUntilTheTimeIsUsedUpAndThenReachesTheTimerShop() throws Exception {
        Phone phone = new Phone(null);
        phone.launch();
        for (String target : new String[] {"Start", "I accept the terms of use.", "I accept the privacy policy.", "Next",
                "German", "Career", "Start from the basics", "Not now", "No thanks, continue without Pro",
                "Next", "Next", "Next", "closeIcon", "Greetings"}) {
            phone.tap(target);
        }
        // A free German learner starts with 15 minutes on the lesson timer.
        assertTrue(phone.screen(), phone.screen().contains("remainingTimeUntilBlock AppCompatTextView \"15:00\""));
        phone.tap("Guten Tag");
        assertEquals(ContentActivity_.class, phone.current().getClass());
        // Opening a lesson starts the timer session.
        assertTrue(XeropanApplication_.getInstance().getSettings().getLessonTimerSessionStarted());
        assertTrue(phone.screen(), phone.screen().contains("Guten Morgen! Guten Tag!"));
        phone.tap("Next");
        phone.tap("gap1");
        phone.tap("Tag");
        phone.tap("Check");
        phone.tap("Next");
        phone.type("editText", "Wiedersehen");
        phone.tap("OK");
        phone.tap("Check");
        phone.tap("Next");
        // Two right answers out of two give all 3 stars.
        assertTrue(phone.screen(), phone.screen().contains("\"3 of 3 stars: 2 of 2 tests right\""));
        phone.tap("Done");

        // sixteen minutes later
        XeropanApplication_.getInstance().getSharedPreferences("lesson_timer", Context.MODE_PRIVATE).edit()
                .putLong("session_started_at", System.currentTimeMillis() - 16 * 60 * 1000L).commit();
        // The session start was moved 16 minutes back, past the 15-minute limit, so this lesson
        // must be blocked.
        phone.tap("Wie heißt du?");
        String blocked = phone.screen();
        // Only the start of the countdown is matched, because its last digits depend on the clock
        // at the time of the run.
        assertTrue(blocked, phone.current() instanceof LessonListActivity_ && blocked.contains("\"Your free time is up\"")
                && blocked.contains("\"Lessons unlock in 23:4"));

        phone.tap("dialogCloseButton");
        // Tapping the timer text leads to the shop's products view.
        phone.tap("remainingTimeUntilBlock");
        assertTrue(phone.screen(), phone.screen().contains("productsView ShopProductionsView"));
    }

    @Test
    public void aSampleLessonThatAnotherAppOpensByItsActionPlaysAndIsEvaluatedWithoutAnAccount() throws Exception {
        Phone phone = new Phone(null);
        phone.launch();
        // Another app's intent is given as its action followed by key=value extras naming the
        // sample lesson and its language.
        phone.startIntent("com.application.xeropan.VIEW_SAMPLE_TEST sample_test_id=1121 sample_test_language_code=en");
        assertEquals(ContentActivity_.class, phone.current().getClass());
        // The sample is "Counting to ten", so the shared helper answers it.
        countToTen(phone, "six");
        // no account signs the evaluation: only the sample lesson service takes it
        assertTrue(phone.screen(), phone.screen().contains("\"3 of 3 stars: 2 of 2 tests right\""));
    }
}
