/*
 * Runs a fill-the-gap test where the learner types each gap's answer into an input field below a
 * web view that renders the sentence. When a gap is tapped, the page calls loadAnswerToInput,
 * which puts that gap's stored answer into the input and shows the Next button. Next writes the
 * typed text into the matching FillTheGapAnswer and sends a shortened, escaped copy back through
 * setTestTag. The page reports progress through setFilledGaps, and enableCheckIfNeeded swaps Next
 * for the Checker once isReadyForCheck holds. Checking grades every gap, colours the tags through
 * JavaScript, and the page then calls setEvaluatedAnswers, which publishes the result and sets the
 * status.
 */
package com.application.xeropan.tests.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.chat.presenter.SoftKeyboardStateWatcher;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.core.event.CurrentTestCheckedEvent;
import com.application.xeropan.core.event.WrongAnswerSelected;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.tests.FillTheGapAnswer;
import com.application.xeropan.models.tests.FillTheGapItem;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.KeyboardManager;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.TestCorrectionView;
import com.application.xeropan.views.TestDescription;
import com.application.xeropan.views.input.InputView;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

// Fill-the-gap test where the answer of each gap is typed into an input field
@EFragment(R.layout.fragment_fill_the_gap_typing_test)
public class TestType27 extends FillTheGapParentFragment {

    /**
     * Asset names handed to webView.setAssets in init.
     */
    protected static final String FILL_THE_GAP_TYPING_JS_PATH = "test27.js";
    protected static final String FILL_THE_GAP_TYPING_CSS_PATH = "test5";
    /**
     * Word length limit used by getStringForGap; a word longer than this is cut after 15
     * characters in the tag shown in the page.
     */
    private static final int MAX_CHARACTERS_TO_ACCEPT_IN_ONE_WORD = 15;
    @ViewById
    ConstraintLayout fillTheGapTypingRoot;
    @ViewById
    XWebView webView;
    @ViewById
    FrameLayout testContentContainer;
    @ViewById
    TestDescription testDescription;
    @ViewById
    Checker checker;
    @ViewById
    ConstraintLayout nextBtn;
    @ViewById
    RelativeLayout audio;
    @ViewById
    InputView messageInputLayout;
    @ViewById
    Space nextBtnTopSpace;
    @ViewById
    ContentAudio contentAudio;
    @ViewById
    TestCorrectionView testCorrectionView;
    protected InputMethodManager imm;
    protected Handler handler;
    protected boolean isLoading = false;
    protected boolean isChecked = false;
    /**
     * Set and cleared by the soft keyboard watcher; setTextToInputAndEnable reads it so it does
     * not request the keyboard when it is already open.
     */
    protected boolean softKeyboardOpened = false;
    /**
     * Starts true and is cleared by evaluateTestAndSetResult at any wrong gap; nothing in this
     * class sets it back to true. The no-argument setTestInUI reads it.
     */
    protected boolean isAllAnswersCorrect = true;
    /**
     * Placeholder sent to the page when Next is pressed with blank input; the stored answer still
     * receives the raw input text.
     */
    protected final String EMPTY_GAP_STRING = "_____";

    @Override
    protected XWebView webView() {
        return webView;
    }

    @Override
    protected TestCorrectionView testCorrectionView() {
        return testCorrectionView;
    }

    @Override
    protected View audio() {
        return audio;
    }

    /**
     * Forwards only when the host is a ContentActivity; with any other host the call does nothing.
     */
    protected void setContentProgressbarVisibility(int visibility) {
        if (getActivity() instanceof ContentActivity) {
            ((ContentActivity) getActivity()).setContentProgressbarVisibility(visibility);
        }
    }

    /**
     * Returned as the exact-match flag to StringUtils.isAcceptable; a subclass can override it to
     * demand an exact match.
     */
    protected boolean getHasToUseExactMatch() {
        return false;
    }

    @JavascriptInterface
    public void loadAnswerToInput(String gapId) {
        onLoadAnswerToInput(gapId);
    }

    @JavascriptInterface
    public void setEvaluatedAnswers() {
        setTestInUI();
    }

