package com.application.xeropan.modules;

import android.content.Context;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.net.SampleTestWebServerService;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;

/**
 * Loads lessons and tests from the backend and opens a lesson in ContentActivity, whose result
 * comes back with the caller's request code.
 */
@EBean
public class LessonManager {

    public interface LessonCallback {
        void onLessonLocked();

        void onLessonStarted();
    }

    public interface OnLessonTimeOutCallback {
        /**
         * The free lesson limit is used up: the lesson is not opened until the limit restarts.
         */
        void onScheduledRestart();
    }

    /**
     * Intent extras of a lesson opened for a classroom assignment.
     */
    public static final String EXTRA_ASSIGNMENT_ID = "assignment_id";
    public static final String EXTRA_SHOW_CLASSMATES_RESULT = "show_classmates_result";
    public static final String EXTRA_CLASS_CODE = "class_code";
    public static final String EXTRA_THEMATIC_ID = "thematic_id";

    @App
    XeropanApplication app;

    @Bean
    WebServerService webServerService;

    @Bean
    SampleTestWebServerService sampleTestWebServerService;

    public void getLesson(int lessonId, Callback<LessonDTO> callback) {
        webServerService.getLesson(lessonId, callback);
    }

    public void getPlacementTest(String languageCode, Callback<LessonDTO> callback) {
        webServerService.getPlacementTest(languageCode, callback);
    }

    public void getExpressionTest(String expressionType, String expressionGroup, Callback<LessonDTO> callback) {
        webServerService.getExpressionTest(expressionType, expressionGroup, callback);
    }

    public void getExpressionTestByCategory(String expressionType, String expressionGroup, int categoryId, Callback<LessonDTO> callback) {
        webServerService.getExpressionTestByCategory(expressionType, expressionGroup, categoryId, callback);
    }

    public void getSampleLesson(int lessonId, Callback<LessonDTO> callback) {
        sampleTestWebServerService.getSampleLesson(lessonId, callback);
    }

    /**
     * Sends the results of a solved lesson; a sample lesson is evaluated by the sample lesson
     * service.
     */
    public void evaluateLesson(int lessonId, boolean sampleLesson, LessonResult result, Callback<LessonResultResponse> callback) {
        if (sampleLesson) {
            sampleTestWebServerService.evaluateSampleLesson(lessonId, result, callback);
        } else {
            webServerService.evaluateLesson(lessonId, result, callback);
        }
    }

    /**
     * Sample lessons are loaded in this language from the next request on.
     */
    public void setLanguageSampleTestWebServerService(String languageCode) {
        sampleTestWebServerService.setLanguage(languageCode);
    }

    /**
     * A locked lesson is not opened, nor one of a free user whose lesson time is used up; either
     * way the callback hears onLessonLocked.
     */
    public void startLesson(Context context, LessonVM lesson, int requestCode, LessonCallback callback) {
        if (SubscriptionState.LOCKED.equals(lesson.getSubscriptionState()) || !hasTimeToSolveLessons(context)) {
            callback.onLessonLocked();
            return;
        }
        lessonIntent(context, lesson).startForResult(requestCode);
        callback.onLessonStarted();
    }

    /**
     * Like the plain startLesson, and the lesson also gets the assignment it belongs to (a null id
     * and code without one), the classroom's result-sharing setting and the thematic it was opened
     * from, as the EXTRA_ intent extras.
     */
    public void startLesson(Context context, LessonVM lesson, int requestCode, LessonCallback callback, String assignmentId,
                            boolean showClassmatesResult, String classCode, int thematicId) {
        if (SubscriptionState.LOCKED.equals(lesson.getSubscriptionState()) || !hasTimeToSolveLessons(context)) {
            callback.onLessonLocked();
            return;
        }
        lessonIntent(context, lesson)
                .extra(EXTRA_ASSIGNMENT_ID, assignmentId)
                .extra(EXTRA_SHOW_CLASSMATES_RESULT, showClassmatesResult)
                .extra(EXTRA_CLASS_CODE, classCode)
                .extra(EXTRA_THEMATIC_ID, thematicId)
                .startForResult(requestCode);
        callback.onLessonStarted();
    }

    /**
     * When a free user's lesson time is used up, the lesson is not opened and the callback hears it.
     */
    public void startLesson(Context context, LessonVM lesson, int requestCode, OnLessonTimeOutCallback callback) {
        // A locked lesson goes to the pro offer, as in the other forms.
        if (SubscriptionState.LOCKED.equals(lesson.getSubscriptionState())) {
            if (context instanceof ShopProvider && ((ShopProvider) context).getShop() != null) {
                ((ShopProvider) context).getShop().showProPopup((XActivity) context, ProPopUpFactory.getProPopupTypeByLessonType(lesson));
            }
            return;
        }
        if (!hasTimeToSolveLessons(context)) {
            callback.onScheduledRestart();
            return;
        }
        lessonIntent(context, lesson).startForResult(requestCode);
    }

    /**
     * A free user under the lesson time limit starts a lesson only while the lesson timer has time
     * left, and the lesson begins the timer's session if none runs.
     */
    private boolean hasTimeToSolveLessons(Context context) {
        if (app.getSignedInUser() == null || !app.getSignedInUser().hasTimeInLessonsLimit() || app.getSignedInUser().isPro()) {
            return true;
        }
        if (!LessonTimer_.getInstance_(context).hasTimeToSolveLessons()) {
            return false;
        }
        LessonTimer_.getInstance_(context).startSession();
        return true;
    }

    private ContentActivity_.IntentBuilder_ lessonIntent(Context context, LessonVM lesson) {
        return ContentActivity_.intent(context)
                .id(lesson.getId())
                .lessonType(lesson.getLessonType())
                .title(lesson.getName());
    }
}
