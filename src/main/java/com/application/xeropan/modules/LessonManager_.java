/*
 * Builds a LessonManager and fills its app field and its two web service fields before handing it
 * out, so callers get an instance that is ready to use. Each service comes from its own
 * getInstance_ accessor with the same context.
 */
package com.application.xeropan.modules;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.SampleTestWebServerService_;
import com.application.xeropan.net.WebServerService_;

/**
 * Subclass of LessonManager that fills in its dependencies. Each getInstance_ call builds a new
 * instance.
 */
public final class LessonManager_
    extends LessonManager
{
    private Context context_;
    private Object rootFragment_;

    private LessonManager_(Context context) {
        context_ = context;
        // Runs inside the constructor, so startLesson, evaluateLesson and the getters can reach
        // their fields as soon as the instance is returned.
        init_();
    }

    private LessonManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LessonManager_ getInstance_(Context context) {
        return new LessonManager_(context);
    }

    public static LessonManager_ getInstance_(Context context, Object rootFragment) {
        return new LessonManager_(context, rootFragment);
    }

    private void init_() {
        // hasTimeToSolveLessons reads the signed-in user through this app field.
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
        sampleTestWebServerService = SampleTestWebServerService_.getInstance_(context_);
    }

}
