/*
 * Checks the partner's sign-in through a browser page in three cases: from the first onboarding
 * page, from a link that the partner's platform opens, and when the sign-in is refused or left.
 * Each test builds its own phone with no folder and relaunches nothing, so no test depends on
 * another. The backend is started once for the class. Two helpers reach the sign-in page from the
 * onboarding and fill it in, after checking that the browser page is the current screen.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.dto.UserDTO;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // No folder is given because no later test relaunches this phone.
        Phone phone = new Phone(null);
        phone.launch();
        phone.tap("Sign in with DKT");
        return phone;
    }

    private static void signIn(Phone phone, String username, String password) {
        // Checking for the browser first makes a wrong screen fail here, not inside the backend's
        // sign-in step.
        assertTrue(phone.screen(), phone.screen().startsWith("activity: browser "));
        TestBackend.signInAtThePartner(phone, username, password);
    }

    @Test
    public void aPartnerSignsInOnTheFirstOnboardingPageAndReachesTheirIsland() throws Exception {
        Phone phone = signInPageFromOnboarding();
        signIn(phone, "kata.nagy", "kata2024");

        assertEquals(GameActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("hudText AppCompatTextView \"Island 2 · 0 points · 0 flames\""));
        UserDTO user = XeropanApplication_.getInstance().getSignedInUser();
        assertTrue(user.isDktMember());
        // The e-mail is read from the backend with the app's own access token. This proves the app
        // holds the partner account's token, not merely a flag.
        assertEquals("kata.nagy@dkt.example", TestBackend.get("/profile?scopes=user", user.getAccessToken())
                .getAsJsonObject("user").get("email").getAsString());
    }

    @Test
    public void aPartnerLinkSignsInAndOpensTheAssignmentsLessonOverItsClassAndTheIsland() throws Exception {
        Phone phone = new Phone(null);
        // The app is already running when the link arrives.
        phone.launch();
        // As the partner's platform opens the app (the phone's link command).
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.example.com/app/dkt?class_id=c-eng-9b&lesson_id=1111&dkt_assignment_id=dkt-as-1&id_token=t"))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        // The link carries a class id as well as a lesson and an assignment, so a successful
        // sign-in should build a stack of island, class and lesson.
        signIn(phone, "kata.nagy", "kata2024");

        assertEquals(phone.screen(), LessonDetailsActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("lessonTitle AppCompatTextView \"Hello and goodbye\""));
        assertEquals("as-eng-9b-1", phone.current().getIntent().getStringExtra("assignmentId"));
        // Back walks down the stack that the link built: the class page lies under the lesson, and
        // the island lies under the class.
        phone.back();
        assertEquals(ClassRoomPagerActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"English 9.B\""));
        phone.back();
        assertEquals(GameActivity_.class, phone.current().getClass());
    }

    @Test
    public void aRefusedOrLeftSignInKeepsTheUserOnTheOnboarding() throws Exception {
        Phone phone = signInPageFromOnboarding();
        // The fields are filled directly, not through signIn, so that a wrong password can be
        // tried.
        phone.type("username", "kata.nagy");
        phone.type("password", "wrong");
        phone.tap("Sign in");
        assertTrue(phone.screen(), phone.screen().contains("\"Wrong username or password.\""));

        // Leaving the browser page must return to the splash, with the sign-in still offered and
        // no user stored.
        phone.back();
        assertEquals(SplashActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"Sign in with DKT\""));
        assertNull(XeropanApplication_.getInstance().getSignedInUser());
    }
}
