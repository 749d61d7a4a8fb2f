/*
 * Section title view holding two alternative titles: a composed title built from partials and
 * highlighted words, and a simple title line with an optional crown image.
 * setSimpleTitleVisibility shows exactly one of them. Both kinds of text go through highlight,
 * which bolds every occurrence of each highlighted word. The simple title either takes caller text
 * with the crown shown, or a fixed string chosen by trial mode with the crown hidden.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A section title of the shop, with its highlighted words in bold. Besides the composed title it
 * has a simple title line that can carry a crown image.
 */
public class ShopSectionTitleView extends LinearLayout {

    private TextView title;
    private View simpleTitleContainer;
    private TextView simpleTitle;
    private View crownImage;

    public ShopSectionTitleView(Context context) {
        super(context);
        init();
    }

    public ShopSectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopSectionTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_shop_section_title, this);
        title = findViewById(R.id.title);
        simpleTitleContainer = findViewById(R.id.simpleTitleContainer);
        simpleTitle = findViewById(R.id.simpleTitle);
        crownImage = findViewById(R.id.crownImage);
    }

    /**
     * The title is each partial followed by the highlighted word of the same place: "Learn" +
     * "faster" + "with" + "Pro".
     */
    public void bind(String[] titlePartials, String[] highlightedWords) {
        // Each partial is trimmed and followed by its highlighted word with spaces around it. With
        // partials {"Learn", "with"} and words {"faster", "Pro"} this gives "Learn faster with Pro
        // " before the final trim.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < titlePartials.length; i++) {
            text.append(titlePartials[i].trim());
            // Extra partials beyond the highlighted words are joined without a space, so {"A",
            // "B"} with {"x"} gives "A x B" and a null word array gives "AB". Extra highlighted
            // words are not appended but are still bolded wherever they occur.
            if (highlightedWords != null && i < highlightedWords.length) {
                text.append(' ').append(highlightedWords[i]).append(' ');
            }
        }
        title.setText(highlight(text.toString().trim(), highlightedWords));
    }

    public void bindSimpleTitleWithCrownImage(String text, String[] highlightedWords) {
        simpleTitle.setText(highlight(text, highlightedWords));
        crownImage.setVisibility(VISIBLE);
    }

    public void bindSimpleTitleWithoutCrownImage(boolean trialMode) {
        int titleRes = trialMode ? R.string.shop_simple_title_trial : R.string.shop_simple_title;
        // The string resource is chosen by trial mode; any highlighting applied earlier is
        // replaced by the plain resource text.
        simpleTitle.setText(titleRes);
        crownImage.setVisibility(GONE);
    }

    /**
     * Shows the simple title in place of the composed one, or the other way round.
     */
    public void setSimpleTitleVisibility(boolean visible) {
        // The two titles are always set to opposite visibility, so exactly one of them shows.
        simpleTitleContainer.setVisibility(visible ? VISIBLE : GONE);
        title.setVisibility(visible ? GONE : VISIBLE);
    }

    private SpannableString highlight(String text, String[] highlightedWords) {
        SpannableString spannable = new SpannableString(text);
        if (highlightedWords != null) {
            for (String word : highlightedWords) {
                // Each search resumes after the previous match, so matches never overlap: for "Pro
                // Pro" the spans are 0–3 and 4–7. The isEmpty check ends the loop at once for an
                // empty word, since indexOf("") would keep returning a match. Matching is
                // case-sensitive and also hits the word inside longer words.
                for (int start = text.indexOf(word); start >= 0 && !word.isEmpty(); start = text.indexOf(word, start + word.length())) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
