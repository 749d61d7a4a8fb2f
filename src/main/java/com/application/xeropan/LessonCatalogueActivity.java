/*
 * Lists the lessons that match the text in searchField and lets the user open one. init sets the
 * title bar and runs search once, then again after every edit; search asks catalogueSearchHelper
 * for matching lessons and showLessons rebuilds catalogueList with one row each. A failed search
 * shows an error dialog whose retry runs search again.
 */
package com.application.xeropan;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.utils.CatalogueSearchHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import retrofit.RetrofitError;

/**
 * The full catalogue of lessons, opened from the library: the lessons found by the search text,
 * each opening its lesson.
 */
@EActivity(R.layout.activity_lesson_catalogue)
public class LessonCatalogueActivity extends XActivity {

    /**
     * Passed with each row's lesson to startLessonOrShowProPopup.
     */
    private static final int CATALOGUE_LESSON_REQUEST_CODE = 12342;

    @ViewById
    EditText searchField;
    @ViewById
    LinearLayout catalogueList;
    @ViewById
    TextView emptyText;
    @ViewById
    ViewGroup shopContainer;
    @Bean
    CatalogueSearchHelper catalogueSearchHelper;
    @Bean
    LessonManager lessonManager;

    @AfterViews
    void init() {
        // The title bar may be absent, so its title is set only when one exists.
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.lesson_catalogue_title));
        }
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Every edit starts a new search with the whole current text.
                search();
            }
        });
        // Fills the list once before the user types anything.
        search();
    }

    /**
     * Reads the field at call time, so a retry from the error dialog searches the current text,
     * not the text that failed.
     */
    void search() {
        catalogueSearchHelper.search(searchField.getText().toString(), new CatalogueSearchHelper.SearchListener() {
            @Override
            public void onLessonsFound(List<LessonDTO> lessons) {
                showLessons(lessons);
            }

            @Override
            public void onSearchFailed(RetrofitError error) {
                // The dialog text is the failure's cause as a string, or empty when the error has
                // no cause.
                handleError(new DialogMessage(error.getCause() != null ? error.getCause().toString() : "",
                        DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                search();
                            }
                        }));
            }
        });
    }

    void showLessons(List<LessonDTO> lessons) {
        // Clearing first makes each result replace the previous rows instead of adding to them.
        catalogueList.removeAllViews();
        for (LessonDTO lesson : lessons) {
            View row = getLayoutInflater().inflate(R.layout.view_catalogue_lesson, catalogueList, false);
            ((TextView) row.findViewById(R.id.catalogueLessonName)).setText(lesson.getName());
            ((TextView) row.findViewById(R.id.catalogueLessonLevel)).setText(getString(R.string.catalogue_lesson_level, lesson.getLevel()));
            // Shows the lock marker only for LOCKED lessons; calling equals on the constant also
            // copes with a null state.
            row.findViewById(R.id.catalogueLessonLocked).setVisibility(
                    SubscriptionState.LOCKED.equals(lesson.getSubscriptionState()) ? View.VISIBLE : View.GONE);
            row.setOnClickListener(view -> startLessonOrShowProPopup(lessonManager, lesson, CATALOGUE_LESSON_REQUEST_CODE, shopContainer));
            catalogueList.addView(row);
        }
        // With no lessons the list is empty and only emptyText is shown.
        emptyText.setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
