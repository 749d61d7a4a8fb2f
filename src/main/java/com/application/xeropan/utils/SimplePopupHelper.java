/*
 * Shows the app's modal popups, one at a time, through a single AlertDialog kept in a field. Each
 * show method first calls closeDialogs, then builds a fresh dialog, shows it, sets an inflated
 * layout as its content and sets the window width to a fraction of the screen width. Button and
 * cancel listeners pass the user's choice to caller callbacks and then close the dialog, which
 * clears the field again. The public getters look up views in whichever dialog is current and
 * return null or false when none is open. showUXDialog is the most configurable path: a
 * UXDialogManager supplies its text, spans, custom views, item rows, styling and callbacks.
 */
package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.chat.view.DialogSpeedItemView;
import com.application.xeropan.core.SoundManager;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.interfaces.LearningReminderController;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;
import com.application.xeropan.models.UxDialogItemLevel;
import com.application.xeropan.models.UxDialogItemWithIconVM;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.views.DialogSelectProfileImageItemView;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.LearningReminderView;
import com.application.xeropan.views.UxMainButtonView;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the currently open popup. One instance replaces its own previous dialog whenever a new one
 * is shown.
 */
public class SimplePopupHelper {

    /**
     * Fraction of the screen width used by several popups; on a 1080 px wide screen (int)(1080 *
     * 0.86f) gives 928 px.
     */
    private static final float GDPR_DIALOG_WIDTH_SCALE = 0.86f;
    /**
     * The dialog that is open now, or null. Every show method replaces it and closeDialogs clears
     * it, so the getters always look at the most recent popup.
     */
    private AlertDialog alertDialog;
    /**
     * Reset to false each time showUXDialog starts; it is protected, so subclasses can read or set
     * it.
     */
    protected boolean isClicked = false;

