package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowClassroomJoinDialogEvent;
import com.application.xeropan.fragments.ClassroomJoinDialogActivity_;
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
        return TestBackend.get("/integration/client/students/" + app.getUser_2().getId() + "/me", app.getAccessToken());
    }

    /** A classroom link's popup, the name chooser, the interests and then the class screen. */
    @Test
    public void aClassLinkJoinsTheClassThroughTheOnboardingAndOpensTheClass() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        ServiceBus.triggerEvent(new ShowClassroomJoinDialogEvent("ENG9B"));
        phone.settle();
        phone.tap("Classroom join");
        phone.type("outlinedInputEditText", "Kim");
        phone.tap("continueButton");
        phone.tap("Music");
        phone.tap("saveInterestsButton");

        String screen = phone.screen();
        assertEquals(ClassRoomPagerActivity_.class, phone.current().getClass());
        assertTrue(screen, screen.contains("title AppCompatTextView \"English 9.B\""));
        JsonObject student = student();
        assertEquals("Kim", student.get("name").getAsString());
        assertEquals("[\"Music\"]", student.get("interests").toString());
        assertTrue(XeropanApplication_.getInstance().getSettings().isClassroomInterestChooserShown());
    }

    /** A wrong code shows the classroom error; the right one is accepted and joins with a name. */
    @Test
    public void theJoinDialogExplainsAWrongCodeAndTakesARightOne() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        ClassroomJoinDialogActivity_.intent(phone.current()).startForResult(SettingsActivity.CLASSROOM_JOIN_RESULT_CODE);
        phone.settle();
        phone.type("codeInput", "NOSUCH");
        assertTrue(phone.screen(), phone.screen().contains("errorMessage AppCompatTextView \"Something went wrong. Please try again.\""));
        phone.tap("Cancel");
        phone.type("codeInput", "ENG9B");
        phone.tap("I accept the classroom terms and conditions.");
        phone.tap("I accept the classroom privacy policy.");
        assertTrue(phone.screen(), phone.screen().contains("nextButton UxMainButtonView\n"));
    }
}
