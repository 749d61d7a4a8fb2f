package com.application.xeropan.tests.fragments;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XWebView;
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
