/*
 * Lazily builds one process-wide instance of the helper on the application context, and on that
 * first build only sets the inherited app field to the application singleton.
 */
package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class I18nHelper_
  extends I18nHelper
{
  private static I18nHelper_ instance_;
  private Context context_;
  private Object rootFragment_;

  private I18nHelper_(Context context) {
    this.context_ = context;
  }

  private I18nHelper_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
  }

  public static I18nHelper_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view-change notifier is swapped for null while the instance is built and
      // restored afterwards, leaving the caller's notifier unchanged.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new I18nHelper_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    this.app = XeropanApplication_.getInstance();
  }

}
