package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.application.xeropan.BaseContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.event.ExpressionPopupHiddenEvent;
import com.application.xeropan.core.event.ExpressionPopupShownEvent;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.views.ExpressionDetailsView;

import org.androidannotations.annotations.EBean;

/**
 * Singleton scope, so one popup and one view are tracked app-wide. Showing a new popup closes the
 * current one first.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ExpressionPopupHelper {

    /**
     * Milliseconds the dismiss callback waits after cancel, giving the close animation time to
     * play.
     */
    private static final int DISMISS_ANIM_TIME = 190;
    private AlertDialog alertDialog;
    private ExpressionDetailsView dialogView;

    /**
     * Runs from the cancel listener. Audio stops first, and the hidden event fires after closeDialogs.
     */
    private void handleClose(Context context, DialogInterface.OnCancelListener dismissCallBack) {
        XAudioManager_.getInstance_(context).stopCurrent();
        closeDialogs(dismissCallBack);
        ServiceBus.triggerEvent(new ExpressionPopupHiddenEvent());
    }

    /**
     * Autoplay defaults to on when the context is not a BaseContentActivity or has no settings
     * manager.
     */
    private boolean autoPlayEnabled(Context context) {
        if (context instanceof BaseContentActivity) {
            BaseContentActivity contentActivity = (BaseContentActivity) context;
            if (contentActivity.getLessonSettingsManager() != null) {
                return contentActivity.getLessonSettingsManager().isLessonSoundsEnabled();
            }
        }
        return true;
    }

    /**
     * The callback runs after the delay, not immediately, and gets a null dialog argument. The
     * view's audio is stopped and the view released even when no dialog was showing.
     */
    public void closeDialogs(DialogInterface.OnCancelListener dismissCallBack) {
        if (alertDialog != null && alertDialog.isShowing()) {
            AlertDialog closingDialog = alertDialog;
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        if (dismissCallBack != null) {
                            dismissCallBack.onCancel(null);
                        }
                        if (alertDialog == closingDialog) {
                            alertDialog = null;
                        }
                    }, DISMISS_ANIM_TIME);
            alertDialog.cancel();
        }
        if (dialogView != null) {
            dialogView.stopAudio();
            dialogView.clear();
            dialogView = null;
        }
    }

    /**
     * Shows the expression card in a full-screen dialog with open and close animations.
     *
     * @param context current activity context (the one that launches the dialog)
     * @param expressionDTO expression object
     * @param dismissCallBack called after the dialog is closed, may be null
     */
    public Dialog showWordInfoDialog(final Context context, ExpressionDTO expressionDTO, final DialogInterface.OnCancelListener dismissCallBack) {
        return showWordInfoDialog(context, expressionDTO, dismissCallBack, false);
    }

    /**
     * Shows the expression card in a full-screen dialog with open and close animations.
     *
     * @param context current activity context (the one that launches the dialog)
     * @param expressionDTO expression object
     * @param dismissCallBack called after the dialog is closed, may be null
     * @param pauseCurrentAudio pause the playing audio instead of stopping it
     */
    public Dialog showWordInfoDialog(Context context, ExpressionDTO expressionDTO, DialogInterface.OnCancelListener dismissCallBack, boolean pauseCurrentAudio) {
        // Pausing allows the interrupted audio to be resumed; otherwise it is stopped.
        if (pauseCurrentAudio) {
            XAudioManager_.getInstance_(context).pauseCurrent();
        } else {
            XAudioManager_.getInstance_(context).stopCurrent();
        }
        closeDialogs(dismissCallBack);
        int w = context.getResources().getDisplayMetrics().widthPixels * 1;

        alertDialog = new AlertDialog.Builder(context, R.style.WordCardDialogStyle).create();
        dialogView = ExpressionDetailsView.buildForPopup(context, expressionDTO, true);

        alertDialog.getWindow().setWindowAnimations(R.style.wordCardAnim);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // setStatusBarColor only takes effect when this flag is set.
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        alertDialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.word_card_window_bg_color));
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // setContentView is called after show(), and the window is sized after that.
        alertDialog.show();
        alertDialog.setContentView(dialogView);
        ServiceBus.triggerEvent(new ExpressionPopupShownEvent());

        dialogView.setCloseClickListener(v -> closeDialogs(dismissCallBack));

        int margin = (int) dialogView.getContext().getResources().getDimension(R.dimen._24sdp);
        dialogView.setStartMarginForCard(margin);
        dialogView.setEndMarginForCard(margin);

        // Back press and an outside touch both cancel, so they follow the same close path as the
        // close button.
        alertDialog.setOnCancelListener((dialogInterface) -> {
            if (dialogInterface == alertDialog) {
                handleClose(context, dismissCallBack);
            }
        });

        // Full screen width and full height.
        alertDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT);
        if (autoPlayEnabled(context)) {
            dialogView.playExpression();
        }

        return alertDialog;
    }

}
