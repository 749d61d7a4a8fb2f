package com.application.xeropan.core;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.tests.FillTheGapAnswer;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.views.Checker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Base of the test pages of a lesson. It holds the test and its status, runs the check and next
 * buttons, shows help and motivation over the test, and keeps the result until the host
 * (the lesson screen) collects it. The host hands in the lesson, the page index and listeners.
 */
@EFragment
public abstract class TestFragment extends Fragment {

    public enum TestStatus {
        NO_CHECKED, CORRECT, INCORRECT_NO_FIXED
    }

    /**
     * What the bottom button offers: checking the answer, or going on to the next page.
     */
    public enum CheckerState {
        CHECK, NEXT
    }

    /**
     * Reacts to an answer, for example with a motivating message in the help container.
     */
    public interface TestMotivationController {
        void handleAnswer(TestHelpContainerView testHelpContainer, TestFragment testFragment, boolean isCorrect);
    }

    /**
     * Told when the user asks for the next page.
     */
    public interface NextTestListener {
        void onNextTest(TestFragment testFragment);
    }

    /**
     * Titles of the correct-answer popup, loaded from resources by the generated subclasses.
     */
    public static String[] correctAnswerTitles;

    private static final Random RANDOM = new Random();

    @FragmentArg
    protected TestDTO test;

    @App
    protected XeropanApplication app;

    @Bean
    protected ResourceManager resourceManager;

    @Bean
    protected XAudioManager audioManager;

    protected LessonDTO lesson;
    protected int pageId;
    protected TestHelpContainerView testHelpContainer;
    protected View testContainer;
    protected Checker bottomButton;
    protected CheckerState checkerState = CheckerState.CHECK;
    protected TestMotivationController testMotivationController;

    private NextTestListener nextTestListener;
    private TestStatus status = TestStatus.NO_CHECKED;
    private boolean solved;
    private boolean correctAnswerPopupShown;
    private Boolean result;
    private List<FillTheGapAnswer> advancedResult = new ArrayList<>();

    /**
     * Evaluates the user's answer and shows the outcome.
     */
    protected abstract void checkTest();

    /**
     * Shows the correct answer in the test's own view.
     */
    public void showCorrectAnswer() {
    }

    @AfterViews
    protected void initBase() {
        if (testHelpContainer != null) {
            testHelpContainer.setVisibility(View.GONE);
        }
    }

    // region host

    public TestDTO getTest() {
        return test;
    }

    public void setLesson(LessonDTO lesson) {
        this.lesson = lesson;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setTestMotivationController(TestMotivationController testMotivationController) {
        this.testMotivationController = testMotivationController;
    }

    public void setNextTestListener(NextTestListener nextTestListener) {
        this.nextTestListener = nextTestListener;
    }

    /**
     * The lesson screen hosting this page, or null under another host.
     */
    protected ContentActivity getContentActivity() {
        return getActivity() instanceof ContentActivity ? (ContentActivity) getActivity() : null;
    }

    /**
     * The language of the lesson's content, or the app's content language without a lesson.
     */
    protected String getLessonContentLanguageIdFromLesson(LessonDTO lesson) {
        return lesson != null ? lesson.getLessonContentLanguageId() : app.getContentLanguage();
    }

    // endregion

    // region status and result

    public TestStatus getStatus() {
        return status;
    }

    public void setStatus(TestStatus status) {
        this.status = status;
    }

    public boolean isSolved() {
        return solved;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    protected void addTestResult(boolean correct, int testId) {
        result = correct;
    }

    /**
     * Keeps the answer given for each gap, with whether it was correct.
     */
    protected void addAdvancedTestResult(int testId, List<FillTheGapAnswer> answers) {
        advancedResult = new ArrayList<>(answers);
    }

    /**
     * Whether the test was answered correctly, or null before it is checked.
     */
    public Boolean getResult() {
        return result;
    }

    public List<FillTheGapAnswer> getAdvancedResult() {
        return advancedResult;
    }

    // endregion

    // region bottom button

    /**
     * Before the check the bottom button checks the answer; afterwards it leads to the next page.
     */
    protected void setupChecker() {
        if (bottomButton == null) {
            return;
        }
        bottomButton.setOnClickListener(v -> {
            if (getStatus() == TestStatus.NO_CHECKED) {
                onCheckClicked();
            } else {
                doOnNextButtonClick();
            }
        });
    }

    protected void onCheckClicked() {
        if (bottomButton != null) {
            bottomButton.disableCheck();
        }
        checkerState = CheckerState.NEXT;
        checkTest();
    }

    protected void doOnNextButtonClick() {
        hideCorrectAnswerPopup();
        if (nextTestListener != null) {
            nextTestListener.onNextTest(this);
        }
    }

    // endregion

    // region help, motivation and correct answer

    /**
     * The help container covers the test content.
     */
    protected void showHelp() {
        if (testContainer != null) {
            testContainer.setVisibility(View.INVISIBLE);
        }
        AnimationHelper.alphaFadeInAnimation(testHelpContainer);
    }

    public void hideHelp() {
        if (testHelpContainer != null) {
            testHelpContainer.setVisibility(View.GONE);
        }
        if (testContainer != null) {
            testContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the help container, which the motivation controller fills, over the test's bottom.
     */
    protected void showMotivation() {
        AnimationHelper.alphaFadeInAnimation(testHelpContainer);
    }

    @UiThread
    public void showCorrectAnswerPopup(boolean withAnimation) {
        correctAnswerPopupShown = true;
        showCorrectAnswer();
    }

    @UiThread
    public void hideCorrectAnswerPopup() {
        correctAnswerPopupShown = false;
    }

    public boolean isCorrectAnswerPopupShown() {
        return correctAnswerPopupShown;
    }

    /**
     * One of the correct-answer titles, picked at random.
     */
    protected String getRightAnswerTitle() {
        if (correctAnswerTitles == null || correctAnswerTitles.length == 0) {
            return "";
        }
        return correctAnswerTitles[RANDOM.nextInt(correctAnswerTitles.length)];
    }

    protected String getCorrectAnswerTranslation() {
        return test != null ? test.getTranslation() : null;
    }

    // endregion
}
