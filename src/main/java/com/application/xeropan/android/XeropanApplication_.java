package com.application.xeropan.android;

/**
 * The application class named in the manifest. It keeps the running instance for the classes
 * that reach the application without a context.
 */
public final class XeropanApplication_
    extends XeropanApplication
{

    private static XeropanApplication INSTANCE_;

    public static XeropanApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
