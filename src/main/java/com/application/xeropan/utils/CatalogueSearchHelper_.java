/*
 * Wraps CatalogueSearchHelper so that each getInstance_ call builds a fresh helper whose
 * webServerService comes from WebServerService_ for the given context. searchInCatalogueLessons
 * runs the parent's search on a background task instead of on the calling thread. The caller gets
 * no result back from that call, and the search finishes later on the executor.
 */
package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.BackgroundExecutor;

public final class CatalogueSearchHelper_
    extends CatalogueSearchHelper
{

    private Context context_;
    private Object rootFragment_;

    private CatalogueSearchHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static CatalogueSearchHelper_ getInstance_(Context context) {
        return new CatalogueSearchHelper_(context);
    }

    private void init_() {
        webServerService = WebServerService_.getInstance_(context_);
    }

    /**
     * Replaces the stored context and reruns init_, so webServerService is looked up again for the
     * new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns at once and runs the parent implementation on BackgroundExecutor with no delay. Any
     * Throwable it raises goes to the default uncaught-exception handler, not to the caller.
     */
    @Override
    protected void searchInCatalogueLessons() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){

            @Override
            public void execute() {
                try {
                    CatalogueSearchHelper_.super.searchInCatalogueLessons();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static CatalogueSearchHelper_ getInstance_(Context context, Object rootFragment) {
        return new CatalogueSearchHelper_(context, rootFragment);
    }

    private CatalogueSearchHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

}