    /**
     * Finds the answer whose gap id equals the id sent by the page; get() throws if no answer
     * matches. Showing Next afterwards lets the edited text be committed.
     */
    @UiThread
    protected void onLoadAnswerToInput(String clickedAnswerGapId) {
        setTextToInputAndEnable(Stream.of(test.getFillTheGapAnswers())
                .filter(fill -> fill.getGapId().equals(clickedAnswerGapId))
                .findFirst()
                .get()
                .getAnswer());
        hideCheckerAndShowNext();
    }

    /**
     * Compares one candidate answer with the user's answer for one gap, despite the plural name.
     */
    protected boolean isAllAnswersCorrect(String correctAnswer, String userAnswer) {
        return StringUtils.isAcceptable(correctAnswer, userAnswer, getHasToUseExactMatch());
    }

    @Override
    @UiThread
    protected void checkTest() {
        // Grading must run first so each isCorrect flag is set before the result string is built.
        evaluateTestAndSetResult();
        // For three gaps this builds, for example, "true;false;true;", and the substring below
        // drops the last semicolon before the string is passed to setTagColorsAfterEvaluation.
        StringBuilder correctOrNot = new StringBuilder();
        for (FillTheGapAnswer fillTheGapAnswer : test.getFillTheGapAnswers()) {
            correctOrNot.append(fillTheGapAnswer.isCorrect());
            correctOrNot.append(";");
        }
        // Posting runs loadUrl through the web view's message queue.
        if (webView() != null) {
            webView().post(() -> webView().loadUrl("javascript:setTagColorsAfterEvaluation(\"" + correctOrNot.substring(0, correctOrNot.length() - 1) + "\")"));
        }
    }

    protected void evaluateTestAndSetResult() {
        // Traverse fillTheGapAnswers
        // Put alternative answers and the real answer into the list
        // Iterate in them, and check is acceptable. If yes, then is correct
        for (FillTheGapAnswer fillTheGapAnswer : test.getFillTheGapAnswers()) {
            // The option with the same gap id holds the correct answer and its alternatives; get()
            // throws if none matches.
            FillTheGapItem correctGap = Stream.of(test.getFillTheGapsGraduationTestOptions())
                    .filter(fillTheGraduation -> fillTheGraduation.getGapId().equals(fillTheGapAnswer.getGapId()))
                    .findFirst()
                    .get();

            // The copy keeps the option's own alternative list unchanged when the main answer is
            // inserted; index 0 makes the main answer the first candidate checked.
            List<String> answersToCheck = new ArrayList<>(correctGap.getAlternativeAnswers());
            answersToCheck.add(0, correctGap.getAnswer());

            boolean isCorrect = false;
            // Stops at the first acceptable candidate, so one match is enough to mark the gap
            // correct.
            for (String answer : answersToCheck) {
                if (isAllAnswersCorrect(answer, fillTheGapAnswer.getAnswer())) {
                    isCorrect = true;
                    break;
                }
            }
            if (!isCorrect) {
                isAllAnswersCorrect = false;
            }
            fillTheGapAnswer.setCorrect(isCorrect);
        }
        // Records the whole answer list, now carrying a correctness flag on each answer.
        addAdvancedTestResult(test.getId(), test.getFillTheGapAnswers());
    }

    @Override
    protected void showHelp() {
        // Hides the keyboard and input and shows the Checker while Next fades out, before the base
        // class shows the help.
        KeyboardManager.hideKeyboard(getContentActivity(), messageInputLayout.getEditText());
        messageInputLayout.setVisibility(View.GONE);
        checker.setVisibility(View.VISIBLE);
        AnimationHelper.alphaFadeOutAnimation(nextBtn);
        super.showHelp();
    }

    @Override
    protected void showMotivation() {
        KeyboardManager.hideKeyboard(getContentActivity(), messageInputLayout.getEditText());
        messageInputLayout.setVisibility(View.GONE);
        super.showMotivation();
    }

