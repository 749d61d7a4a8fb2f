/*
 * initMain loads the gap page only for an unchecked test and hooks option clicks onto the list.
 * When a gap is clicked, the page script calls setTags, and setAdapter then swaps in a
 * subclass-built list of that gap's options; clicks on an option go through isAllowClick to
 * onItemClicked. The parent's setFilledGaps drives enableCheckIfNeeded. checkTest sets isChecked
 * and asks the script for a verdict, which returns through setResult to setTestInUI, and that
 * method closes the list and reports the result. After isChecked is set, no new option list is
 * shown.
 */
package com.application.xeropan.tests.fragments;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.core.event.CurrentTestCheckedEvent;
import com.application.xeropan.core.event.WrongAnswerSelected;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.tests.adapters.BaseFillTheGapRecyclerAdapter;
import com.application.xeropan.tests.view.TestType5ListItem;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.TestCorrectionView;
import com.application.xeropan.views.TestDescription;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fill-the-gap test where the answer of a gap is chosen from a list. Clicking a gap in the web
 * view makes the page script send that gap's options through setTags; the options are listed
 * below the text, and a chosen option is written into the gap by the subclass.
 */
public abstract class BaseFillTheGapChoosingFragment extends FillTheGapParentFragment {

    /**
     * First argument of webView.setAssets, paired with each subclass's script from getJsPath.
     */
    protected static final String FILL_THE_GAP_CSS_PATH = "test5";
    @ViewById
    XWebView webView;
    @ViewById
    FrameLayout webViewContainer;
    @ViewById
    ConstraintLayout rootLayout;
    @ViewById
    RelativeLayout audio;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    LinearLayout check;
    @ViewById
    FrameLayout listViewRelative;
    @ViewById
    Checker checker;
    @ViewById
    TestDescription testDescription;
    @ViewById
    ContentAudio contentAudio;
    @ViewById
    TestCorrectionView testCorrectionView;
    /**
     * Replaced on each setTags call; null until the first gap is clicked.
     */
    protected BaseFillTheGapRecyclerAdapter mAdapter;
    /**
     * Set once the first list is shown, so only that first list fades in.
     */
    protected boolean isBound = false;
    /**
     * Set from the split option count: "a;b" gives two options and true, while a string of only
     * ';' splits into no entries and gives false.
     */
    protected boolean allowClick = false;
    /**
     * Set in checkTest; after that, setAdapter ignores any option list the page sends.
     */
    protected boolean isChecked = false;

    /**
     * Builds the option list of one gap from its ';'-separated tag string.
     */
    protected abstract BaseFillTheGapRecyclerAdapter getNewAdapter(String tags);

    protected abstract String getJsPath();

    protected abstract boolean getScrollFadingEnabled();

    /**
     * Decides for each clicked position whether the click reaches onItemClicked.
     */
    protected abstract boolean isAllowClick(int position);

    protected abstract void onItemClicked(View view, int position);

    protected abstract void selectItemView(TestType5ListItem view, int position);

    /**
     * Receives the verdict after setTestInUI has set the status and the solved state.
     */
    protected abstract void setTestResult(boolean result);

    @Override
    protected XWebView webView() {
        return webView;
    }

    @Override
    protected TestCorrectionView testCorrectionView() {
        return testCorrectionView;
    }

