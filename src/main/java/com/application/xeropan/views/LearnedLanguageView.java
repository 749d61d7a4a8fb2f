/*
 * Shows the flag and the translated name of the language the profile's user learns. Both are
 * looked up from the user's learned language code through SelectableLanguageRes. The two child
 * views are filled in by LearnedLanguageView_ once its layout is inflated, so bind must run only
 * after that.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.dto.ProfileDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The language the profile's user learns: its flag and its name in the app language.
 */
@EViewGroup(R.layout.view_learned_language)
public class LearnedLanguageView extends LinearLayout {

    @ViewById
    ImageView languageIcon;
    @ViewById
    TextView languageTitle;

    public LearnedLanguageView(Context context) {
        super(context);
    }

    public LearnedLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ProfileDTO profile) {
        // bind needs a profile that has a user; the same code feeds both lookups.
        String languageCode = profile.getUser().getLearnedLanguageCode();
        languageIcon.setImageResource(SelectableLanguageRes.findIconResById(languageCode));
        languageTitle.setText(SelectableLanguageRes.findTranslatedTitleById(languageCode, getContext()));
    }
}
