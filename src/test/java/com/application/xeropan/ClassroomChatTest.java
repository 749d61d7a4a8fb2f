/*
 * Joins the ENG9B class through its join dialog and onboarding, then uses the class chat while
 * querying the backend directly with the user's access token. The unseen-message total must be at
 * least one after joining and zero once the messages page has been shown. A sent message must
 * still be there after the class screen is reopened, and deleting it must remove it from the
 * screen.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowClassroomJoinDialogEvent;

import java.io.IOException;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The class screen's chat page, against the chat service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassroomChatTest {
    /**
     * Backend path of the unseen-message total for the class's chat room. It is read once before
     * and once after the messages page is opened.
     */
    private static final String UNSEEN = "/chat/rooms/room-eng-9b/unseen_messages";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    /**
     * A student of ENG9B (and of no other class's chat) reads the class's message (now seen),
     * writes one, reads it back when the class screen opens again, and deletes it.
     */
    @Test
    public void aStudentReadsAndWritesTheClassChat() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // Posting the event on the ServiceBus opens the class join dialog. settle() lets the
        // dialog appear before the taps.
        ServiceBus.triggerEvent(new ShowClassroomJoinDialogEvent("ENG9B"));
        phone.settle();
        // The onboarding steps, in order. The name field is filled just before continueButton is
        // tapped.
        for (String target : new String[] {"Join", "continueButton", "Music", "saveInterestsButton"}) {
            if (target.equals("continueButton")) {
                phone.type("outlinedInputEditText", "Kim");
            }
            phone.tap(target);
        }
        String token = XeropanApplication_.getInstance().getAccessToken();
        assertTrue(TestBackend.get(UNSEEN, token).get("total").getAsInt() >= 1);
        // A request for another class's conversation must throw IOException, so the token gives no
        // access to it.
        assertThrows(IOException.class, () -> TestBackend.get("/chat/conversations/room-ger-10a/messages", token));

        phone.tap("Messages");
        assertTrue(phone.screen(), phone.screen().contains("\"Welcome to English 9.B! Your first assignment is waiting.\""));
        // Showing the messages page marks the class message as seen on the backend.
        assertEquals(0, TestBackend.get(UNSEEN, token).get("total").getAsInt());
        phone.type("chatMessageInput", "Hello class, this is Kim");
        phone.tap("Send");

        // Going back and reopening the class reloads the chat, so the message written earlier must
        // survive the reload.
        phone.back();
        phone.tap("English 9.B");
        phone.tap("Messages");
        assertTrue(phone.screen(), phone.screen().contains("\"Hello class, this is Kim\""));
        phone.tap("Hello class, this is Kim");
        // Tapping a message offers "Delete message". After the delete, its text is gone from the
        // screen.
        phone.tap("Delete message");
        assertFalse(phone.screen(), phone.screen().contains("\"Hello class, this is Kim\""));
    }
}
