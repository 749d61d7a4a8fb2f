package com.application.xeropan.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that shows a test's HTML with the test type's stylesheet and script from the app's
 * assets.
 */
public class XWebView extends WebView {

    private static final String ASSETS_BASE_URL = "file:///android_asset/";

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

    /**
     * Shows the body HTML in a page that links the stylesheet and the script set by setAssets.
     */
    public void loadContent(String bodyHtml) {
        StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        if (cssName != null) {
            page.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(cssName).append(".css\">");
        }
        if (jsPath != null) {
            page.append("<script type=\"text/javascript\" src=\"").append(jsPath).append("\"></script>");
        }
        page.append("</head><body>").append(bodyHtml != null ? bodyHtml : "").append("</body></html>");
        loadDataWithBaseURL(ASSETS_BASE_URL, page.toString(), "text/html", "UTF-8", null);
    }
}
