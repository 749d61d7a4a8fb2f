package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.application.xeropan.R;
import com.application.xeropan.utils.ExpressionPopupHelper_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one HTML text block of a content page. Relative links (styles, images) resolve against
 * the app's assets.
 */
@EViewGroup(R.layout.view_content_web_view)
public class ContentWebView extends FrameLayout {

    private static final String BASE_URL = "file:///android_asset/";

    @ViewById
    WebView webView;

    public ContentWebView(Context context) {
        super(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String html) {
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
    }

    /**
     * Closes what is open on a selected word: the selection, its menu and the word's card.
     */
    public void closeWordDialogs() {
        ExpressionPopupHelper_.getInstance_(getContext()).closeDialogs(null);
        webView.evaluateJavascript("window.getSelection().removeAllRanges();", null);
        webView.clearFocus();
    }

    public void clear() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }
}
