/*
 * Provides ChatBotManager as a lazily created process-wide singleton. The first getInstance_ call
 * builds it with the application context and returns the same instance on every later call. While
 * the instance is built and initialised, the current OnViewChangedNotifier is set aside and then
 * put back.
 */
package com.application.xeropan.chat.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatBotManager_ extends ChatBotManager {

  private Context context_;
  private Object rootFragment_;

  private static ChatBotManager_ instance_;

  private ChatBotManager_(Context context) {
    context_ = context;
  }

  /**
   * The passed context is used only on the first call; later calls ignore it and return the stored
   * instance.
   */
  public static ChatBotManager_ getInstance_(Context context) {
    if (instance_ == null) {
      // Clears the active notifier so construction and init_ are not tied to whatever view is
      // currently being set up; it is restored right after.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // Keeps the application context so the singleton holds no reference to a shorter-lived
      // context.
      instance_ = new ChatBotManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private ChatBotManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  private void init_() {
  }

}
