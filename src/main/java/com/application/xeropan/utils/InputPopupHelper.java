/*
 * Drives one input dialog kept in a single field. showWordInfoDialog calls closeDialogs, builds
 * and shows a fresh dialog from dialog_input and stores it. The other methods then rewrite that
 * same dialog's views in place: showLoading after the ok callback, then inputSuccess, inputFailed
 * or resetInput with the outcome, or wrongInput to shake the field. After closeDialogs clears the
 * field, the update methods that check for null do nothing.
 */
package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.application.xeropan.R;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.balysv.materialripple.MaterialRippleLayout;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class InputPopupHelper {

    /**
     * The dialog every method works on; replaced by each showWordInfoDialog and set to null by
     * closeDialogs, so each instance tracks at most one dialog.
     */
    private AlertDialog alertDialog;

    @UiThread
    public void closeDialogs() {
        // Does nothing without a dialog; the soft keyboard is set hidden before the dialog is
        // cancelled.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                alertDialog.cancel();
            }
        }

        // The reference is cleared even when the dialog was no longer showing, so later
        // inputSuccess, inputFailed and resetInput calls become no-ops until a new dialog is
        // shown.
        if (alertDialog != null) {
            alertDialog = null;
        }
    }

    /**
     * Turns the open dialog into a failure state, with the message parsed as HTML and its links
     * clickable. With errorShown false, the title and button switch to retry texts and the field
     * is hidden. With true, the field stays visible and is cleared, the message takes the error
     * style and the input container loses its bottom padding, while title and button texts are
     * left as they were.
     */
    public void inputFailed(final Context context, final String message, final SimpleSuccessCallback simpleSuccessCallback, boolean errorShown) {
        if (alertDialog != null) {

            TextView title = (TextView) alertDialog.findViewById(R.id.title);
            EditText inputText = (AppCompatEditText) alertDialog.findViewById(R.id.textInput);
            TextView okText = (TextView) alertDialog.findViewById(R.id.okText);
            TextView messageTextView = (TextView) alertDialog.findViewById(R.id.message);
            View loading = alertDialog.findViewById(R.id.loading);
            MaterialRippleLayout okButton = (MaterialRippleLayout) alertDialog.findViewById(R.id.okButton);
            RelativeLayout inputContainer = alertDialog.findViewById(R.id.inputContainer);
            messageTextView.setText(Html.fromHtml(message));
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Replacing the ok listener stops the PopupCallback ok from running; only the given
            // callback does, until resetInput wires the popup callback again.
            okButton.setOnClickListener(v -> {
                if (simpleSuccessCallback != null) {
                    simpleSuccessCallback.success();
                }
            });
            loading.setVisibility(View.GONE);
            if (!errorShown) {
                title.setText(context.getString(R.string.settings_add_promotion_code_unsuccess_title));
                okText.setText(context.getResources().getString(R.string.settings_add_promotion_code_unsuccess_retry));
                inputText.setVisibility(View.GONE);
            } else {
                inputText.setVisibility(View.VISIBLE);
                messageTextView.setTextAppearance(context, R.style.InputPopupErrorText);
                inputText.setText("");
                inputContainer.setPadding(inputContainer.getPaddingStart(), inputContainer.getPaddingTop(),
                        inputContainer.getPaddingEnd(), 0);

            }
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults errorShown to false, which gives the retry layout with the field hidden.
     */
    public void inputFailed(final Context context, final String message, final SimpleSuccessCallback simpleSuccessCallback) {
        inputFailed(context, message, simpleSuccessCallback,false);
    }

    /**
     * Switches the open dialog to its success state with fixed texts and hides the field, cancel
     * button and spinner, so the ok button, now wired to the given callback, is the only button
     * left.
     */
    public void inputSuccess(final Context context, final SimpleSuccessCallback simpleSuccessCallback) {
        if (alertDialog != null) {

            TextView title = (TextView) alertDialog.findViewById(R.id.title);
            View inputText = alertDialog.findViewById(R.id.textInput);
            TextView okText = (TextView) alertDialog.findViewById(R.id.okText);
            View cancelButton = alertDialog.findViewById(R.id.cancelButton);
            TextView message = (TextView) alertDialog.findViewById(R.id.message);
            View loading = alertDialog.findViewById(R.id.loading);
            MaterialRippleLayout okButton = (MaterialRippleLayout) alertDialog.findViewById(R.id.okButton);

            title.setText(context.getString(R.string.settings_add_promotion_code_success_title));
            message.setText(context.getResources().getString(R.string.settings_add_promotion_code_success_message));
            okText.setText(context.getResources().getString(R.string.promotion_code_success_ok_button));
            okButton.setOnClickListener(v -> {
                if (simpleSuccessCallback != null) {
                    simpleSuccessCallback.success();
                }
            });
            message.setVisibility(View.VISIBLE);
            inputText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        }
    }

    public void resetInput(final Context context, String title, PopupCallback popupCallback) {
        resetInput(context, title, popupCallback, null);
    }

    /**
     * Returns the open dialog to editing: the given title, an empty field, no message or spinner,
     * and cancel and ok buttons routed back to popupCallback.
     */
    public void resetInput(final Context context, String title, PopupCallback popupCallback, String okText) {
        if (alertDialog != null) {

            TextView title_txt = (TextView) alertDialog.findViewById(R.id.title);
            AppCompatEditText inputText = (AppCompatEditText) alertDialog.findViewById(R.id.textInput);
            View cancelButton = alertDialog.findViewById(R.id.cancelButton);
            TextView okText_txt = (TextView) alertDialog.findViewById(R.id.okText);
            TextView message = (TextView) alertDialog.findViewById(R.id.message);
            View loading = alertDialog.findViewById(R.id.loading);
            MaterialRippleLayout okButton = (MaterialRippleLayout) alertDialog.findViewById(R.id.okButton);

            title_txt.setText(title);
            inputText.getText().clear();
            message.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            // A null okText keeps the default button text and leaves the field's colour filter
            // alone, so a red tint from wrongInput stays; any other text also tints the field
            // blue.
            if (okText == null) {
                okText_txt.setText(context.getResources().getString(R.string.add_promotion_code_button_text));
            } else {
                okText_txt.setText(okText);
                View textInput = alertDialog.findViewById(R.id.textInput);
                if (textInput != null) {
                    textInput.getBackground().setColorFilter(
                            context.getResources().getColor(R.color.ux_general_blue), PorterDuff.Mode.SRC_ATOP);
                }
            }

            cancelButton.setOnClickListener(v -> {
                popupCallback.cancel();
                closeDialogs();
            });

            okButton.setOnClickListener(v -> {
                // The dialog stays open after ok, and only the keyboard is hidden, so the caller
                // can show loading and then the result in the same window.
                alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                popupCallback.ok(inputText.getText().toString());
            });
        }
    }

    /**
     * Swaps the field for the spinner; INVISIBLE rather than GONE keeps the field's space in the
     * layout, so the dialog keeps its size while loading.
     */
    @UiThread
    public void showLoading() {
        View loading = alertDialog.findViewById(R.id.loading);
        View inputText = alertDialog.findViewById(R.id.textInput);
        if (loading != null && inputText != null) {
            loading.setVisibility(View.VISIBLE);
            inputText.setVisibility(View.INVISIBLE);
}
    }

    /**
     * Builds a dialog of fixed width with the custom view and the keyboard shown, fills its texts
     * with fallbacks and wires the buttons to popupCallback; the returned dialog is the same
     * object kept in the field.
     */
    public Dialog showWordInfoDialog(final Context context, final String title, final String defaultText,
                              final String okText, String cancelText, final PopupCallback popupCallback) {
        closeDialogs();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width is 87% of the screen width, truncated: a 1080 px screen gives (int) 939.6 = 939
        // px.
        int width = (int) (metrics.widthPixels * 0.87);
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        final View popup = inflater.inflate(R.layout.dialog_input, null);

        alertDialog.setCancelable(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A window feature must be requested before any content is installed, so this comes before
        // show and setContentView.
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        // Clearing these flags lets the EditText added later by setContentView take the soft
        // keyboard, which SOFT_INPUT_STATE_ALWAYS_VISIBLE then opens.
        alertDialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.setContentView(popup);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The attributes are copied only to reuse their height, so the width alone is fixed.
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        alertDialog.getWindow().setLayout(width, lp.height);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        MaterialRippleLayout okButton = popup.findViewById(R.id.okButton);
        MaterialRippleLayout cancelButton = popup.findViewById(R.id.cancelButton);
        EditText inputText = popup.findViewById(R.id.textInput);
        TextView title_edit_text = popup.findViewById(R.id.title);
        TextView okButton_edit_text = popup.findViewById(R.id.okText);
        TextView cancelButton_edit_text = popup.findViewById(R.id.cancelText);

        // A null or empty title hides the title view; null or empty button texts below fall back
        // to the shared ok and cancel strings.
        if (title != null && !title.equals("")) {
            title_edit_text.setText(title);
        } else {
            title_edit_text.setVisibility(View.GONE);
        }

        String defok = context.getResources().getString(R.string.ok);
        okButton_edit_text.setText((okText == null || okText.isEmpty())?defok:okText);
        String defcancel = context.getResources().getString(R.string.cancel);
        cancelButton_edit_text.setText((cancelText == null || cancelText.isEmpty()) ? defcancel : cancelText);

        // A non-empty default text goes through StringUtils.parseEmoji before filling the field;
        // otherwise the field starts empty.
        if (defaultText != null && !defaultText.equals("")) {
            inputText.setText(StringUtils.parseEmoji(defaultText));
        }

        // Without clearing the listener first, the cancel() inside closeDialogs would reach the
        // on-cancel listener and report cancel to popupCallback a second time.
        cancelButton.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.setOnCancelListener(null);
            }
            popupCallback.cancel();
            closeDialogs();
        });

        okButton.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                popupCallback.ok(inputText.getText().toString());
            }
        });

        // Fires whenever the dialog is cancelled, including back press, outside touch and cancel()
        // in closeDialogs, except after the cancel button, which clears it first.
        alertDialog.setOnCancelListener(dialog -> {
            closeDialogs();
            if (popupCallback != null) {
                popupCallback.cancel();
            }
        });

        return alertDialog;
    }

    /**
     * Shakes the field and tints its background red with SRC_ATOP; the tint lasts until resetInput
     * is called with a non-null okText. The context argument only supplies the colour.
     */
    @UiThread
    public void wrongInput(Context context) {

        View textInput = alertDialog.findViewById(R.id.textInput);
        if (textInput != null) {
            textInput.startAnimation(
                    AnimationUtils.loadAnimation(alertDialog.getContext(), R.anim.shake));
            textInput.getBackground().setColorFilter(
                    context.getResources().getColor(R.color.professorOnTestRed), PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * ok receives the field's raw text; cancel reports the user's cancel action.
     */
    public interface PopupCallback {
        void cancel();

        void ok(String text);
    }
}
