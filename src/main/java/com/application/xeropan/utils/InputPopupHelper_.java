/*
 * Supplies instances of the helper and moves its three UI-thread methods onto the main thread.
 * Each getInstance_ call builds a new object, so a dialog shown through one instance can't be
 * reached through another. closeDialogs, showLoading and wrongInput each hand the superclass call
 * to UiThreadExecutor with an empty id and zero delay.
 */
package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class InputPopupHelper_
  extends InputPopupHelper
{

  private Context context_;
  private Object rootFragment_;

  private InputPopupHelper_(Context context) {
    this.context_ = context;
    init_();
  }

  private InputPopupHelper_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  public static InputPopupHelper_ getInstance_(Context context) {
    return new InputPopupHelper_(context);
  }

  public static InputPopupHelper_ getInstance_(Context context, Object rootFragment) {
    return new InputPopupHelper_(context, rootFragment);
  }

  private void init_() {
  }

  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }

  @Override
  public void closeDialogs() {
    // The superclass call is posted to the main thread instead of running in place, so the dialog
    // change happens after this method returns.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InputPopupHelper_.super.closeDialogs();
      }

    }
    , 0L);
  }

  @Override
  public void showLoading() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InputPopupHelper_.super.showLoading();
      }

    }
    , 0L);
  }

  @Override
  public void wrongInput(final Context context) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InputPopupHelper_.super.wrongInput(context);
      }

    }
    , 0L);
  }

}
