package com.application.xeropan;

import static org.junit.Assert.assertTrue;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The library's chat bots, grammar and friends, on the phone's stand-in against the backend's. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatBotTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void theBotAnswersByItsScriptAnUnexpectedMessageTooAndTheSpeedIsKept() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        phone.tap("teachBotButton");
        phone.tap("Max");
        phone.tap("I'm fine, thanks!");
        assertTrue(phone.screen(), phone.screen().contains("\"Great! Where are you from?\""));
        phone.type("messageInput", "I am a fish");
        phone.tap("sendButton");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"I am a fish\"")
                && screen.contains("\"Tell me the country you are from, for example: I'm from Ireland.\""));
        phone.tap("speedButton");
        phone.tap("veryQuickRow");
        phone.tap("nextButton");
        assertTrue(phone.screen(), phone.screen().contains("speedButton AppCompatButton \"Speed: Very quick\""));
        phone.tap("I'm from Hungary.");
        assertTrue(phone.screen(), phone.screen().contains("replayButton AppCompatButton \"Start again\""));
        phone.tap("finishButton");
        assertTrue(phone.screen(), phone.screen().contains("\"7 messages · Nice to meet you! Goodbye!\""));
    }

    @Test
    public void grammarShowsTheLevelsTopicThenAllTopicsAndALockedLessonOpensTheProOffer() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Library");
        phone.tap("grammarButton");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"First Words · 1 of 1 open\"") && !screen.contains("Daily Life"));
        phone.tap("topicsButton");
        phone.tap("All topics");
        assertTrue(phone.screen(), phone.screen().contains("\"Daily Life · 0 of 2 open\""));
        phone.tap("Possessives (Pro)");
        assertTrue(phone.screen(), phone.screen().contains("uxDialogRoot FrameLayout"));
    }
}
