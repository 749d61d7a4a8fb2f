/*
 * Runs one lesson as a sequence of fragment pages inside a single container. init either builds
 * the pages from the lesson it was given or first fetches the lesson through lessonManager.
 * showPages then turns the lesson's contents and tests into the pages list and shows the first
 * page. Each test calls next() when it is done, which advances currentPage until the list runs
 * out; evaluate() then collects every test's outcome and sends it to the server. The server's
 * answer is shown by showResult and kept in lessonResult, which resultDoneClicked later turns into
 * the caller's result intent.
 */
package com.application.xeropan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.event.PlacementTestSuccessEvent;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.presentation.CounterAnimator;
import com.application.xeropan.tests.fragments.TestType20_;
import com.application.xeropan.tests.fragments.TestType21_;
import com.application.xeropan.tests.fragments.TestType22_;
import com.application.xeropan.tests.fragments.TestType23_;
import com.application.xeropan.tests.fragments.TestType24_;
import com.application.xeropan.tests.fragments.TestType25_;
import com.application.xeropan.tests.fragments.TestType26_;
import com.application.xeropan.tests.fragments.TestType27_;
import com.application.xeropan.tests.fragments.TestType28_;
import com.application.xeropan.uielements.ContentContainer;
import com.application.xeropan.uielements.ContentContainer_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The lesson screen. It is opened either with the lesson itself or with its id (or a sample
 * lesson's id), in which case the lesson is loaded first. It shows the lesson's content page,
 * then one page a test; after the last one the results go to the server and the lesson's result
 * shows. Closing the result returns it to the caller: the lesson's id and stars ("id",
 * "result"), 200 as the result code once the lesson is passed (RESULT_OK otherwise), and for a
 * placement test the level it recommends.
 */
@EActivity(R.layout.activity_content)
public class ContentActivity extends BaseContentActivity {

    /**
     * The result code of a passed lesson, as the callers read it (a level-up test opens the next
     * island, a daily lesson counts as done).
     */
    public static final int RESULT_PASSED = 200;

    /**
     * Lesson id fetched by loadLesson when no lesson object was passed and the screen is neither a
     * sample lesson nor an exercise.
     */
    @Extra
    int id;
    /**
     * Only the EXERCISE value changes behaviour here: it makes loadLesson fetch an expression test
     * instead of the lesson with the given id.
     */
    @Extra
    LessonType lessonType;
    /**
     * Shown as the header in preference to the lesson's own name; when set, the loaded lesson's
     * name never replaces it.
     */
    @Extra
    String title;
    /**
     * When passed in, the lesson is shown straight away without a network call; otherwise it stays
     * null until loadLesson succeeds, so the provide methods return null before that.
     */
    @Extra
    LessonDTO lesson;
    /**
     * Changes both ends of the lesson: a failed evaluation closes the screen instead of offering a
     * retry, and the done button reports a recommended level instead of a pass or fail code.
     */
    @Extra
    boolean placementTest;
    /**
     * The exercise is built from the expressions the user marked as unknown.
     */
    @Extra
    boolean unknownExpressionExercise;

    @ViewById
    TextView lessonTitle;
    @ViewById
    View contentProgressbar;
    @ViewById
    View resultContainer;
    @ViewById
    TextView resultStars;
    @ViewById
    TextView resultPoints;

    /**
     * Pages in display order, with the content page first if there is one; this list, not the
     * fragment manager, drives both navigation and evaluation.
     */
    private final List<Fragment> pages = new ArrayList<>();
    /**
     * Index into pages of the page on screen; -1 means none yet, so the first next() lands on
     * index 0.
     */
    private int currentPage = -1;
    /**
     * Set by showResult and read by resultDoneClicked, so the done button relies on a result
     * having arrived.
     */
    private LessonResultResponse lessonResult;

    @AfterViews
    void init() {
        // Header choice: the title extra first, else the lesson's name, else empty. For example,
        // with no title and no lesson the header stays empty until loadLesson fills it in.
        lessonTitle.setText(title != null ? title : lesson != null ? lesson.getName() : "");
        if (lesson == null) {
            loadLesson();
        } else {
            // checkFontScale is called only once lesson is set, since
            // provideLessonForFontScaleCheck returns that field.
            checkFontScale();
            showPages();
        }
    }

