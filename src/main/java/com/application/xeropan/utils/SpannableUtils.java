package com.application.xeropan.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Span helpers that set a text view's text with one part styled or clickable.
 */
public class SpannableUtils {

    private SpannableUtils() {
    }

    /**
     * Shows wholeText with its first occurrence of highlightedText drawn in the font loaded from
     * the assets path. When the part is not found, the text is shown plain.
     */
    public static void highlightInText(TextView textView, String fontPath, String highlightedText, String wholeText) {
        SpannableString spannable = new SpannableString(wholeText);
        Integer start = UiUtils.findTargetTextStartIndexForSpannable(highlightedText, wholeText);
        if (start != null) {
            Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), fontPath);
            spannable.setSpan(new CustomTypefaceSpan("", typeface), start, start + highlightedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * Makes the first occurrence of clickableText in the text view's current text clickable.
     * The rest of the text stays as it is.
     */
    public static void setClickableText(TextView textView, String clickableText, ClickableStringCallback callback) {
        String wholeText = textView.getText().toString();
        Integer start = UiUtils.findTargetTextStartIndexForSpannable(clickableText, wholeText);
        if (start == null) {
            return;
        }
        SpannableString spannable = new SpannableString(wholeText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(textView.getCurrentTextColor());
                paint.setUnderlineText(true);
            }
        }, start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
