package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.models.viewmodel.LessonVM;

/**
 * Builds the popups that offer PRO when the user reaches something PRO only.
 */
public class ProPopUpFactory {

    /**
     * What the user reached, each with its popup title and message.
     */
    public enum Type {
        LESSON_PRO(R.string.pro_popup_title_lesson_pro, R.string.pro_popup_message_lesson_pro),
        DAILY_LESSON_PRO(R.string.pro_popup_title_daily_lesson_pro, R.string.pro_popup_message_daily_lesson_pro),
        CHATBOT_PRO(R.string.pro_popup_title_chatbot_pro, R.string.pro_popup_message_chatbot_pro),
        GRAMMAR_PRO(R.string.pro_popup_title_grammar_pro, R.string.pro_popup_message_grammar_pro),
        EXPRESSION_LEARNER_PRO(R.string.pro_popup_title_expression_learner_pro, R.string.pro_popup_message_expression_learner_pro),
        CATALOGUE_PRO(R.string.pro_popup_title_catalogue_pro, R.string.pro_popup_message_catalogue_pro),
        TIMER_PRO(R.string.pro_popup_title_timer_pro, R.string.pro_popup_message_timer_pro);

        private final int titleRes;
        private final int messageRes;

        Type(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getMessageRes() {
            return messageRes;
        }
    }

    private ProPopUpFactory() {
    }

    /**
     * Null for a lesson that has no PRO popup, for example a placement test.
     */
    public static Type getProPopupTypeByLessonType(LessonVM lesson) {
        if (lesson == null || lesson.getLessonType() == null) {
            return null;
        }
        switch (lesson.getLessonType()) {
            case LESSON:
            case BONUS_LESSON:
            case EXERCISE:
                return Type.LESSON_PRO;
            case DAILY:
                return Type.DAILY_LESSON_PRO;
            case CHAT_BOT:
                return Type.CHATBOT_PRO;
            case GRAMMAR:
                return Type.GRAMMAR_PRO;
            case EXPRESSION_LEARNER:
                return Type.EXPRESSION_LEARNER_PRO;
            default:
                return null;
        }
    }

    /**
     * The popup of the type. The main button shows the custom text when one is given, else the
     * CTA title, with the fine print under it. onAccept runs on the main button; onOtherOffers
     * runs on the text under it (closing the popup otherwise runs nothing).
     */
    public static UXDialogManager createDialogVM(Type type, Context context, String ctaTitle, String finePrint, String customCtaText,
                                                 UXDialogManager.NextButtonCallback onAccept, UXDialogManager.CancelCallback onOtherOffers) {
        UxDialogProVM proItem = new UxDialogProVM(DialogItemVM.DialogItemType.ITEM_PRO, R.drawable.crown_with_pro_hint,
                context.getResources().getString(type.getTitleRes()),
                StringUtils.parseEmoji(context.getResources().getString(type.getMessageRes())).toString());
        return new UXDialogManager.Builder()
                .addDialogItem(proItem)
                .setNextButtonText(customCtaText != null ? customCtaText : ctaTitle)
                .setNextButtonInfoLabelContainerVisibility(true)
                .setNextButtonInfoLabelText(finePrint)
                .setNextButtonListener(onAccept)
                .setCancelButtonText(context.getResources().getString(R.string.pro_popup_other_offers))
                .setCancelCallback(onOtherOffers)
                .preventCancelCallbackInvokeOnDismiss()
                .setCustomBgRes(R.drawable.pro_popup_bg)
                .setCustomFontColor(R.color.white)
                .setNextButtonBgRes(R.drawable.pro_button_selector)
                .setNextButtonTextColorRes(R.color.pro_popup_cta_text_color)
                .setNextButtonBottomMargin(Math.round(context.getResources().getDimension(R.dimen.pro_popup_next_button_bottom_margin)))
                .setBottomMargin(Math.round(context.getResources().getDimension(R.dimen.pro_popup_bottom_margin)))
                .build();
    }
}