    private void loadLesson() {
        // The progress bar is hidden again in both callbacks, so every outcome of the request
        // clears it.
        setContentProgressbarVisibility(View.VISIBLE);
        Callback<LessonDTO> callback = new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                setContentProgressbarVisibility(View.GONE);
                lesson = lessonDTO;
                if (title == null) {
                    lessonTitle.setText(lessonDTO.getName());
                }
                checkFontScale();
                showPages();
            }

            @Override
            public void failure(RetrofitError error) {
                setContentProgressbarVisibility(View.GONE);
                // The cause's text, or an empty string when the error or its cause is absent, goes
                // to the error dialog as debug info.
                String debugInfo = error != null && error.getCause() != null ? error.getCause().toString() : "";
                handleError(new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // A retry that comes after the screen started closing is dropped, so no
                        // request is issued for a closing activity.
                        if (!isFinishing()) {
                            loadLesson();
                        }
                    }
                }));
            }
        };
        // Branch order matters: a sample lesson wins over the exercise type, and the plain id is
        // used only when neither applies.
        if (isSampleLesson()) {
            lessonManager.getSampleLesson(sampleLessonId, callback);
        } else if (lessonType == LessonType.EXERCISE) {
            // A practice of the words of the lessons the user played.
            lessonManager.getExpressionTest(ExpressionLearnerType.ExpressionType.ACTIVE_AND_PASSIVE.getKey(), null, callback);
        } else {
            lessonManager.getLesson(id, callback);
        }
    }

    /**
     * Null-checked so that a call made while the view is not bound does nothing.
     */
    public void setContentProgressbarVisibility(int visibility) {
        if (contentProgressbar != null) {
            contentProgressbar.setVisibility(visibility);
        }
    }

    /**
     * The content page (when the lesson has one) and a page for each test, in order.
     */
    private void showPages() {
        // Cleared first so that a second call rebuilds the pages rather than appending to them.
        pages.clear();
        // A content page is added only when the lesson reports at least one content.
        if (lesson.getContents() != null && lesson.getContents().getAllContentsSize() > 0) {
            ContentContainer contentContainer = ContentContainer_.builder().build();
            contentContainer.bind(lesson.getContents(), lesson, 0);
            pages.add(contentContainer);
        }
        if (lesson.getTests() != null) {
            for (TestDTO test : lesson.getTests()) {
                // Tests whose type testPage does not know yield null and are left out, so they are
                // neither shown nor counted in evaluate.
                TestFragment testFragment = testPage(test);
                if (testFragment != null) {
                    testFragment.setLesson(lesson);
                    // The page id is the fragment's index in pages: with a content page present
                    // the first test gets 1, without it 0.
                    testFragment.setPageId(pages.size());
                    // The listener ignores which page finished and just advances by one, so a
                    // second firing from the same test would skip a page.
                    testFragment.setNextTestListener(page -> next());
                    pages.add(testFragment);
                }
            }
        }
        // Resetting to -1 before next() shows index 0; with no pages at all, next() goes straight
        // to evaluate with an empty result.
        currentPage = -1;
        next();
    }

    private TestFragment testPage(TestDTO test) {
        // Only types 20 to 28 map to a fragment; any other value returns null for the caller to
        // skip.
        switch (test.getTestType()) {
            case 20:
                return TestType20_.builder().test(test).build();
            case 21:
                return TestType21_.builder().test(test).build();
            case 22:
                return TestType22_.builder().test(test).build();
            case 23:
                return TestType23_.builder().test(test).build();
            case 24:
                return TestType24_.builder().test(test).build();
            case 25:
                return TestType25_.builder().test(test).build();
            case 26:
                return TestType26_.builder().test(test).build();
            case 27:
                return TestType27_.builder().test(test).build();
            case 28:
                return TestType28_.builder().test(test).build();
            default:
                return null;
        }
    }

    /**
     * Moves on from the current page; after the last one the lesson is evaluated.
     */
    public void next() {
        // Stops late calls, such as a test finishing after the user left, from moving pages or
        // evaluating.
        if (isFinishing()) {
            return;
        }
        // With three pages, calls move currentPage to 0, 1 and 2; the fourth call reaches 3, equal
        // to the size, and evaluates.
        currentPage++;
        if (currentPage < pages.size()) {
            // commitAllowingStateLoss lets the swap happen even after the activity's state was
            // saved, at the cost of that change not being restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pageContainer, pages.get(currentPage))
                    .commitAllowingStateLoss();
        } else {
            evaluate();
        }
    }

    private void evaluate() {
        LessonResult result = new LessonResult();
        // Only TestFragment pages are scored, so the content page contributes nothing. Each test
        // adds its id, whether its status is CORRECT, and its advanced result.
        for (Fragment page : pages) {
            if (page instanceof TestFragment) {
                TestFragment testFragment = (TestFragment) page;
                result.add(testFragment.getTest().getId(), testFragment.getStatus() == TestFragment.TestStatus.CORRECT,
                        testFragment.getAdvancedResult());
            }
        }
        setContentProgressbarVisibility(View.VISIBLE);
        // A sample lesson is evaluated under sampleLessonId with the sample flag set; otherwise
        // the loaded lesson's id is used.
        lessonManager.evaluateLesson(isSampleLesson() ? sampleLessonId : lesson.getId(), isSampleLesson(), result, new Callback<LessonResultResponse>() {
            @Override
            public void success(LessonResultResponse response, Response response2) {
                setContentProgressbarVisibility(View.GONE);
                // Signed-in classroom or nexus members go through getOpenAssignments with the
                // response; everyone else sees the result at once.
                if (app.getSignedInUser() != null && app.getSignedInUser().isClassroomOrNexusMember()) {
                    getOpenAssignments(response);
                } else {
                    showResult(response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setContentProgressbarVisibility(View.GONE);
                // A placement test gets no retry dialog: the caller receives RESULT_CANCELED with
                // the server error flag, and the screen closes.
                if (placementTest) {
                    setResult(RESULT_CANCELED, new Intent().putExtra(StartFragment.PLACEMENT_TEST_SERVER_ERROR, true));
                    finish();
                    return;
                }
                String debugInfo = error != null && error.getCause() != null ? error.getCause().toString() : "";
                handleError(new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            // Retrying re-runs evaluate, which rebuilds the result from the same
                            // pages, so the answers already given are sent again.
                            evaluate();
                        }
                    }
                }));
            }
        });
    }

    /**
     * Both provide methods hand back the same lesson field, which is null until it is passed in or
     * loaded.
     */
    @Override
    protected LessonDTO provideLessonDTO() {
        return lesson;
    }

    @Override
    protected LessonDTO provideLessonForFontScaleCheck() {
        return lesson;
    }

    /**
     * The stars of the lesson and the points it added, counted up.
     */
    @Override
    protected void showResult(LessonResultResponse response) {
        // Kept so resultDoneClicked can read the stars, the pass flag and the recommended level.
        lessonResult = response;
        // The page still in the container is removed before the result is shown.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.pageContainer);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        }
        resultContainer.setVisibility(View.VISIBLE);
        // The stars text is formatted from the result value, the number of successful tests and
        // the total number of tests.
        resultStars.setText(getString(R.string.lesson_result_stars, response.getResult(), response.getSuccessTests(), response.getTestsNumber()));
        // Reset to 0 so the CounterAnimator counts up from zero to the awarded points, formatted
        // with the points string.
        resultPoints.setText("0");
        resultPoints.startAnimation(new CounterAnimator(resultPoints, response.getPoints(), R.string.lesson_result_points));
    }

    @Click(R.id.resultDoneButton)
    void resultDoneClicked() {
        // The lesson's own id is returned even for a sample lesson; the stars come from the stored
        // result.
        Intent data = new Intent()
                .putExtra("id", lesson.getId())
                .putExtra("result", lessonResult.getResult());
        // A placement test always ends with RESULT_OK, passed or not. It adds the recommended
        // level and posts a PlacementTestSuccessEvent on the ServiceBus.
        if (placementTest) {
            data.putExtra(StartFragment.RECOMMENDED_LEVEL, lessonResult.getRecommendedLevel());
            setResult(RESULT_OK, data);
            ServiceBus.triggerEvent(new PlacementTestSuccessEvent());
        } else {
            // For example, a passed lesson returns 200 and a failed one RESULT_OK, both with the
            // same data.
            setResult(lessonResult.isPassed() ? RESULT_PASSED : RESULT_OK, data);
        }
        finish();
    }
}
