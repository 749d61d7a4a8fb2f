package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.activity.ClassRoomSettingsActivity_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowClassroomJoinDialogEvent;
import com.application.xeropan.game.GameActivity_;
import com.google.gson.JsonObject;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Joining a class, its onboarding and the class screen, against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassroomTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    private static JsonObject student() throws Exception {
        com.application.xeropan.android.XeropanApplication app = XeropanApplication_.getInstance();
        return TestBackend.get("/integration/client/students/" + app.getSignedInUser().getId() + "/me", app.getAccessToken());
    }

    /** A new user's phone that followed a link to ENG9B through the onboarding to the class. */
    private static Phone phoneInTheClass() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        ServiceBus.triggerEvent(new ShowClassroomJoinDialogEvent("ENG9B"));
        phone.settle();
        phone.tap("Join");
        phone.type("outlinedInputEditText", "Kim");
        phone.tap("continueButton");
        phone.tap("Music");
        phone.tap("saveInterestsButton");
        return phone;
    }

    /** A classroom link's popup, the name chooser, the interests and then the class screen. */
    @Test
    public void aClassLinkJoinsTheClassThroughTheOnboardingAndOpensTheClass() throws Exception {
        Phone phone = phoneInTheClass();

        String screen = phone.screen();
        assertEquals(ClassRoomPagerActivity_.class, phone.current().getClass());
        assertTrue(screen, screen.contains("title AppCompatTextView \"English 9.B\""));
        JsonObject student = student();
        assertEquals("Kim", student.get("name").getAsString());
        assertEquals("[\"Music\"]", student.get("interests").toString());
        assertTrue(XeropanApplication_.getInstance().getSettings().isClassroomInterestChooserShown());
    }

    /** The class screen lists the open and the closed assignments, opens one, ranks the class. */
    @Test
    public void theClassScreenShowsTheAssignmentsAndTheLeaderboard() throws Exception {
        Phone phone = phoneInTheClass();
        assertTrue(phone.screen(), phone.screen().contains("\"Hello and goodbye · due 2035-06-30\""));
        phone.tap("Closed assignments");
        assertTrue(phone.screen(), phone.screen().contains("\"Introducing yourself · due 2024-10-01\""));
        phone.tap("Open assignments");
        phone.tap("Hello and goodbye · due 2035-06-30");
        assertEquals("as-eng-9b-1", phone.current().getIntent().getStringExtra("assignmentId"));
        assertEquals("ENG9B", phone.current().getIntent().getStringExtra("classRoomCode"));
        phone.back();
        phone.tap("Leaderboard");
        assertTrue(phone.screen(), phone.screen().contains(". Kim · 0 points\""));
    }

    /** The class menu opens the class settings; a change is saved on the server and shown again. */
    @Test
    public void aClassSettingChangedFromTheMenuIsSavedAndShownAgain() throws Exception {
        Phone phone = phoneInTheClass();
        phone.tap("settingsIcon");
        phone.tap("Notifications");
        assertEquals(ClassRoomSettingsActivity_.class, phone.current().getClass());
        phone.tap("newAssignmentsReminder");
        String settings = "/integration/client/students/" + XeropanApplication_.getInstance().getSignedInUser().getId() + "/classes/c-eng-9b/settings";
        assertEquals(false, TestBackend.get(settings, XeropanApplication_.getInstance().getAccessToken())
                .get("notification_about_new_assignments").getAsBoolean());
        phone.back();
        phone.tap("settingsIcon");
        phone.tap("Notifications");
        assertTrue(phone.screen(), phone.screen().contains("\"Tell me about new assignments\"\n                    switchButton SwitchButton\n"));
    }

    /** Leaving from the class menu takes the student out of the class and back to the island. */
    @Test
    public void leavingTheClassReturnsToTheIsland() throws Exception {
        Phone phone = phoneInTheClass();
        phone.tap("settingsIcon");
        phone.tap("Leave classroom");
        phone.tap("Leave");
        assertEquals(GameActivity_.class, phone.current().getClass());
        assertTrue(student().get("joined_at").isJsonNull());
    }

    /** A student that the classroom service no longer knows is told so, and the class closes. */
    @Test
    public void aStudentTheServerDoesNotKnowIsToldSoAndTheClassCloses() throws Exception {
        Phone phone = phoneInTheClass();
        long id = XeropanApplication_.getInstance().getSignedInUser().getId();
        TestBackend.change(state -> state.getAsJsonArray("students").remove(state.getAsJsonArray("students").asList()
                .stream().filter(s -> s.getAsJsonObject().get("external_id").getAsLong() == id).findFirst().get()));
        phone.tap("settingsIcon");
        phone.tap("Notifications");
        assertTrue(phone.screen(), phone.screen().contains("\"Class not reachable\""));
        phone.tap("Try again");
        assertEquals(GameActivity_.class, phone.current().getClass());
    }
}
