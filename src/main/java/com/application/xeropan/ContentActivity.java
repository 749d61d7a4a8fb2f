package com.application.xeropan;

import android.view.View;
import android.widget.TextView;

import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The lesson screen. It is opened either with the lesson itself or with its id, in which case the
 * lesson is loaded first. Finishing the lesson returns RESULT_OK to the caller.
 */
@EActivity(R.layout.activity_content)
public class ContentActivity extends BaseContentActivity {

    @Extra
    int id;
    @Extra
    LessonType lessonType;
    @Extra
    String title;
    @Extra
    LessonDTO lesson;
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

    @AfterViews
    void init() {
        lessonTitle.setText(title != null ? title : lesson != null ? lesson.getName() : "");
        if (lesson == null) {
            loadLesson();
        } else {
            checkFontScale();
        }
    }

    private void loadLesson() {
        setContentProgressbarVisibility(View.VISIBLE);
        lessonManager.getLesson(id, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                setContentProgressbarVisibility(View.GONE);
                lesson = lessonDTO;
                if (title == null) {
                    lessonTitle.setText(lessonDTO.getName());
                }
                checkFontScale();
            }

            @Override
            public void failure(RetrofitError error) {
                setContentProgressbarVisibility(View.GONE);
                String debugInfo = error != null && error.getCause() != null ? error.getCause().toString() : "";
                handleError(new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            loadLesson();
                        }
                    }
                }));
            }
        });
    }

    public void setContentProgressbarVisibility(int visibility) {
        if (contentProgressbar != null) {
            contentProgressbar.setVisibility(visibility);
        }
    }

    /**
     * Moves on from the current page. The lesson is shown on a single page, so this ends it.
     */
    public void next() {
        finishWithOk();
    }

    @Override
    protected LessonDTO provideLessonDTO() {
        return lesson;
    }

    @Override
    protected LessonDTO provideLessonForFontScaleCheck() {
        return lesson;
    }

    @Override
    protected void showResult(LessonResultResponse response) {
        finishWithOk();
    }
}
