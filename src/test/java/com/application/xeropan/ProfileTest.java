/*
 * Checks the profile tab of a freshly onboarded user against the backend's record of that user.
 * Before each test a new onboarded phone is opened on the Profile tab, so the tests share no phone
 * state. serverUser reads the user object with the access token the app currently holds, which
 * lets the assertions compare what the screen shows with what the server saved. Other tests change
 * server data first through TestBackend helpers and then check that the tab reflects it.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.fragments.ProfileFragment;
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

/** The profile tab of a new user: my progress, the name, the photo and the offers to sign in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Replaced before every test by openProfile.
     */
    private Phone phone;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Before
    public void openProfile() throws Exception {
        phone = TestBackend.onboardedPhone();
        phone.tap("Profile");
    }

    private JsonObject serverUser() throws Exception {
        // Uses the token the app holds at the moment of the call, so it reads the user that is
        // currently signed in.
        return TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user");
    }

    @Test
    public void myProgressShowsTheServersStateAndABlankNameIsRefusedBeforeANameIsSaved() throws Exception {
        String screen = phone.screen();
        assertTrue(screen, screen.contains("profileName AppCompatTextView \"Add your name\""));
        // The score shown must equal the server's points for this user.
        assertTrue(screen, screen.contains("scoreValue AppCompatTextView \"" + serverUser().get("points").getAsInt() + "\""));
        assertTrue(screen, screen.contains("skillLevelsContainer"));

        phone.tap("changeNameButton");
        // A name of only spaces is refused. The dialog stays open with its title, and the server
        // keeps an empty name.
        phone.type("textInput", "   ");
        phone.tap("okButton");
        assertTrue(phone.screen(), phone.screen().contains("title AppCompatTextView \"Your name\""));
        assertEquals("", serverUser().get("name").getAsString());

        phone.type("textInput", "Anna Smith");
        phone.tap("okButton");
        // Only a real name reaches the server, and the dialog then closes and the header shows it.
        assertEquals("Anna Smith", serverUser().get("name").getAsString());
        screen = phone.screen();
        assertFalse(screen, screen.contains("\"Your name\""));
        assertTrue(screen, screen.contains("profileName AppCompatTextView \"Anna Smith\""));
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedToASquareUploadedAndShown() throws Exception {
        phone.tap("changePhotoButton");
        // Choosing Gallery both uploads the picture and sets it on the profile image.
        phone.tap("Gallery");

        assertTrue(serverUser().get("profile_image_url").getAsString().contains("/image"));
        Drawable photo = ((ImageView) phone.current().findViewById(R.id.profileImage)).getDrawable();
        // Equal intrinsic sides show that the picture was cropped square. A non-gradient drawable
        // shows that a picture replaced the plain shape drawable.
        assertEquals(photo.getIntrinsicWidth(), photo.getIntrinsicHeight());
        assertFalse(photo instanceof android.graphics.drawable.GradientDrawable);
    }

    @Test
    public void theLoginOffersEndAsTheirCodeSaysWithTheUnavailableProviders() throws Exception {
        phone.tap("Learn");
        assertTrue(phone.screen(), phone.screen().contains("description AppCompatTextView \"Sign in to keep your progress safe\""));
        phone.tap("Sign in with Facebook");
        // Signing in with this provider fails here, and the failure reason is shown. After Cancel,
        // shouldDisplayAuth is still true, so the offer to sign in remains.
        assertTrue(phone.screen(), phone.screen().contains("reasonText AppCompatTextView \"Login failed. Please try again.\""));
        phone.tap("Cancel");
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().shouldDisplayAuth());

        phone.tap("Profile");
        phone.tap("Notifications");
        assertTrue(phone.screen(), phone.screen().contains("notificationsLoginContainer"));
        phone.tap("closeButton");
        // Closing must remove the notifications login from the child fragments of every
        // ProfileFragment. The loop finds the profile page among the activity's fragments.
        for (Fragment page : ((FragmentActivity) phone.current()).getSupportFragmentManager().getFragments()) {
            if (page instanceof ProfileFragment) {
                assertNull(page.getChildFragmentManager().findFragmentByTag(ProfileFragment.NOTIFICATIONS_LOGIN_TAG));
            }
        }
    }

    @Test
    public void myProgressShowsTheSkillLevelsAndTheChartOfThePlayedLessons() throws Exception {
        phone.tap("Learn");
        phone.tap("Greetings");
        // Plays one gap lesson, so the counts and chart below come from a single played lesson.
        TestBackend.playGapLesson(phone, "Hello and goodbye", "am", "Goodbye", "meet");
        phone.back();
        phone.tap("Profile");
        assertTrue(phone.screen(), phone.screen().contains("passiveExpressionsValue AppCompatTextView \"3\""));
        phone.tap("My progress by skill");
        // the lesson's skill in the seed is vocabulary: 10 points a star of its 3 stars, of 4 such lessons
        assertTrue(phone.screen(), phone.screen().contains("skillValue AppCompatTextView \"30 / 120\""));
        phone.tap("barsContainer");
        // The chart's bar shows the same 30 points as the skill row.
        assertTrue(phone.screen(), phone.screen().contains("barValue AppCompatTextView \"30\""));
    }

    @Test
    public void theNotificationsSectionListsTheNotificationsThatTheBackendHolds() throws Exception {
        // Edits the server's user before the notifications are opened, so the list can only come
        // from the backend. The item is unseen, so a new marker is expected.
        TestBackend.changeUser(XeropanApplication_.getInstance().getAccessToken(), user -> {
            JsonObject follow = new JsonObject();
            follow.addProperty("id", 99001);
            follow.addProperty("notification_type", "friend_started_follow");
            follow.addProperty("subject", "Emma Walsh follows you");
            follow.addProperty("seen", false);
            user.getAsJsonArray("notifications").add(follow);
        });
        phone.tap("Notifications");
        phone.tap("closeButton");
        // The expected text includes the dump's indentation, so the marker and the title must both
        // be nested at these depths inside the list.
        assertTrue(phone.screen(), phone.screen().contains("notificationsList LinearLayout\n"
                + "                                newMarker View\n"
                + "                                  notificationTitle AppCompatTextView \"Emma Walsh follows you\""));
    }

    @Test
    public void theButtonsOfMyProgressesSignInPanelCanBeTapped() throws Exception {
        phone.tap("uxDktLoginButton");
        assertTrue(phone.screen(), phone.screen().contains("\"Another account is signed in\""));
    }
}
