/*
 * Lazily builds one process-wide instance of the manager on the application context; its init_
 * does nothing, and the view-change notifier is cleared during construction and put back
 * afterwards.
 */
package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyboardManager_
  extends KeyboardManager
{
  private static KeyboardManager_ instance_;
  private Context context_;
  private Object rootFragment_;

  private KeyboardManager_(Context context) {
    this.context_ = context;
  }

  private KeyboardManager_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
  }

  public static KeyboardManager_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is stored rather than the caller's, so the shared instance holds
      // no activity.
      instance_ = new KeyboardManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
  }

}
