/*
 * A fill-the-gap test in which the page in the WebView reports the active gap through setTags, and
 * the learner picks answers from a shuffled RecyclerView list. The first setTags call builds the
 * adapter; later calls select the item already assigned to that gap or clear the highlight. A
 * click assigns the item to the current gap, unassigns any other item holding that gap, and sends
 * the choice back to the page with setTestTag. setTestResult then turns each item's assigned gap
 * into answer text and a correctness flag per expected gap.
 */
package com.application.xeropan.tests.fragments;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.application.xeropan.R;
import com.application.xeropan.models.tests.FillTheGapAnswer;
import com.application.xeropan.models.tests.FillTheGapItem;
import com.application.xeropan.tests.adapters.BaseFillTheGapRecyclerAdapter;
import com.application.xeropan.tests.adapters.TestType21Adapter;
import com.application.xeropan.tests.view.TestType5ListItem;
import com.application.xeropan.utils.AnimationHelper;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

@EFragment(R.layout.test_type_5_layout)
public class TestType21 extends BaseFillTheGapChoosingFragment {
    protected static final String FILL_THE_GAP_V2_JS_PATH = "test21.js";
    /**
     * Stays null until setAdapter binds the list; setTags uses that null to tell the first call
     * from later ones.
     */
    TestType21Adapter adapter;
    /**
     * Number of answer items that are not distractors, passed to the adapter when it is built.
     */
    int validItemsCount = 0;

    @Override
    protected View audio() {
        return audio;
    }

    @Override
    @UiThread
    protected void checkTest() {
        super.checkTest();
    }

    /**
     * Only enables the check control; disabling happens in onItemClicked, on every new assignment.
     */
    @Override
    protected void enableCheckIfNeeded() {
        if (isReadyForCheck()) {
            checker.enableCheck();
        }
    }

    protected List<FillTheGapItem> getAnswerList() {
        return test.getFillTheGapsGraduationTestOptions();
    }

    /**
     * Invoked from the page's JavaScript, so it can run off the UI thread; the UI work goes
     * through setAdapter, selectItemInAdapter and a main-looper Handler. tagsString is split on
     * ";" before being handed to setAdapter.
     */
    @JavascriptInterface
    @Override
    public void setTags(int gapId, String tagsString, String hasAlreadyClicked) {
        String[] tagArray = tagsString.split(";");
        currentTagListId = gapId;

        if (adapter == null) {
            setAdapter(tagArray);
        } else {
            // A non-empty value other than the "_____" placeholder means the gap already holds an
            // answer, so the item assigned to it is selected again.
            if (!hasAlreadyClicked.isEmpty() && !hasAlreadyClicked.equals("_____")) {
                int selected = findSelectedItemByTagId(gapId);
                selectItemInAdapter(selected);
            } else {
                // After 100 ms on the main thread, the highlight is cleared (-1) unless allGaps
                // and filledGaps compare equal.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (allGaps != filledGaps) {
                        adapter.setHighlightedAnswer(-1);
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
            }
        }
    }

    /**
     * Does nothing after the test is checked. With a null recyclerView, isBound stays false so a
     * later call can retry; once bound, later calls never rebuild the list.
     */
    @UiThread
    public void setAdapter(String[] tagArray) {
        if (isChecked) {
            return;
        }
        if (recyclerView != null) {
            if (!isBound) {
                recyclerView.setVisibility(View.GONE);

                // The list from getAnswerList is shuffled in place, and the adapter is then built
                // from getAnswerList again, so the shuffled order only shows if that returns the
                // same list object.
                Collections.shuffle(getAnswerList());
                validItemsCount = (int) Stream.of(getAnswerList())
                        .filter(answerItem -> !answerItem.isDistract())
                        .count();

                adapter = new TestType21Adapter(getAnswerList(), validItemsCount);
                // The list is hidden first and then faded in, so the new adapter appears through
                // the animation. Clicks are only accepted once allowClick is set here.
                AnimationHelper.alphaFadeInAnimation(recyclerView);
                recyclerView.setAdapter(adapter);
                allowClick = true;
            }

            isBound = true;
        }
    }