    @AfterViews
    protected void initMain() {
        // Without a test, no view is set up and the checker is not configured.
        if (test == null) {
            return;
        }
        webView.setAssets(FILL_THE_GAP_CSS_PATH, getJsPath());
        // Hands the parent class its help and test containers and makes the checker its bottom
        // button.
        testHelpContainer = getView().findViewById(R.id.helpTextContainer);
        testContainer = getView().findViewById(R.id.baseTestContainer);
        bottomButton = checker;

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setVerticalFadingEdgeEnabled(getScrollFadingEnabled());
        // Every option view gets the click listener when it is attached, so rebuilt adapters need
        // no wiring of their own.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> {
                    // The position is looked up at click time, because the view may have been
                    // bound to another option since it was attached; NO_POSITION covers a view
                    // that is being removed.
                    int position = recyclerView.getChildAdapterPosition(v);
                    if (position != RecyclerView.NO_POSITION && isAllowClick(position)) {
                        onItemClicked(v, position);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // The listener is dropped on detach, so a detached view handles no clicks.
                view.setOnClickListener(null);
            }
        });

        // Description, audio and page are loaded only for a test not yet checked; for any other
        // status only setupChecker runs.
        if (getStatus().equals(TestFragment.TestStatus.NO_CHECKED)) {
            testDescription.setText(test, lesson);
            if (test.getAudio() == null) {
                audio.setVisibility(View.GONE);
            } else {
                contentAudio.bind(new ContentAssetModel(test.getAudio()), getActivity(), getPageId());
                audio.setVisibility(View.VISIBLE);
            }
            // Loads the gap page and exposes this fragment to its script.
            setWebView();
            // The check stays off until the page reports, through setFilledGaps, that every gap is
            // filled.
            checker.disableCheck();
        }
        setupChecker();
    }

    /**
     * Called by the page script when a gap is clicked: gapId is the gap, tagsString its options
     * separated by ';', hasAlreadyClicked the text the gap holds now.
     */
    @JavascriptInterface
    public void setTags(int gapId, String tagsString, String hasAlreadyClicked) {
        // The gap id is stored before listing, so later option clicks refer to this gap.
        currentTagListId = gapId;
        // JavaScript interface calls arrive off the main thread; setAdapter is @UiThread, so the
        // list is swapped on the main thread.
        setAdapter(tagsString.split(";"), tagsString);
    }

    /**
     * Lists the options of the current gap; nothing changes once the test is checked.
     */
    @UiThread
    public void setAdapter(String[] tags, String tagsString) {
        // recyclerView is null once the view is gone, so a late call from the script does nothing.
        if (isChecked || recyclerView == null) {
            return;
        }
        // Each gap gets a new adapter; the attach listener wires the click handling of its views.
        mAdapter = getNewAdapter(tagsString);
        recyclerView.setAdapter(mAdapter);
        if (!isBound) {
            AnimationHelper.alphaFadeInAnimation(recyclerView);
        }
        allowClick = tags.length > 0;
        isBound = true;
    }

    @Override
    @UiThread
    protected void enableCheckIfNeeded() {
        if (isReadyForCheck()) {
            checker.enableCheck();
        } else {
            checker.disableCheck();
        }
    }

    /**
     * Asks the page script to evaluate the gaps; it answers through setResult or a subclass's own
     * interface method.
     */
    @Override
    protected void checkTest() {
        // Both flags are set before the script is asked, so option lists that arrive while it
        // evaluates are ignored.
        isChecked = true;
        allowClick = false;
        // The verdict comes back later through setResult, not as a return value.
        webView.loadUrl("javascript:checkTest()");
    }

    @Override
    @UiThread
    public void setTestInUI(boolean isCorrect, int checkedCount, int expectedCount) {
        // The options fade out and the checker switches to its next button.
        AnimationHelper.alphaFadeOutAnimation(recyclerView);
        checker.showNext();

        if (testMotivationController != null) {
            testMotivationController.handleAnswer(testHelpContainer, this, isCorrect);
        }
        // Each checked result is broadcast; a wrong one also sends WrongAnswerSelected.
        ServiceBus.triggerEvent(new CurrentTestCheckedEvent(test, isCorrect));

        if (isCorrect) {
            setStatus(TestFragment.TestStatus.CORRECT);
            // The correction view is bound only once, even if a result is reported again.
            if (!testCorrectionView.isBound()) {
                hideAudioIfShown();
                testCorrectionView.bindForFillTheGap(test, getCorrectAnswerTranslation(), true, getRightAnswerTitle(), null, test.isGoogleTranslated());
                showCorrectAnswerView();
            }
        } else {
            ServiceBus.triggerEvent(new WrongAnswerSelected(test));
            setStatus(TestFragment.TestStatus.INCORRECT_NO_FIXED);
        }
        // setTestResult runs last, after status and solved are set.
        setSolved(true);
        setTestResult(isCorrect);
    }

    @Click(R.id.check)
    public void checkClicked() {
        onCheckClicked();
    }

    @Click(R.id.next)
    public void nextClicked() {
        doOnNextButtonClick();
    }
}
