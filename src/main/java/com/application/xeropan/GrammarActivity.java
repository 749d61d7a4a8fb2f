/*
 * Shows a level's grammar topics and lessons from a single grammar list fetched from the web
 * service and kept in memory. Every redraw clears the list view and rebuilds it from that cached
 * list, filtered by the current choice in the bottom sheet. The sheet's rows do not change state
 * themselves: they post a ServiceBus event, and onGrammarBottomSheetSelectionEvent dismisses the
 * sheet, stores the choice and redraws. Each lesson row hands its lesson to
 * startLessonOrShowProPopup, which picks between starting it and the pro offer.
 */
package com.application.xeropan;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.GrammarBottomSheetSelectionEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.BottomBarItemViewType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The grammar lessons of a level. The level is the island the library was opened on. The bottom
 * sheet chooses between that level's topic and all topics; a topic shows its lessons, and a
 * lesson opens in the lesson player, or the pro offer when it is locked.
 */
@EActivity(R.layout.activity_grammar)
public class GrammarActivity extends XActivity {

    /**
     * Passed with every lesson row's click to startLessonOrShowProPopup; nothing in this class
     * reads a result for it.
     */
    private static final int GRAMMAR_LESSON_REQUEST_CODE = 4301;

    /**
     * Filled from the "level" extra only when that key is present, so it stays 0 if the extra is
     * missing.
     */
    @Extra
    int level;

    @Bean
    LessonManager lessonManager;

    @ViewById
    LinearLayout topicList;
    @ViewById
    ViewGroup shopContainer;

    /**
     * Null until the first successful fetch; bindTopics treats null as nothing to show and leaves
     * the list empty.
     */
    private List<GrammarsDTO> grammars;
    private BottomBarItemViewType shown = BottomBarItemViewType.CURRENT_LEVEL;
    /**
     * Replaced on each button tap; only the most recent dialog is dismissed by the selection
     * handler.
     */
    private Dialog topicsSheet;

    @AfterViews
    void init() {
        // Guarded because the title bar may be absent for this layout.
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.library_grammar));
        }
        loadGrammars();
    }

    private void loadGrammars() {
        // On success the cached list is replaced and redrawn; on failure the error dialog's retry
        // calls loadGrammars again, so a user can retry any number of times.
        webServerService.getGrammars(new Callback<List<GrammarsDTO>>() {
            @Override
            public void success(List<GrammarsDTO> result, Response response) {
                grammars = result;
                bindTopics();
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(new DialogMessage(error.getMessage(), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        loadGrammars();
                    }
                }));
            }
        });
    }

    @Click
    void topicsButton() {
        // A fresh dialog is built on every tap; an earlier one still showing is not dismissed
        // here.
        topicsSheet = new Dialog(this);
        topicsSheet.setContentView(R.layout.dialog_grammar_topics);
        topicsSheet.getWindow().setGravity(Gravity.BOTTOM);
        topicsSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topicsSheet.findViewById(R.id.currentLevelRow).setOnClickListener(
                v -> ServiceBus.triggerEvent(new GrammarBottomSheetSelectionEvent(BottomBarItemViewType.CURRENT_LEVEL)));
        topicsSheet.findViewById(R.id.allLevelsRow).setOnClickListener(
                v -> ServiceBus.triggerEvent(new GrammarBottomSheetSelectionEvent(BottomBarItemViewType.ALL_LEVELS)));
        topicsSheet.show();
    }

    @Subscribe
    public void onGrammarBottomSheetSelectionEvent(GrammarBottomSheetSelectionEvent event) {
        if (topicsSheet != null) {
            topicsSheet.dismiss();
        }
        // Stored before the redraw so the filter in bindTopics uses the new choice.
        shown = event.getType();
        bindTopics();
    }

    private void bindTopics() {
        // Cleared first so repeated redraws do not stack duplicate rows.
        topicList.removeAllViews();
        if (grammars == null) {
            return;
        }
        for (GrammarsDTO topic : grammars) {
            // With level 2 and CURRENT_LEVEL shown, a topic of level 3 is skipped; with ALL_LEVELS
            // every topic is drawn.
            if (shown == BottomBarItemViewType.CURRENT_LEVEL && topic.getLevel() != level) {
                continue;
            }
            TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.view_grammar_topic_title, topicList, false);
            title.setText(getString(R.string.grammar_topic, topic.getName(), topic.getAvailableLessonsCount(), topic.getLessonsCount()));
            topicList.addView(title);
            for (final LessonDTO lesson : topic.getLessons()) {
                TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.view_grammar_lesson_row, topicList, false);
                // A lesson counts as locked only when its state equals LOCKED, so a null state is
                // shown as unlocked.
                boolean locked = SubscriptionState.LOCKED.equals(lesson.getSubscriptionState());
                row.setText(locked ? getString(R.string.grammar_locked, lesson.getName()) : lesson.getName());
                // The click is wired for locked lessons too; startLessonOrShowProPopup decides
                // what opens.
                row.setOnClickListener(v -> startLessonOrShowProPopup(lessonManager, lesson, GRAMMAR_LESSON_REQUEST_CODE, shopContainer));
                topicList.addView(row);
            }
        }
    }
}
