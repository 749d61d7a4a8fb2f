package com.application.xeropan.chat.model;

import org.androidannotations.annotations.EBean;

/**
 * The chat bot's writing speed, shared by every conversation of the app's run: the bot takes a
 * while to write each message, less the quicker the chosen speed (0 is the slowest).
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatBotManager {

    private static final int[] MILLIS_PER_CHARACTER = {40, 20, 8, 0};
    public static final int DEFAULT_SPEED = 1;

    private int botWritingSpeed = DEFAULT_SPEED;

    public int getBotWritingSpeed() {
        return botWritingSpeed;
    }

    public void setBotWritingSpeed(int botWritingSpeed) {
        this.botWritingSpeed = botWritingSpeed;
    }

    /** How long the bot writes the given message at the chosen speed. */
    public long getWritingTime(ChatMessage message) {
        return (long) MILLIS_PER_CHARACTER[botWritingSpeed] * message.getMessage().length();
    }
}