    /**
     * Turns the range [indexOfSpanStart, indexOfSpanEnd) of the message into a tappable,
     * underlined link in the gdpr_dialog_blue color. Taps only reach the span when the TextView
     * has LinkMovementMethod, which showUXDialog sets once the text is assigned. A null callback
     * still draws the link, but a tap does nothing.
     */
    private void adjustClickableTextInPopUp(Spannable spannableString, int indexOfSpanStart, int indexOfSpanEnd, Context context, ClickableStringCallback callback) {
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides the TextView's own link color, so the span keeps this color whatever
                // the text appearance says.
                ds.setColor(context.getResources().getColor(R.color.gdpr_dialog_blue));
                ds.setUnderlineText(true);
            }
        }, indexOfSpanStart, indexOfSpanEnd, 33);
    }

    /**
     * Replaces the placeholder characters in [indexOfSpanStart, indexOfSpanEnd) with the
     * delegate's drawable. It uses the delegate's size and bottom padding resources when they are
     * set, otherwise a default icon size and zero padding. A null spannable skips the span, but
     * the dimensions are still resolved first.
     */
    private void adjustImageSpanInPopUp(UXDialogManager uxDialogManager,
                                        Context context,
                                        Spannable spannableString,
                                        int indexOfSpanStart,
                                        int indexOfSpanEnd) {
        float spIconSize;
        float bottomPaddingPx;
        // A resource id of 0 means the delegate gave no size, so the shared default dimension is
        // used instead.
        if (uxDialogManager.getImageSpanDelegate().getSizeResId() != 0) {
            spIconSize = context.getResources().getDimension(uxDialogManager.getImageSpanDelegate().getSizeResId());
        } else {
            spIconSize = context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_spanIconSize);
        }
        if (uxDialogManager.getImageSpanDelegate().getDrawableBottomPaddingResId() != 0) {
            // Rounded to a whole pixel before the int cast below; for example 7.6 px becomes 8.0
            // and then 8.
            bottomPaddingPx = Math.round(context.getResources().getDimension(uxDialogManager.getImageSpanDelegate().getDrawableBottomPaddingResId()));
        } else {
            bottomPaddingPx = 0;
        }
        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context,
                uxDialogManager.getImageSpanDelegate().getDrawableResId(),
                Math.round(spIconSize));
        // The extra line space always comes from the shared dimension, whichever delegate is used.
        centeredImageSpan.setExtraLineSpace(Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_extraLineSpace)));
        centeredImageSpan.setBottomPadding(((int) bottomPaddingPx));
        if (spannableString != null) {
            // The span covers exactly the placeholder range, so that text is drawn as the icon
            // instead of as characters.
            spannableString.setSpan(centeredImageSpan,
                    indexOfSpanStart,
                    indexOfSpanEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Draws [indexOfSpanStart, indexOfSpanEnd) in the font loaded from fontPath in the app assets.
     * The typeface is created again on every call and is not cached.
     */
    private void adjustTextHighlighterSpanInPopUp(Context context, String fontPath, Spannable spannableString, int indexOfSpanStart, int indexOfSpanEnd) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", typeface);
        if (spannableString != null) {
            spannableString.setSpan(customTypefaceSpan, indexOfSpanStart, indexOfSpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Dismisses the current dialog and forgets it. It does nothing when none is open, so calling
     * it repeatedly, from cancel listeners or before every show, is harmless. Dismissing does not
     * run the OnCancelListener, so paths that close through here skip the cancel callbacks.
     */
    public void closeDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Searches the current dialog's content; returns null when no dialog is open or the id is not
     * in the shown layout.
     */
    public View findViewById(int resourceId){
        if (alertDialog != null) {
            return alertDialog.findViewById(resourceId);
        }else {
            return null;
        }
    }

    /**
     * The generic findViewById casts to the declared return type, so it only works with layouts
     * where this id is a DiscountLabel; otherwise the result is null.
     */
    public DiscountLabel getDiscountLabel() {
        if (alertDialog != null) {
            return alertDialog.findViewById(R.id.buttonDiscountLabel);
        } else {
            return null;
        }
    }

    /**
     * nextButton exists in the speed popup and the UX dialog layouts; with other popups this
     * returns null.
     */
    public UxMainButtonView getPopUpCta() {
        if (alertDialog != null) {
            return alertDialog.findViewById(R.id.nextButton);
        } else {
            return null;
        }
    }

    /**
     * Looks for subTitle only inside checkBoxContainer, so a subTitle anywhere else is not
     * returned. The instanceof check turns a non-TextView match into null instead of a cast
     * failure.
     */
    public TextView getRemainingTimeTextView() {
        if (alertDialog != null) {
            View checkboxContainer = alertDialog.findViewById(R.id.checkBoxContainer);
            if (checkboxContainer != null) {
                View subtitle = checkboxContainer.findViewById(R.id.subTitle);
                if (subtitle instanceof TextView) {
                    return (TextView) subtitle;
                }
            }
        }
        return null;
    }

    /**
     * False both when no dialog exists and when the stored one is no longer showing.
     */
    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Receives a speed index: the live preview listener gets it while the user picks, and the
     * dismiss listener gets the final choice on save.
     */
    public interface ChatBotSpeedCallback {
        void onSpeedChanged(int value);
    }

    /**
     * Shows four speed rows with their indexes 0 to 3, where row i starts checked when
     * selectedSpeed == i. A value outside 0 to 3 leaves every row unchecked, and then saving
     * reports nothing and just closes. Back or an outside tap cancels, stops SoundManager playback
     * and closes without reporting.
     */
    public void showChatBotSpeedPopup(Context context, ChatBotSpeedCallback livePreviewListener, ChatBotSpeedCallback dismissListener, int selectedSpeed) {
        int targetPopUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * GDPR_DIALOG_WIDTH_SCALE);
        int targetPopUpHeight = (int) context.getResources().getDimension(R.dimen.chat_bot_speed_popup_height);
        closeDialogs();
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_chat_bot_speed, null);
        alertDialog.setCancelable(true);
        // AlertDialog installs its own layout when it is first shown, so the custom view is set
        // after show() to replace it. findViewById calls on the dialog only work after this.
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        // Only the width is forced; the height stays whatever the window attributes already held.
        alertDialog.getWindow().setLayout(targetPopUpWidth, windowLp.height);

        UxMainButtonView popupMainButton = alertDialog.findViewById(R.id.nextButton);

        // List order gives each row's index: slowRow 0, midRow 1, quickRow 2, veryQuickRow 3. The
        // click handler compares getSpeed() against these indexes, so reordering the list changes
        // which row shows as checked.
        List<DialogSpeedItemView> dialogItemViews = Arrays.asList(
                ((DialogSpeedItemView) alertDialog.findViewById(R.id.slowRow)),
                ((DialogSpeedItemView) alertDialog.findViewById(R.id.midRow)),
                ((DialogSpeedItemView) alertDialog.findViewById(R.id.quickRow)),
                ((DialogSpeedItemView) alertDialog.findViewById(R.id.veryQuickRow))
        );
        // Rebinds every row with the tapped row's speed; tapping a row whose getSpeed() is 2
        // checks index 2 and unchecks 0, 1 and 3. Each bind also gets the live preview listener.
        View.OnClickListener slowListener = v -> {
            int currentSelectedSpeed = ((DialogSpeedItemView) v).getSpeed();
            for (int i = 0; i < dialogItemViews.size(); i++) {
                dialogItemViews.get(i).bind(i, currentSelectedSpeed == i, livePreviewListener);
            }
        };
        popupMainButton.setTitle(context.getResources().getString(R.string.ChatBotActivity_Speed_Save));
        for (int i = 0; i < dialogItemViews.size(); i++) {
            dialogItemViews.get(i).setOnClickListener(slowListener);
            dialogItemViews.get(i).bind(i, selectedSpeed == i, livePreviewListener);
        }
        // Reports the speed of the first checked row, then closes. A null dismissListener closes
        // without reporting anything.
        popupMainButton.bind(v -> {
            if (dismissListener != null) {
                for (int i = 0; i < dialogItemViews.size(); i++) {
                    if (dialogItemViews.get(i).isChecked()) {
                        dismissListener.onSpeedChanged(dialogItemViews.get(i).getSpeed());
                        break;
                    }
                }
            }
            closeDialogs();
        });
        // Only the cancel path stops SoundManager; saving closes without stopping it.
        alertDialog.setOnCancelListener(dialog -> {
            SoundManager.getInstance(context).stop();
            closeDialogs();
        });
    }

    /**
     * Shows a single-button message popup with text parsed as HTML. The OK button removes its own
     * listener before closing, so a second tap during dismissal does nothing.
     */
    public void showLeagueRewardPopup(Context context, String text) {
        int targetPopUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * GDPR_DIALOG_WIDTH_SCALE);
        closeDialogs();
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_league_reward, null);
        MaterialRippleLayout okButtonRl = popUpView.findViewById(R.id.okButton);
        TextView message = popUpView.findViewById(R.id.message);
        message.setText(Html.fromHtml(text));
        okButtonRl.setOnClickListener(v -> {
            okButtonRl.setOnClickListener(null);
            closeDialogs();
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(targetPopUpWidth, windowLp.height);
        // The window's default background is made transparent, so only the background drawn by the
        // layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.setOnCancelListener(dialog -> {
            closeDialogs();
        });
    }

    /**
     * Receives the reminder settings read from the LearningReminderView after the user presses
     * either button.
     */
    public interface AdvancedPopUpCallback{
        void getLearningReminderSettings(LearningReminderSettings learningReminderSettings);
    }

    /**
     * Shows a reminder editor that is not cancelable, so it closes only through its two buttons or
     * through closeDialogs. The editor starts with the default time and all days selected, and the
     * OK text is enabled only while the reminder is on. Each button calls its listener and then
     * advancedPopUpCallback, with false for OK and true for cancel. The callback is reached only
     * when that button's listener is non-null and is not null-checked itself, so it must be
     * provided together with any listener.
     */
    public void showLearningReminderOptions(Context context, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener,
                                            boolean swapOkAndCancelButtonColor, AdvancedPopUpCallback advancedPopUpCallback) {
        int targetPopUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * GDPR_DIALOG_WIDTH_SCALE);
        closeDialogs();
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_learning_reminder, null);

        // Back and outside taps do nothing here, so the cancel listener below only runs if
        // cancel() is called in code.
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(targetPopUpWidth, windowLp.height);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LearningReminderView learningReminderView = alertDialog.findViewById(R.id.learningReminder);
        TextView okTextView = alertDialog.findViewById(R.id.okText);
        TextView cancelTextView = alertDialog.findViewById(R.id.cancelText);
        CardView rootView = alertDialog.findViewById(R.id.root);
        RelativeLayout buttonContainer = alertDialog.findViewById(R.id.buttonContainer);

        // The scaled value reported back is ignored.
        learningReminderView.scaleForPopUp(scaledValue -> {});

        learningReminderView.bindTimePickerWithDefaultTime();
        learningReminderView.selectAllDays();
        learningReminderView.setLearningReminderController(new LearningReminderController() {
            @Override
            public void reminderEnabled(boolean isEnabled) {
                // Turning the reminder off disables OK and draws it at alpha 0.5; turning it on
                // restores full opacity.
                okTextView.setEnabled(isEnabled);
                okTextView.setAlpha(isEnabled ? 1f : 0.5f);
            }

            @Override
            public void reminderBindFinished() {
            }
        });

        // true gives OK the inactive color and cancel the active one; false gives the reverse.
        if (swapOkAndCancelButtonColor) {
            okTextView.setTextColor(context.getResources().getColor(R.color.popupButtonInactive));
            cancelTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
        } else {
            okTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
            cancelTextView.setTextColor(context.getResources().getColor(R.color.popupButtonInactive));
        }

        // Both listeners are cleared first, so a quick second tap on either button cannot fire a
        // callback again while the dialog closes.
        okTextView.setOnClickListener(v -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            if (okClickListener != null) {
                okClickListener.onClick(v);
                advancedPopUpCallback.getLearningReminderSettings(learningReminderView.getLearningReminderSettings(false));
            }
            closeDialogs();
        });
        cancelTextView.setOnClickListener(v -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
                advancedPopUpCallback.getLearningReminderSettings(learningReminderView.getLearningReminderSettings(true));
            }
            closeDialogs();
        });
        alertDialog.setOnCancelListener(dialog -> {
            closeDialogs();
        });
    }

    /**
     * Receives the item id of the tapped row.
     */
    public interface SelectProfileImageCallback {
        void onSelectProfileImageClick(int value);
    }

    /**
     * A null title makes the three-row popup use the profile-image binding.
     */
    public void showSelectProfileImagePopup(Context context, SelectProfileImageCallback selectProfileImageCallback) {
        showSelectProfileImagePopup(context, selectProfileImageCallback, null);
    }

    /**
     * Builds the dialog_with_check_box popup fully from uxDialogManager before showing it. The
     * steps are: message spans, custom views, styling, buttons and then one row per item; after
     * that it shows and sizes the window and caps its height after the first layout. The next
     * button only calls the manager's next callback and never closes the dialog itself. Cancel,
     * close and back paths close it, and only some of them run the cancel callback.
     */
    public void showUXDialog(Context context, UXDialogManager uxDialogManager, boolean cancelable) {
        closeDialogs();
        isClicked = false;
        // Width is 86% of the screen and the height cap is 98%; a 2000 px tall screen gives a cap
        // of 1960 px.
        int popUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86);
        int maxPopUpHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.98);
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_with_check_box, null);

        final FrameLayout rootLayout = popUpView.findViewById(R.id.uxDialogRoot);
        final TextView title = popUpView.findViewById(R.id.title);
        final TextView message = popUpView.findViewById(R.id.message);
        final TextView cancelButtonTitle = popUpView.findViewById(R.id.cancelButtonTitle);
        final LinearLayout checkBoxContainer = popUpView.findViewById(R.id.checkBoxContainer);
        final LinearLayout contentContainer = popUpView.findViewById(R.id.contentContainer);
        final ConstraintLayout titleContainer = popUpView.findViewById(R.id.titleContainer);
        final ImageView closeDialogButton = popUpView.findViewById(R.id.dialogCloseButton);
        final ImageView alertIcon = popUpView.findViewById(R.id.alertIcon);
        final ImageView upperImage = popUpView.findViewById(R.id.upperImage);
        final FrameLayout upperCustomViewContainer = popUpView.findViewById(R.id.upperCustomViewContainer);
        final FrameLayout lowerCustomViewContainer = popUpView.findViewById(R.id.lowerCustomViewContainer);
        final UxMainButtonView nextButton = popUpView.findViewById(R.id.nextButton);
        final UxMainButtonView secondaryButton = popUpView.findViewById(R.id.secondaryButton);
        final FrameLayout nextButtonInfoLabelContainer = popUpView.findViewById(R.id.nextButtonInfoLabelContainer);
        final View closeButtonClickTrap = popUpView.findViewById(R.id.closeButtonClickTrap);
        final TextView nextButtonInfoLabelText = popUpView.findViewById(R.id.nextButtonInfoLabelText);
        // Stays null when the manager has no plain message; then the span steps below are skipped
        // and the message view is hidden unless an HTML message is set.
        Spannable spannableMessage = null;
        if (uxDialogManager.getMessage() != null) {
            spannableMessage = new SpannableString(uxDialogManager.getMessage());
        }
        // The manager applies its paddings, margins, text color and fine print straight onto the
        // inflated views.
        title.setText(uxDialogManager.getTitle());
        uxDialogManager.setTopTitlePadding(titleContainer);
        uxDialogManager.setTitleBottomPadding(title);
        uxDialogManager.setNextButtonMargin(nextButton);
        uxDialogManager.setNextButtonTextColor(context, nextButton);
        uxDialogManager.setContentMargin(contentContainer);
        uxDialogManager.setCancelButtonMargin(cancelButtonTitle);
        uxDialogManager.setContainerMargin(checkBoxContainer);
        uxDialogManager.setMessagePadding(message);
        uxDialogManager.setFinePrintText(nextButtonInfoLabelText);
        // Null and empty titles both hide the title view.
        if (TextUtils.isEmpty(uxDialogManager.getTitle())) {
            title.setVisibility(View.GONE);
        }
        if (uxDialogManager.showCloseButton()) {
            closeDialogButton.setVisibility(View.VISIBLE);
            // Uses cancel() rather than closeDialogs(), so the OnCancelListener below runs and may
            // call the cancel callback.
            closeDialogButton.setOnClickListener(v -> alertDialog.cancel());
            UiUtils.setMargin(title, null, null, Math.round(context.getResources().getDimension(R.dimen._30sdp)), null);
        }
        // findTargetTextStartIndex returns null when the placeholder is not found, and then no
        // span is added. A key of length 6 found at index 10 gets an image span over 10 to 16.
        if (uxDialogManager.getImageSpanDelegate() != null) {
            String imageSpanHolder = uxDialogManager.getImageSpanDelegate().getImageKey();
            final Integer startIndex = uxDialogManager.findTargetTextStartIndex(imageSpanHolder);
            if (spannableMessage != null && startIndex != null) {
                adjustImageSpanInPopUp(uxDialogManager, context, spannableMessage, startIndex, startIndex + imageSpanHolder.length());
            }
        }
        // Same lookup as the image span, but the found text is drawn in the delegate's font; for
        // example "Pro" at index 4 gets the font over 4 to 7.
        if (uxDialogManager.getTextHighlighterSpanDelegate() != null) {
            final String stringToBeHighlighted = uxDialogManager.getTextHighlighterSpanDelegate().getHighlightedText();
            final Integer startIndex = uxDialogManager.findTargetTextStartIndex(stringToBeHighlighted);
            if (spannableMessage != null && startIndex != null) {
                adjustTextHighlighterSpanInPopUp(
                        context,
                        uxDialogManager.getTextHighlighterSpanDelegate().getFontPath(),
                        spannableMessage,
                        startIndex,
                        startIndex + stringToBeHighlighted.length()
                );
            }
        }
        // With a lower custom view, the content gets _22sdp bottom padding and the
        // upper-corner-radius background. Without one, it keeps the plain dialog_background.
        if (uxDialogManager.getLowerCustomView() != null) {
            lowerCustomViewContainer.addView(uxDialogManager.getLowerCustomView());
            uxDialogManager.getLowerCustomView().getRootView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            contentContainer.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen._22sdp));
            lowerCustomViewContainer.requestLayout();
            contentContainer.setBackground(context.getResources().getDrawable(R.drawable.dialog_background_upper_corner_radius));
        } else {
            contentContainer.setBackground(context.getResources().getDrawable(R.drawable.dialog_background));
        }
        if (uxDialogManager.getUpperCustomView() != null) {
            upperCustomViewContainer.addView(uxDialogManager.getUpperCustomView());
            uxDialogManager.getUpperCustomView().getRootView().setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            upperCustomViewContainer.requestLayout();
        }
        // The middle view goes into checkBoxContainer before the item rows are added below, so it
        // sits above them. addView comes before the margin check, so the edited params are the
        // ones the container assigned.
        if (uxDialogManager.getMiddleCustomView() != null) {
            checkBoxContainer.addView(uxDialogManager.getMiddleCustomView());
            if (uxDialogManager.getMiddleCustomViewMargins() != null && uxDialogManager.getMiddleCustomView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams middleCustomViewMargins = (LinearLayout.LayoutParams) uxDialogManager.getMiddleCustomView().getLayoutParams();
                middleCustomViewMargins.setMargins(
                        uxDialogManager.getMiddleCustomViewMargins().getStart(),
                        uxDialogManager.getMiddleCustomViewMargins().getTop(),
                        uxDialogManager.getMiddleCustomViewMargins().getEnd(),
                        uxDialogManager.getMiddleCustomViewMargins().getBottom());
                uxDialogManager.getMiddleCustomView().setLayoutParams(middleCustomViewMargins);
                uxDialogManager.getMiddleCustomView().requestLayout();
            }
        }
        // Runs after the default background is chosen, so any background the manager sets here
        // replaces it.
        uxDialogManager.setCustomBackground(context, contentContainer);
        uxDialogManager.setCustomFontColor(context, title, message, cancelButtonTitle);
        uxDialogManager.setCustomButtonBackground(context, nextButton);
        // Makes the clickable key inside the message a link whose callback comes from the
        // delegate; it is found and spanned the same way as the image placeholder.
        if (uxDialogManager.getClickableTextDelegate() != null) {
            String clickableTextKey = uxDialogManager.getClickableTextDelegate().getClickableTextKey();
            final Integer targetStringINdex = uxDialogManager.findTargetTextStartIndex(clickableTextKey);
            if (spannableMessage != null && targetStringINdex != null) {
                adjustClickableTextInPopUp(spannableMessage, targetStringINdex, targetStringINdex + clickableTextKey.length(), context, uxDialogManager.getClickableTextDelegate().getCallback());
            }
        }
        // The whole cancel text is underlined; the same non-empty check further down decides
        // between adding the click handler and hiding the view.
        if ((uxDialogManager.getCancelButtonText() != null) && !TextUtils.isEmpty(uxDialogManager.getCancelButtonText())) {
            SpannableString spanString = new SpannableString(uxDialogManager.getCancelButtonText());
            spanString.setSpan(new UnderlineSpan(), 0, uxDialogManager.getCancelButtonText().length(), 0);
            cancelButtonTitle.setText(spanString);
        }
        // Asks for the soft keyboard to be shown when the dialog window gets focus.
        if (uxDialogManager.isRequestKeyboardForEditText()) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Falls back to the default next-button string when the manager gives no text. The click
        // passes the manager's items to the next callback and leaves the dialog open.
        nextButton.bind(uxDialogManager.getNextButtonText() != null ? uxDialogManager.getNextButtonText() : context.getResources().getString(R.string.GDPR_Dialog_Next_Button), v -> {
            if (uxDialogManager.getNextButtonCallback() != null) {
                uxDialogManager.getNextButtonCallback().onNext(uxDialogManager.getItems());
            }
        });
        uxDialogManager.setSecondaryButton(context, secondaryButton);
        uxDialogManager.setNextButtonInfoLabelVisibility(nextButtonInfoLabelContainer);
        // The cancel button calls the cancel callback itself and then dismisses. Dismissing does
        // not fire the OnCancelListener, so the callback runs once.
        if ((uxDialogManager.getCancelButtonText() != null) && !TextUtils.isEmpty(uxDialogManager.getCancelButtonText())) {
            cancelButtonTitle.setOnClickListener(v -> {
                if (uxDialogManager.getCancelCallback() != null) {
                    uxDialogManager.getCancelCallback().onCancel();
                }
                closeDialogs();
            });
        } else {
            cancelButtonTitle.setVisibility(View.GONE);
        }
        // LinkMovementMethod makes clickable spans respond, and the transparent highlight stops a
        // colored flash when one is tapped.
        if (spannableMessage != null) {
            message.setText(spannableMessage);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setHighlightColor(Color.TRANSPARENT);
        } else {
            message.setVisibility(View.GONE);
        }
        // An HTML message replaces the spannable text, along with its spans, and makes the view
        // visible even when no plain message was given.
        if (uxDialogManager.getHtmlMessage() != null) {
            message.setText(Html.fromHtml(uxDialogManager.getHtmlMessage()));
            message.setVisibility(View.VISIBLE);
        }
        alertIcon.setVisibility(uxDialogManager.isShowAlertIcon() ? View.VISIBLE : View.GONE);
        // Adds one row per item according to its type. An item whose class does not match its type
        // is skipped. A required checkbox item disables next, and the row view gets nextButton to
        // work with. A pro item with no custom next text puts next into its loading state.
        for (DialogItemVM dialogItemVM : uxDialogManager.getItems()) {
            switch (dialogItemVM.getType()) {
                case ITEM_WITH_CHECK_BOX:
                    if (dialogItemVM instanceof DialogItemWithCheckBoxVM) {
                        DialogItemWithCheckBoxVM dialogItemWithCheckBoxVM = (DialogItemWithCheckBoxVM) dialogItemVM;
                        if (dialogItemWithCheckBoxVM.isRequired()) {
                            nextButton.disableButton(true);
                        }
                        checkBoxContainer.addView(uxDialogManager.getDialogWithCheckBoxItemView(context, dialogItemWithCheckBoxVM, nextButton));
                    }
                    break;
                case ITEM_WITH_ICON:
                    if (dialogItemVM instanceof UxDialogItemWithIconVM) {
                        checkBoxContainer.addView(uxDialogManager.getUxDialogWithIconItemView(context, (UxDialogItemWithIconVM) dialogItemVM));
                    }
                    break;
                case ITEM_LEVEL:
                    if (dialogItemVM instanceof UxDialogItemLevel) {
                        checkBoxContainer.addView(uxDialogManager.getUxDialogLevelView(context, (UxDialogItemLevel) dialogItemVM));
                    }
                    break;
                case ITEM_PRO:
                    if (dialogItemVM instanceof UxDialogProVM) {
                        checkBoxContainer.addView(uxDialogManager.getUxDialogProView(context, (UxDialogProVM) dialogItemVM));
                        if (uxDialogManager.getNextButtonText() == null) {
                            nextButton.setForLoading();
                        }
                    }
                    break;
            }
        }
        // The height is read from the attributes before show() and reused when setting the width.
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        if (uxDialogManager.getUpperImageRes() != null) {
            upperImage.setImageResource(uxDialogManager.getUpperImageRes());
            upperImage.setVisibility(View.VISIBLE);
        }
        // Shown after every view is configured; the content view is set after show() for the same
        // reason as in the other popups.
        alertDialog.show();
        alertDialog.getWindow().setLayout(popUpWidth, windowLp.height);
        // In this mode the click trap closes the dialog through closeDialogs, without the cancel
        // callback. Clearing FLAG_ALT_FOCUSABLE_IM lets an EditText in the dialog open the
        // keyboard, which starts hidden until the field is tapped.
        if (uxDialogManager.getShowKeyboardOnEditTextClick()) {
            closeButtonClickTrap.setVisibility(View.VISIBLE);
            closeButtonClickTrap.setOnClickListener(v -> {
                closeDialogs();
            });
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            closeButtonClickTrap.setVisibility(View.GONE);
        }
        alertDialog.setContentView(popUpView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The caller decides whether back and outside taps cancel the dialog.
        alertDialog.setCancelable(cancelable);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Runs once after the first layout, removing itself first. It clamps the window only when
        // the decor view is taller than the cap; for example a 2100 px decor view with a 1960 px
        // cap is set to 1960 px.
        alertDialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alertDialog.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (alertDialog.getWindow().getDecorView().getHeight() > maxPopUpHeight) {
                    alertDialog.getWindow().setLayout(popUpWidth, maxPopUpHeight);
                }
            }
        });
        // Back, outside tap and the close button end up here. The cancel callback runs unless the
        // manager says to skip it.
        alertDialog.setOnCancelListener(dialog -> {
            if (uxDialogManager.getCancelCallback() != null && !uxDialogManager.preventInvokeCancelCallbackOnDismiss()) {
                uxDialogManager.getCancelCallback().onCancel();
            }
            closeDialogs();
        });
    }

    /**
     * Shows the simple one-button dialog with no title and the layout's default button text.
     */
    public void showWordInfoDialog(Context context, String message) {
        showWordInfoDialog(context, null, message);
    }

    /**
     * Shows three tappable rows, reusing the speed popup's row ids, plus a close button. A null
     * title binds the rows as profile images; a non-null title sets the title and binds them as
     * file chooser sources. Any row tap reports that row's item id and closes; the close button
     * and cancelling close without a callback.
     */
    public void showSelectProfileImagePopup(Context context, SelectProfileImageCallback selectProfileImageCallback, String title) {
        int targetPopUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * GDPR_DIALOG_WIDTH_SCALE);
        int targetPopUpHeight = (int) context.getResources().getDimension(R.dimen.chat_bot_speed_popup_height);
        closeDialogs();
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_select_profile_image, null);
        if (title != null) {
            TextView titleTextView = popUpView.findViewById(R.id.title);
            titleTextView.setText(title);
        }
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(targetPopUpWidth, windowLp.height);

        FrameLayout dialogCloseButton = alertDialog.findViewById(R.id.dialogCloseButton);

        List<DialogSelectProfileImageItemView> dialogItemViews = Arrays.asList(
                ((DialogSelectProfileImageItemView) alertDialog.findViewById(R.id.slowRow)),
                ((DialogSelectProfileImageItemView) alertDialog.findViewById(R.id.midRow)),
                ((DialogSelectProfileImageItemView) alertDialog.findViewById(R.id.quickRow))
        );
        // A tap from a view that is not an item row just closes the dialog.
        View.OnClickListener clickListener = v -> {
            if (v instanceof DialogSelectProfileImageItemView) {
                int currentSelectedItemId = ((DialogSelectProfileImageItemView) v).getItemId();
                if (selectProfileImageCallback != null) {
                    selectProfileImageCallback.onSelectProfileImageClick(currentSelectedItemId);
                }
            }
            closeDialogs();
        };
        for (int i = 0; i < dialogItemViews.size(); i++) {
            dialogItemViews.get(i).setOnClickListener(clickListener);
            if (title == null) {
                dialogItemViews.get(i).bind(i);
            } else {
                dialogItemViews.get(i).bindForMessageFileChooserSource(i);
            }
        }
        dialogCloseButton.setOnClickListener(v -> closeDialogs());
        alertDialog.setOnCancelListener(dialog -> {
            closeDialogs();
        });
    }

    /**
     * Delegates to the four-argument version with a null title and the default button text.
     */
    public void showWordInfoDialog(Context context, String contentTitle, String contentMessage) {
        showWordInfoDialog(context, null, contentMessage, null);
    }

    /**
     * Shows a one-button message dialog at 70% of the screen width. A null title hides the title
     * view, and a null buttonTitle keeps the button text from the layout.
     */
    public void showWordInfoDialog(Context context, String title, String message, String buttonTitle) {
        closeDialogs();
        int targetPopUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_simple, null);
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(targetPopUpWidth, windowLp.height);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final TextView okTextView = popUpView.findViewById(R.id.okButtonText);
        TextView titleTextView = popUpView.findViewById(R.id.title);
        TextView messageTextView = popUpView.findViewById(R.id.message);

        messageTextView.setText(message);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        if (buttonTitle != null) {
            okTextView.setText(buttonTitle);
        }
        // The listener is cleared first, so a repeated tap during dismissal does nothing.
        okTextView.setOnClickListener(v -> {
            okTextView.setOnClickListener(null);
            closeDialogs();
        });
        alertDialog.setOnCancelListener(dialog -> {
            closeDialogs();
        });
    }

    /**
     * Convenience form: the dialog is cancellable and the title is not limited in length.
     */
    public void showWordInfoDialog(Context context,
                                   String title,
                                   String detailMessage,
                                   String leftOptionText,
                                   String rightOptionText,
                                   int iconResource,
                                   final View.OnClickListener leftOptionTextOnClickListener,
                                   final View.OnClickListener rightOptionTextOnClickListener,
                                   boolean reserved) {
        showWordInfoDialog(
                context,
                title,
                detailMessage,
                leftOptionText,
                rightOptionText,
                iconResource,
                leftOptionTextOnClickListener,
                rightOptionTextOnClickListener,
                reserved,
                true,
                false);
    }

    /**
     * Same as the nine-argument form, but the caller decides whether the title is limited; the
     * dialog stays cancellable.
     */
    public void showWordInfoDialog(Context context,
                                   String title,
                                   String detailMessage,
                                   String leftOptionText,
                                   String rightOptionText,
                                   int iconResource,
                                   final View.OnClickListener leftOptionTextOnClickListener,
                                   final View.OnClickListener rightOptionTextOnClickListener,
                                   boolean reserved,
                                   boolean limitContentSize) {
        showWordInfoDialog(
                context,
                title,
                detailMessage,
                leftOptionText,
                rightOptionText,
                iconResource,
                leftOptionTextOnClickListener,
                rightOptionTextOnClickListener,
                reserved,
                true,
                limitContentSize);
    }

    // reserved is not read here
    public void showWordInfoDialog(Context context,
                                   String title,
                                   String detailMessage,
                                   String leftOptionText,
                                   String rightOptionText,
                                   int iconResource,
                                   final View.OnClickListener leftOptionTextOnClickListener,
                                   final View.OnClickListener rightOptionTextOnClickListener,
                                   boolean reserved,
                                   boolean cancellable,
                                   boolean limitContentSize
    ) {
        // Two-option dialog at 87% of the screen width. detailMessage must be non-null, since
        // equals is called on it. Each option calls its listener, if any, and then closes.
        int targetPopUpWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.87);
        closeDialogs();
        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_info, null);
        alertDialog.setCancelable(cancellable);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        WindowManager.LayoutParams windowLp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(targetPopUpWidth, windowLp.height);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView icon = popUpView.findViewById(R.id.icon);
        final LinearLayout iconContainer = popUpView.findViewById(R.id.iconContainer);
        final RelativeLayout buttonContainer = popUpView.findViewById(R.id.buttonContainer);
        final TextView titleTextView = popUpView.findViewById(R.id.title);
        final TextView messageTextView = popUpView.findViewById(R.id.detailTextView);
        final TextView leftOptionTextView = popUpView.findViewById(R.id.okText);
        final TextView rightOptionTextView = popUpView.findViewById(R.id.cancelText);
        final LinearLayout contentContainer = popUpView.findViewById(R.id.contentContainer);
        // Limits the title to 4 lines, with a trailing ellipsis when it is longer.
        if (limitContentSize) {
            titleTextView.setMaxLines(4);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // An icon resource of 0 hides the whole icon container.
        if (iconResource != 0) {
            icon.setImageResource(iconResource);
        } else {
            iconContainer.setVisibility(View.GONE);
        }
        leftOptionTextView.setText(leftOptionText);
        // A null right option text hides that button, leaving only the left option.
        if (rightOptionText != null) {
            rightOptionTextView.setText(rightOptionText);
        } else {
            rightOptionTextView.setVisibility(View.GONE);
        }
        // The left option turns red only for the two titles compared here; any other title gets
        // the normal button color.
        if ((title != null) && (title.equals(context.getResources().getString(R.string.settings_logout_popup_title))
                || title.equals(context.getResources().getString(R.string.settings_delete_profile_popup_title)))) {
            leftOptionTextView.setTextColor(context.getResources().getColor(R.color.popupButtonRed));
        } else {
            leftOptionTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
        }

        // The right option turns red only for this one description text.
        if (detailMessage.equals(context.getResources().getString(R.string.leave_classroom_popup_description))) {
            rightOptionTextView.setTextColor(context.getResources().getColor(R.color.popupButtonRed));
        } else {
            rightOptionTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
        }

        // A missing or empty title hides the title view and gives the content an extra _10sdp
        // margin.
        if ((title == null) || title.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
            UiUtils.setMargin(contentContainer, null, null, null, Math.round(context.getResources().getDimension(R.dimen._10sdp)));
        } else {
            titleTextView.setText(title);
        }
        messageTextView.setText(detailMessage);
        // Both listeners are cleared before the caller's listener runs, so neither option can fire
        // twice while the dialog closes.
        leftOptionTextView.setOnClickListener(v -> {
            leftOptionTextView.setOnClickListener(null);
            rightOptionTextView.setOnClickListener(null);
            if (leftOptionTextOnClickListener != null) {
                leftOptionTextOnClickListener.onClick(v);
            }
            closeDialogs();
        });
        rightOptionTextView.setOnClickListener(v -> {
            leftOptionTextView.setOnClickListener(null);
            rightOptionTextView.setOnClickListener(null);
            if (rightOptionTextOnClickListener != null) {
                rightOptionTextOnClickListener.onClick(v);
            }
            closeDialogs();
        });
        alertDialog.setOnCancelListener(dialog -> {
            closeDialogs();
        });
        // Runs once, after the buttons are laid out, to keep the right option from overlapping the
        // left one. Its max width is the container width minus the left option width minus _25sdp;
        // for example 900 - 300 - 66 gives 534 px.
        buttonContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buttonContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rightOptionTextView.setMaxWidth(buttonContainer.getWidth() - leftOptionTextView.getWidth() - Math.round(context.getResources().getDimension(R.dimen._25sdp)));
            }
        });
    }
}
