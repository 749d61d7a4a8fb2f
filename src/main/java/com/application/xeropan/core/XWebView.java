package com.application.xeropan.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that shows a test's HTML with the test type's stylesheet and script from the app's
 * assets.
 */
public class XWebView extends WebView {


    private String cssName;
    private String jsPath;

    public XWebView(Context context) {
        super(context);
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * cssName is the stylesheet's name without ".css"; jsPath is the script's file name. Both are
     * looked up in the assets.
     */
    public void setAssets(String cssName, String jsPath) {
        this.cssName = cssName;
        this.jsPath = jsPath;
    }
}