    /**
     * Restores Next and the input; the Checker is hidden after the base call, so it ends up
     * invisible.
     */
    @Override
    public void hideHelp() {
        nextBtn.setVisibility(View.VISIBLE);
        messageInputLayout.setVisibility(View.VISIBLE);
        super.hideHelp();
        checker.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs after the views are injected. Without a test it returns after creating imm and the
     * handler, so the web view, Checker and input are never set up.
     */
    @AfterViews
    protected void init() {
        if (getActivity() != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        handler = new Handler(Looper.getMainLooper());

        if (test == null) {
            Log.d("TestType1-->:", "There is no test!");
            return;
        }
        webView.setAssets(FILL_THE_GAP_TYPING_CSS_PATH, FILL_THE_GAP_TYPING_JS_PATH);
        testHelpContainer = getView().findViewById(R.id.helpTextContainer);
        testContainer = getView().findViewById(R.id.baseTestContainer);
        // The Checker serves as the base class's bottom button, and it starts in the NEXT state.
        bottomButton = checker;
        checkerState = TestFragment.CheckerState.NEXT;

        // Software rendering for the web view
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Description, audio, web content and the disabled Checker are set up only for a test that
        // has not been checked yet; the keyboard watcher, Checker sizing, Next listener and input
        // binding run for every status.
        if (getStatus().equals(TestFragment.TestStatus.NO_CHECKED)) {
            testDescription.setText(test, lesson);
            if (test.getAudio() == null) {
                // Without audio the input is anchored to the spacer above Next; with audio it sits
                // on top of the audio player.
                setConstraintTo(messageInputLayout, ConstraintSet.BOTTOM, nextBtnTopSpace, ConstraintSet.BOTTOM);
                audio.setVisibility(View.GONE);
            } else {
                setConstraintTo(messageInputLayout, ConstraintSet.BOTTOM, audio, ConstraintSet.TOP);
                contentAudio.bind(new ContentAssetModel(test.getAudio()), getActivity(), getPageId());
                audio.setVisibility(View.VISIBLE);
            }
            setWebView();
            checker.disableCheck();
            checker.upAnim(false);
        }
        initSoftInputWatcher();
        setupChecker();
        measureCheckerAndSetNextButtonHeight();
        setNextButtonListener();

        messageInputLayout.bind(getLessonContentLanguageIdFromLesson(lesson), R.string.input_view_hint_fill_the_gap_typing_test);
        if (test.getAudio() == null) {
            // Extra bottom padding is added only when there is no audio player below the input.
            messageInputLayout.setPadding(messageInputLayout.getPaddingLeft(), messageInputLayout.getPaddingTop(), messageInputLayout.getPaddingRight(), Math.round(getResources().getDimension(R.dimen._8sdp)));
        }

        // Focus given to the web view is passed on to the input field.
        webView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                messageInputLayout.requestEditTextFocus();
            }
        });
    }

    protected void toggleSpecialCharactersViewIfNeeded(boolean show) {
        if (messageInputLayout != null) {
            messageInputLayout.showOrHideSpecialCharactersView(show);
        }
    }

    protected void initSoftInputWatcher() {
        // An open keyboard hides the description and progress bar and shows the special-characters
        // view; closing it reverses all three. The view changes happen only while testDescription
        // is injected.
        new SoftKeyboardStateWatcher(testContentContainer).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                softKeyboardOpened = true;
                if (testDescription != null) {
                    testDescription.setVisibility(View.GONE);
                    toggleSpecialCharactersViewIfNeeded(true);
                    setContentProgressbarVisibility(View.GONE);
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                softKeyboardOpened = false;
                if (testDescription != null) {
                    testDescription.setVisibility(View.VISIBLE);
                    toggleSpecialCharactersViewIfNeeded(false);
                    setContentProgressbarVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    @UiThread
    protected void enableCheckIfNeeded() {
        // When ready, the keyboard is hidden, and 300 ms later the Checker is enabled and shown,
        // Next is hidden and input is disabled. The isAdded and null checks cover the fragment
        // being detached during the delay. Otherwise input is re-enabled and Next is shown again.
        if (isReadyForCheck()) {
            KeyboardManager.hideKeyboard(getContentActivity(), messageInputLayout.getEditText());
            handler.postDelayed(() -> {
                if (isAdded()) {
                    if (checker != null && nextBtn != null) {
                        checker.enableCheck();
                        checker.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.INVISIBLE);
                        messageInputLayout.setInputEnabled(false);
                    }
                }
            }, 300L);
        } else {
            messageInputLayout.setInputEnabled(true);
            hideCheckerAndShowNext();
        }
    }

    /**
     * Clones the root's current constraints, adds the one connection and applies the set back, so
     * all other constraints are kept.
     */
    protected void setConstraintTo(View viewToChange, int firstConstraint, View toView, int anotherConstraint) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fillTheGapTypingRoot);
        constraintSet.connect(viewToChange.getId(), firstConstraint, toView.getId(), anotherConstraint);
        constraintSet.applyTo(fillTheGapTypingRoot);
    }

    /**
     * The listener removes itself on the first layout pass, so the heights are copied once. The
     * Checker is hidden only after it has been measured.
     */
    protected void measureCheckerAndSetNextButtonHeight() {
        // Give the Next button and the Checker the Checker's measured height
        checker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ConstraintLayout.LayoutParams nextParams = (ConstraintLayout.LayoutParams) nextBtn.getLayoutParams();
                ConstraintLayout.LayoutParams checkerParams = (ConstraintLayout.LayoutParams) checker.getLayoutParams();
                nextParams.height = checker.getMeasuredHeight();
                checkerParams.height = checker.getMeasuredHeight();
                nextBtn.setLayoutParams(nextParams);
                checker.setLayoutParams(checkerParams);
                checker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                checker.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called from page JavaScript; clearing the text is posted to the input view so it runs on
     * that view's thread.
     */
    @Override
    @JavascriptInterface
    public void setFilledGaps(int filledGaps) {
        super.setFilledGaps(filledGaps);
        messageInputLayout.post(() -> messageInputLayout.clearText());
    }

    protected void setNextButtonListener() {
        nextBtn.setOnClickListener(v -> {
            // Store the typed answer for the current gap and show it in the web view
            String completedTag = StringUtils.isBlankString(messageInputLayout.getText()) ? EMPTY_GAP_STRING : getStringForGap(messageInputLayout.getText());
            // currentTagListId is the gap currently being edited; get() throws if no answer
            // carries that id.
            FillTheGapAnswer fillTheGapAnswer = Stream.of(test.getFillTheGapAnswers())
                    .filter(fill -> fill.getGapId().equals(String.valueOf(currentTagListId)))
                    .findFirst()
                    .get();
            // The full typed text is stored for grading, not the shortened tag.
            fillTheGapAnswer.setAnswer(messageInputLayout.getText());
            // Escape the text so it stays inside the JavaScript string literal
            String escapedTag = completedTag.replace("\\", "\\\\").replace("\"", "\\\"");
            webView.loadUrl("javascript:setTestTag(" + currentTagListId + ", \"" + escapedTag + "\")");
        });
    }

    /**
     * Splits on runs of punctuation and whitespace and looks for the first word longer than 15
     * characters. Example: "hello extraordinarilylongword" finds the 23-character word at index 6,
     * keeps substring(0, 21) and returns "hello extraordinarily…". Input without such a word is
     * returned unchanged.
     */
    protected String getStringForGap(String emptyGapString) {
        String[] words = emptyGapString.split("[\\p{Punct}\\s]+");
        boolean hasBiggerStringThanMaxLength = false;
        String biggestString = "";
        for (String word : words) {
            if (word.length() > MAX_CHARACTERS_TO_ACCEPT_IN_ONE_WORD) {
                hasBiggerStringThanMaxLength = true;
                biggestString = word;
                break;
            }
        }
        if (hasBiggerStringThanMaxLength) {
            // Cut the text after the allowed length of the overlong word and end it with an ellipsis
            emptyGapString = emptyGapString.substring(0, emptyGapString.indexOf(biggestString) + MAX_CHARACTERS_TO_ACCEPT_IN_ONE_WORD) + '\u2026';
        }
        return emptyGapString;
    }

    @Click(R.id.checker)
    public void checkClicked() {
        onCheckClicked();
    }

    @Click(R.id.nextBtn)
    public void nextClicked() {
        doOnNextButtonClick();
    }

    /**
     * Result handler that receives counts. A correct result with checkedCount different from
     * expectedCount still fires WrongAnswerSelected. Unlike the no-argument version, it records
     * the result with addTestResult. The touch listener consumes every touch, so the page no
     * longer reacts.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public void setTestInUI(boolean isCorrect, int checkedCount, int expectedCount) {
        webView.setOnTouchListener((v, event) -> true);
        checker.showNext();

        if (testMotivationController != null) {
            testMotivationController.handleAnswer(testHelpContainer, this, isCorrect);
        }

        ServiceBus.triggerEvent(new CurrentTestCheckedEvent(test, isCorrect));

        if (isCorrect) {
            setStatus(TestFragment.TestStatus.CORRECT);
            if (checkedCount != expectedCount) {
                ServiceBus.triggerEvent(new WrongAnswerSelected(test));
            }
            if (!testCorrectionView.isBound()) {
                hideAudioIfShown();
                testCorrectionView.bindForFillTheGap(test, getCorrectAnswerTranslation(), true, getRightAnswerTitle(), null, test.isGoogleTranslated());
                showCorrectAnswerView();
            }
            addTestResult(true, test.getId());
        } else {
            ServiceBus.triggerEvent(new WrongAnswerSelected(test));
            setStatus(TestFragment.TestStatus.INCORRECT_NO_FIXED);
            addTestResult(false, test.getId());
        }
        setSolved(true);
    }

    /**
     * Uses isAllAnswersCorrect as graded by evaluateTestAndSetResult. The answers were already
     * recorded there through addAdvancedTestResult, so no addTestResult call is made here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public void setTestInUI() {
        webView.setOnTouchListener((v, event) -> true);
        checker.showNext();

        if (testMotivationController != null) {
            testMotivationController.handleAnswer(testHelpContainer, this, isAllAnswersCorrect);
        }

        ServiceBus.triggerEvent(new CurrentTestCheckedEvent(test, isAllAnswersCorrect));

        if (isAllAnswersCorrect) {
            setStatus(TestFragment.TestStatus.CORRECT);
            if (!testCorrectionView.isBound()) {
                hideAudioIfShown();
                testCorrectionView.bindForFillTheGap(test, getCorrectAnswerTranslation(), true, getRightAnswerTitle(), null, test.isGoogleTranslated());
                showCorrectAnswerView();
            }
        } else {
            ServiceBus.triggerEvent(new WrongAnswerSelected(test));
            setStatus(TestFragment.TestStatus.INCORRECT_NO_FIXED);
        }
        setSolved(true);
    }


    /**
     * Joins the main answer of each gap with a trailing semicolon kept, such as "went;home;".
     * Alternative answers are not sent to correctionTest.
     */
    @Override
    public void showCorrectAnswer() {
        if (webView() != null) {
            StringBuilder correctAnswers = new StringBuilder();
            for (FillTheGapItem fillTheGapsGraduationTestOption : test.getFillTheGapsGraduationTestOptions()) {
                correctAnswers.append(fillTheGapsGraduationTestOption.getAnswer());
                correctAnswers.append(";");
            }
            webView().post(() -> webView().loadUrl("javascript:correctionTest(\"" + correctAnswers + "\")"));
        }
    }

    /**
     * The keyboard is requested only when imm exists and the keyboard is not already open; imm
     * stays null if init ran without an activity.
     */
    @UiThread
    protected void setTextToInputAndEnable(String text) {
        messageInputLayout.setInputEnabled(true);
        messageInputLayout.setText(text);
        if (imm != null) {
            if (!softKeyboardOpened) {
                messageInputLayout.requestEditTextFocus();
                imm.showSoftInput(messageInputLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Disabling the check as well as hiding the Checker leaves it inactive until
     * enableCheckIfNeeded turns it on again.
     */
    @UiThread
    protected void hideCheckerAndShowNext() {
        nextBtn.setVisibility(View.VISIBLE);
        checker.setVisibility(View.INVISIBLE);
        checker.disableCheck();
    }

}
