/*
 * Drives a phone through the partner's sign-in on a device that already holds another account, and
 * through the process restart that follows. The static folders keep one phone's state between
 * tests, and the name-ascending order makes each letter-prefixed test continue from the folder an
 * earlier one left: a and b share folder, c to e share offboarded, and f and g share island. Test
 * h uses its own folder. The backend is started once before any test, and
 * switchToThePartnerAccount is also used by the settings tests.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.application.xeropan.android.XeropanApplication_;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** A partner's link on a phone that learns with another account: the switch, then its restart. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartnerSwitchTest {
    /**
     * Phone whose link switches it to the partner account in test a and which test b relaunches.
     */
    private static File folder;
    /**
     * Phone whose partner sign-in in test c is blocked at the later starts in d and e.
     */
    private static File offboarded;
    /**
     * Phone whose island offer leads to the switch in test f and which test g relaunches.
     */
    private static File island;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started before the folders are made so that every test finds the backend running. Each
        // createTempDirectory call returns a new directory, so the three phones stay apart despite
        // the shared prefix.
        TestBackend.ensureRunning();
        folder = Files.createTempDirectory("phone").toFile();
        offboarded = Files.createTempDirectory("phone").toFile();
        island = Files.createTempDirectory("phone").toFile();
    }

    @Test
    public void a_theSignedInUserChoosesTheirPartnerAccountAndTheAppRestarts() throws Exception {
        // The onboarded phone already has a user signed in, so the partner's link meets an
        // occupied device.
        Phone phone = TestBackend.onboardedPhone(folder);
        // Kept before the link so the last assertion can show that the signed-in id changed.
        int deviceAccount = XeropanApplication_.getInstance().getSignedInUser().getId();
        // The link is sent as an outside VIEW intent in the browsable category. Because it is
        // started from the application context rather than from an activity, Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.example.com/app/dkt?lesson_id=1121&dkt_assignment_id=dkt-as-2&id_token=t"))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Lets the link's activity and the partner's sign-in page open before the credentials are
        // typed.
        phone.settle();
        TestBackend.signInAtThePartner(phone, "kata.nagy", "kata2024");

        // The screen dump is passed as the message, so a failure shows the whole screen.
        assertTrue(phone.screen(), phone.screen().contains("\"Another account is signed in\""));
        phone.tap("Switch to my DKT account");
        assertTrue(phone.screen(), phone.screen().contains("\"Good to know\""));
        phone.tap("Next");
        // Confirming the switch must end the process. A new start on the same folder must then
        // succeed with a user id that differs from the one kept before the link.
        assertTrue(phone.ended());
        assertTrue(Phone.startsAgain(folder));
        assertTrue(deviceAccount != XeropanApplication_.getInstance().getSignedInUser().getId());
    }

    @Test
    public void b_theRestartOpensTheAssignmentsLessonAsThePartnerAccount() throws Exception {
        // Relaunches the folder that test a left, so this test passes only after a.
        Phone phone = new Phone(folder);
        phone.launch();
        phone.settle();

        assertEquals(phone.screen(), LessonDetailsActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("lessonTitle AppCompatTextView \"Counting to ten\""));
        // The extra holds the app's own assignment id, not the partner's assignment id carried in
        // the link.
        assertEquals("as-eng-9b-2", phone.current().getIntent().getStringExtra("assignmentId"));
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().isDktMember());
    }

    @Test
    public void c_aPartnerWhoseSchoolLeftSignsIn() throws Exception {
        // No user is signed in on this folder yet, so the onboarding offers the partner's sign-in.
        Phone phone = new Phone(offboarded);
        phone.launch();
        phone.tap("Sign in with DKT");
        TestBackend.signInAtThePartner(phone, "bence.toth", "bence2024");
        // The first start shows the welcome intro: one intro a start, the notifications after it.
        assertTrue(phone.screen(), phone.screen().contains("\"Learn with stories\""));
        // Saved so that test d launches the same installation with this intro already shown.
        phone.save();
    }

    @Test
    public void d_theNextStartBlocksTheIsland() throws Exception {
        Phone phone = new Phone(offboarded);
        phone.launch();
        // The intros not yet shown come first, one a visit; the notifications come after them.
        for (int visit = 0; visit < 3 && phone.screen().contains("introPager"); visit++) {
            phone.tap("closeIcon");
            phone.tap("Learn");
        }
        assertTrue(phone.screen(), phone.screen().contains("popupTitle AppCompatTextView \"Your DKT access has ended\""));
        phone.save();
    }

    @Test
    public void e_theStartAfterBlocksItAgainAndItsLogOutEndsTheProcess() throws Exception {
        Phone phone = new Phone(offboarded);
        phone.launch();
        // The block appears at once on the start after, so it is shown at every start and not just
        // once.
        assertTrue(phone.screen(), phone.screen().contains("popupTitle AppCompatTextView \"Your DKT access has ended\""));
        phone.tap("Log out");
        assertTrue(phone.ended());
        assertTrue(Phone.startsAgain(offboarded));
        // After the log-out restart the application holds no user.
        assertTrue(XeropanApplication_.getInstance().getSignedInUser() == null);
    }

    /** Accepts the popup of the partner's sign-in and signs in as the seed's partner account. */
    static void switchToThePartnerAccount(Phone phone) {
        // The switch tap leads to the partner's sign-in page, and Next dismisses the notice that
        // follows. Callers then expect the process to end.
        phone.tap("Switch to my DKT account");
        TestBackend.signInAtThePartner(phone, "kata.nagy", "kata2024");
        phone.tap("Next");
    }

    @Test
    public void f_theIslandsRecommendationSignsInWithThePartnerAfterALeftSignIn() throws Exception {
        Phone phone = TestBackend.onboardedPhone(island);
        phone.tap("Sign in with DKT");
        // Here the switch opens the browser page. Going back without signing in is the left
        // sign-in that the test name refers to.
        phone.tap("Switch to my DKT account");
        assertTrue(phone.screen(), phone.screen().startsWith("activity: browser "));
        phone.back();
        // After the left attempt the sign-in button is still offered, but without its pulse image.
        assertTrue(phone.screen(), !phone.screen().contains("pulseImage") && phone.screen().contains("\"Sign in with DKT\""));
        phone.tap("Sign in with DKT");
        // The second attempt is completed, and it ends the process like the link's switch.
        switchToThePartnerAccount(phone);
        assertTrue(phone.ended());
        assertTrue(Phone.startsAgain(island));
    }

    @Test
    public void g_theRestartShowsThePartnersIsland() throws Exception {
        Phone phone = new Phone(island);
        phone.launch();
        // The restarted island shows the partner account's progress.
        assertTrue(phone.screen(), phone.screen().contains("hudText AppCompatTextView \"Island 2 · 0 points · 0 flames\""));
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().isDktMember());
    }

    @Test
    public void h_theProfilesNotificationsSignInWithThePartner() throws Exception {
        // A fresh folder keeps this test apart from the ordered sequences above.
        File profile = Files.createTempDirectory("phone").toFile();
        Phone phone = TestBackend.onboardedPhone(profile);
        phone.tap("Profile");
        phone.tap("Notifications");
        phone.tap("Sign in with DKT");
        switchToThePartnerAccount(phone);
        assertTrue(phone.ended());
        assertTrue(Phone.startsAgain(profile));
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().isDktMember());
    }
}
