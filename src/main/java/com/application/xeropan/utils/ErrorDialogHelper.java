/*
 * Shows an error dialog with a title, a generic message, optional reason text, and retry, report
 * and cancel buttons. It keeps a list of ErrorCommand objects that are run or undone when the
 * dialog ends. Retry runs the queued commands and then closes; cancel closes, which undoes
 * whatever is still queued. Report only notifies the callback and posts a BugReportEvent, leaving
 * the dialog open. clear performs the same close from outside, and isShowing and getErrorMessage
 * reflect the last show.
 */
package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.BugReportEvent;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Default)
public class ErrorDialogHelper {

    private AlertDialog infoDialog;
    private boolean isShowing;
    /**
     * Commands queued for the current error; emptied once they are run or undone.
     */
    private List<ErrorCommand> pendingErrorCommands = new ArrayList<>();
    private DialogMessage dialogMessage;

    public void clear() {
        closeDialogs();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public AlertDialog getInfoDialog() {
        return infoDialog;
    }

    public void addPendingErrorCommand(ErrorCommand errorCommand) {
        if (pendingErrorCommands != null) {
            pendingErrorCommands.add(errorCommand);
        }
    }

    /**
     * Runs each command in order. If one throws, the rest are skipped and the exception is
     * printed, but the list is still cleared, so none of them runs again.
     */
    public void executePendingErrorCommands() {
        if (pendingErrorCommands != null) {
            try {
                for (ErrorCommand errorCommand : pendingErrorCommands) {
                    errorCommand.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingErrorCommands.clear();
        }
    }

    /**
     * Calls undo on each queued command with no catch here. An exception from undo therefore
     * leaves the list uncleared, and closeDialogs swallows it.
     */
    public void cancelPendingErrorCommands() {
        if (pendingErrorCommands != null) {
            for (ErrorCommand errorCommand : pendingErrorCommands) {
                errorCommand.undo();
            }

            pendingErrorCommands.clear();
        }
    }

    /**
     * Purpose:
     *     Show user error dialog with some error message
     *
     * Input:
     *     context - used to build the dialog
     *     dialogMessage - its message is shown as the error reason
     *     callback - notified on retry, error report and cancel
     */
    public void showUxErrorDialog(final Context context, DialogMessage dialogMessage, NotificationHelper.ErrorDialogCallback callback) {

        // A null message shows nothing and leaves isShowing and the stored message unchanged.
        if (dialogMessage != null) {
            isShowing = true;
            this.dialogMessage = dialogMessage;
            // The width is 87% of the screen width; for example, 1080 px gives 939.
            int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.87);
            View view = LayoutInflater.from(context).inflate(R.layout.ux_error_dialog, null);
            infoDialog = new AlertDialog.Builder(context).create();
            infoDialog.getWindow().setWindowAnimations(R.style.alertDialogAnim);
            infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView errorTitle = view.findViewById(R.id.errorTitle);
            TextView errorMessage = view.findViewById(R.id.errorMessage);
            TextView reasonText = view.findViewById(R.id.reasonText);
            MaterialRippleLayout retryButton = view.findViewById(R.id.retryButton);
            MaterialRippleLayout errorReportButton = view.findViewById(R.id.errorReportButton);
            MaterialRippleLayout cancelButton = view.findViewById(R.id.cancelButton);

            errorTitle.setText(Html.fromHtml(StringUtils.parseEmoji(context.getString(R.string.error)).toString()));
            errorMessage.setText(context.getResources().getString(R.string.baseError));

            // A null or empty message hides the reason line instead of showing blank text.
            if (dialogMessage.getMessage() != null && !dialogMessage.getMessage().isEmpty()) {
                reasonText.setText(dialogMessage.getMessage());
            } else {
                reasonText.setVisibility(View.GONE);
            }

            retryButton.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onRetry();
                }
                // Commands run after onRetry and before closeDialogs, so closeDialogs then finds
                // the list empty and undoes nothing.
                executePendingErrorCommands();
                closeDialogs();
            });

            errorReportButton.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onErrorReport();
                }
                ServiceBus.triggerEvent(new BugReportEvent());
            });

            // Cancel goes through closeDialogs, which undoes every command still queued.
            cancelButton.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onCancel();
                }
                closeDialogs();
            });

            infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = infoDialog.getWindow().getAttributes();
            try {
                // Any exception while showing is swallowed, and isShowing was already set to true
                // above.
                infoDialog.setCancelable(false);
                infoDialog.show();
                infoDialog.setContentView(view);
                infoDialog.getWindow().setLayout(dialogWidth, params.height);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Clears the flag, cancels a visible dialog, undoes pending commands and forgets the message.
     * An exception at any step is swallowed and skips the steps after it.
     */
    private void closeDialogs() {
        try {
            isShowing = false;
            if ((infoDialog != null) && (infoDialog.isShowing())) {
                infoDialog.cancel();
            }

            if (pendingErrorCommands != null) {
                cancelPendingErrorCommands();
            }
            dialogMessage = null;
        } catch (Exception e) {
        }
    }

    /**
     * Returns "-" when there is no current message or its text is null or empty, so the result is
     * never null.
     */
    public String getErrorMessage() {
        if (dialogMessage != null && dialogMessage.getMessage() != null && (!dialogMessage.getMessage().isEmpty())) {
            return dialogMessage.getMessage();
        } else {
            return "-";
        }
    }
}
