package com.application.xeropan.tests.fragments;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.models.tests.FillTheGapAnswer;
import com.application.xeropan.models.tests.FillTheGapItem;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.views.TestCorrectionView;

/**
 * Base of the fill-the-gap tests. The gaps are shown in a web view whose page script reports,
 * through the JavaScript interface below, the number of gaps, the gap being edited and how many
 * gaps are filled. Subclasses hand over their own views.
 */
public abstract class FillTheGapParentFragment extends TestFragment {

    /**
     * The name under which the page script reaches this fragment.
     */
    protected static final String JS_INTERFACE_NAME = "Android";
    protected int currentTagListId;
    protected int allGaps;
    protected int filledGaps;

    protected abstract XWebView webView();

    protected abstract TestCorrectionView testCorrectionView();

    protected abstract View audio();

    protected abstract void enableCheckIfNeeded();

    public abstract void setTestInUI(boolean isCorrect, int checkedCount, int expectedCount);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void setWebView() {
        webView().getSettings().setJavaScriptEnabled(true);
        webView().addJavascriptInterface(this, JS_INTERFACE_NAME);
        webView().loadContent(getGapsHtml());
    }

    /**
     * The test's text with each gap {id} as a span that holds the gap's id, its right answer and
     * its options (the options of the gap and the distractors, separated by ';'), for the page
     * script.
     */
    protected String getGapsHtml() {
        String html = TextUtils.htmlEncode(test.getText() != null ? test.getText() : "");
        for (FillTheGapAnswer gap : test.getFillTheGapAnswers()) {
            String answer = "";
            StringBuilder options = new StringBuilder();
            for (FillTheGapItem item : test.getFillTheGapsGraduationTestOptions()) {
                if (gap.getGapId().equals(item.getGapId()) && !item.isDistract()) {
                    answer = item.getAnswer();
                }
                if (gap.getGapId().equals(item.getGapId()) || item.isDistract()) {
                    options.append(options.length() > 0 ? ";" : "").append(item.getAnswer());
                }
            }
            html = html.replace("{" + gap.getGapId() + "}", "<span class=\"gap\" id=\"gap" + gap.getGapId()
                    + "\" data-gap=\"" + gap.getGapId() + "\" data-answer=\"" + TextUtils.htmlEncode(answer)
                    + "\" data-options=\"" + TextUtils.htmlEncode(options.toString()) + "\">_____</span>");
        }
        return html;
    }

    /**
     * Ready once the page has reported its gaps and every one of them is filled.
     */
    protected boolean isReadyForCheck() {
        return allGaps > 0 && filledGaps == allGaps;
    }

    @JavascriptInterface
    public void setAllGaps(int allGaps) {
        this.allGaps = allGaps;
    }

    @JavascriptInterface
    public void setCurrentTagListId(int gapId) {
        currentTagListId = gapId;
    }

    @JavascriptInterface
    public void setFilledGaps(int filledGaps) {
        this.filledGaps = filledGaps;
        enableCheckIfNeeded();
    }

    /**
     * The page script's verdict: whether the test is correct, and how many gaps were answered
     * right out of how many.
     */
    @JavascriptInterface
    public void setResult(boolean isCorrect, int checkedCount, int expectedCount) {
        setTestInUI(isCorrect, checkedCount, expectedCount);
    }

    protected void hideAudioIfShown() {
        if (audio() != null && audio().getVisibility() == View.VISIBLE) {
            audio().setVisibility(View.GONE);
        }
    }

    protected void showCorrectAnswerView() {
        AnimationHelper.alphaFadeInAnimation(testCorrectionView());
    }
}