    /**
     * Example: item 2 was on gap 1 and the active gap is 3. Item 2 is assigned to gap 3, any other
     * item on gap 3 is unassigned, and the page receives setTestTag(3, "<answer>", 2, 1). An item
     * with no previous gap sends -1 as the last value.
     */
    @Override
    protected void onItemClicked(View v, int position) {
        int gapIdBelongingToItem = getBelongingGapIdToItem(position);

        Log.d("CURRENTGAPOFITEM", String.valueOf(gapIdBelongingToItem));

        adapter.getDataSet().get(position).setAssignedGapId(currentTagListId);

        // Every new assignment turns the check off; enableCheckIfNeeded turns it on again once
        // isReadyForCheck holds.
        checker.disableCheck();

        // Keeps at most one item per gap: every other item already assigned to the active gap
        // loses its assignment.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Log.d("MMMATCH", "Try to get match for " + i + "-th element with gapId: " + adapter.getItem(i).getAssignedGapId());
            if (i != position) {
                if (adapter.getItem(i).getAssignedGapId() != null) {
                    if (adapter.getItem(i).getAssignedGapId() == currentTagListId) {
                        Log.d("MMMATCH", "match");
                        unSelectItem(i);
                    }
                }
            }
        }
        // unSelectItem does not refresh the list, so the notifyDataSetChanged inside
        // selectItemView also redraws the items unassigned above.
        selectItemView((TestType5ListItem) v, position);

        // The answer is passed as a quoted JS string literal so quotes in it cannot break the script.
        String fillTheGapsString = "javascript:setTestTag(" + currentTagListId + ", " + JSONObject.quote(adapter.getDataSet().get(position).getAnswer()) + ", " + position + ", " + gapIdBelongingToItem + ")";
        webView.loadUrl(fillTheGapsString);
    }

    /**
     * Returns the index of the first item assigned to gap id, or -1 if no item holds that gap.
     */
    protected int findSelectedItemByTagId(int id) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getAssignedGapId() != null && adapter.getItem(i).getAssignedGapId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignores -1, the result of findSelectedItemByTagId when no item holds the gap.
     */
    @UiThread void selectItemInAdapter(int selected) {
        if (selected != -1) {
            adapter.selectTag(selected, true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void selectItemView(TestType5ListItem v, int position) {
        adapter.selectTag(position, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns -1 when there is no adapter yet or the item is not assigned to any gap.
     */
    protected int getBelongingGapIdToItem(int position) {
        if (adapter != null) {
            if (adapter.getItem(position).getAssignedGapId() != null) {
                return adapter.getItem(position).getAssignedGapId();
            }
        }
        return -1;
    }

    /**
     * Example: 4 becomes "4" and null becomes "-1", so unassigned items can be compared with the
     * string gap ids of the answers.
     */
    protected String getGapIdStringFromInteger(Integer gapIdInteger) {
        if (gapIdInteger != null) {
            return String.valueOf(gapIdInteger);
        } else {
            return "-1";
        }
    }

    /**
     * A click is refused before setAdapter has run, and also on the item that is currently
     * highlighted.
     */
    @Override
    protected boolean isAllowClick(int position) {
        if (allowClick && adapter != null) {
            if (!adapter.getDataSet().get(position).equals(adapter.getHighlightedItem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each expected answer, an item assigned to its gap supplies the answer text. The item
     * whose own gapId matches the gap sets the correctness flag, which is true only if that item
     * is assigned to its own gap. Example: gap "2" with its item assigned to 5 and another item
     * assigned to 2 records the other item's text and marks the gap incorrect.
     */
    @Override
    protected void setTestResult(boolean result) {
        List<FillTheGapAnswer> fillTheGapAnswers = test.getFillTheGapAnswers();
        for (FillTheGapAnswer fillTheGapAnswer : test.getFillTheGapAnswers()) {
            for (FillTheGapItem fillTheGapItem : adapter.getDataSet()) {
                if (fillTheGapAnswer.getGapId().equals(getGapIdStringFromInteger(fillTheGapItem.getAssignedGapId()))) {
                    fillTheGapAnswer.setAnswer(fillTheGapItem.getAnswer());
                }

                if (fillTheGapAnswer.getGapId().equals(fillTheGapItem.getGapId())) {
                    fillTheGapAnswer.setCorrect(fillTheGapItem.getGapId().equals(getGapIdStringFromInteger(fillTheGapItem.getAssignedGapId())));
                }
            }
        }
        addAdvancedTestResult(test.getId(), fillTheGapAnswers);
    }

    /**
     * Clears the item's gap and its selected state without refreshing the list; callers must
     * trigger the redraw.
     */
    public void unSelectItem(int position) {
        if (adapter != null && adapter.getDataSet() != null && adapter.getItem(position) != null) {
            adapter.getItem(position).setAssignedGapId(null);
            adapter.selectTag(position, false);
        }
    }

    @Override
    protected String getJsPath() {
        return FILL_THE_GAP_V2_JS_PATH;
    }

    @Override
    protected BaseFillTheGapRecyclerAdapter getNewAdapter(String tags) {
        return null;
    }

    @Override
    protected boolean getScrollFadingEnabled() {
        return false;
    }
}
