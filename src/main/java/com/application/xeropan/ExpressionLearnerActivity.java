package com.application.xeropan;

import android.widget.FrameLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.ExpressionLearnerDetailsFragment_;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The expression learner: hosts ExpressionLearnerDetailsFragment with the user's expressions and
 * answers its questions about the free users' lesson time limit.
 */
@EActivity(R.layout.activity_expression_learner)
public class ExpressionLearnerActivity extends XActivity {

    @ViewById
    FrameLayout shopContainer;

    @AfterViews
    void init() {
        if (getTitleBar() != null) {
            getTitleBar().init(this, getString(R.string.library_expression_learner));
        }
        if (getSupportFragmentManager().findFragmentById(R.id.expressionLearnerContainer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.expressionLearnerContainer, ExpressionLearnerDetailsFragment_.builder()
                            .selectedTab(ExpressionLearnerTab.PASSIVE_WORDS).build())
                    .commit();
        }
    }

    /**
     * The lesson time limit applies to free users who have one.
     */
    public boolean lessonTimerAvailable() {
        return hasTimeInLessonsLimit() && app.getSignedInUser() != null && !app.getSignedInUser().isPro();
    }

    public boolean hasTimeToSolveLessons() {
        if (lessonTimer == null) {
            lessonTimer = LessonTimer_.getInstance_(this);
        }
        return lessonTimer.hasTimeToSolveLessons();
    }

    /**
     * The lesson time is used up: the pro offer for unlimited time is shown.
     */
    public void showRunOutOfTimeProPopup() {
        initAndShowProPopup(ProPopUpFactory.Type.TIMER_PRO, shopContainer);
    }

    /**
     * Tells that the chosen tab has no expression to practise yet. The start button, left in its
     * loading state by the tap, is reset when the popup is closed.
     */
    public void showNotEnoughExpressionPopUp(final UxMainButtonView startLessonButton, ExpressionLearnerType tabType, boolean showCloseButton) {
        String message = getString(ExpressionLearnerType.CATEGORY_EXPRESSIONS.equals(tabType)
                ? R.string.not_enough_expression_popup_message_category
                : R.string.not_enough_expression_popup_message);
        UXDialogManager.Builder builder = new UXDialogManager.Builder()
                .setTitle(getString(R.string.not_enough_expression_popup_title))
                .setMessage(message)
                .setNextButtonText(getString(R.string.not_enough_expression_popup_button))
                .setNextButtonListener(list -> simplePopupHelper.closeDialogs())
                .setCancelCallback(() -> {
                    if (startLessonButton != null) {
                        startLessonButton.resetButton();
                    }
                });
        if (showCloseButton) {
            builder.showCloseButton();
        }
        simplePopupHelper.showUXDialog(this, builder.build(), true);
    }
}
