package com.application.xeropan.chat;

import com.application.xeropan.core.XActivity;

/**
 * The chat bot lesson screen. Its chat fills the screen up to the top edge, so the status bar
 * height is not added above in-app notifications, and a bug report from it attaches the chat.
 */
public class ChatBotActivity extends XActivity {
}
