/*
 * Row of tappable special characters for a learned language, with an icon that switches the row
 * between lower and upper case. bind fetches the characters from SpecialCharactersProvider,
 * creates one underlined, padded TextView per character in specialCharactersContainer, and routes
 * each tap to the caller's CharacterClickCallback. The @ViewById and @Bean fields are filled in by
 * the SpecialCharactersView_ subclass, which also runs init after inflation, so bind has to come
 * after that. show and hide toggle the root's visibility, and isBound reports whether bind found
 * any characters.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.CharacterClickCallback;
import com.application.xeropan.modules.SpecialCharactersProvider;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.special_characters_view)
public class SpecialCharactersView extends ConstraintLayout {

    @ViewById
    ConstraintLayout specialCharactersRoot;
    @ViewById
    ImageView specialCharacterUppercaseIcon;
    @ViewById
    LinearLayout specialCharactersContainer;

    @Bean
    SpecialCharactersProvider specialCharactersProvider;

    /**
     * Characters as the provider returns them; the list stays empty until bind, and while it is
     * empty isBound is false.
     */
    private List<Character> characters = new ArrayList<>();
    /**
     * Upper-case counterpart of characters, filled by bind in index order so position i matches
     * textViews.get(i).
     */
    private List<Character> upperCaseCharacters = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Case currently shown; init resets it to false and the icon listener flips it.
     */
    private boolean isUpperCase;

    public SpecialCharactersView(Context context) {
        super(context);
    }

    public SpecialCharactersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialCharactersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each tap flips isUpperCase and rewrites every label from the matching list, so a lowercase
     * 'a' becomes 'A' and returns to 'a' on the next tap.
     */
    private void setSpecialUppercaseIconClick(List<Character> lowerCaseCharacters) {
        specialCharacterUppercaseIcon.setOnClickListener(v -> {
            isUpperCase = !isUpperCase;
            if (isUpperCase) {
                setTextViewsWithCharacters(upperCaseCharacters);
            } else
                setTextViewsWithCharacters(lowerCaseCharacters);
        });
    }

    /**
     * Writes characters.get(i) into textViews.get(i) for each index of the given list, so the list
     * must not be longer than textViews.
     */
    private void setTextViewsWithCharacters(List<Character> characters) {
        for (int i = 0; i < characters.size(); i++) {
            textViews.get(i).setText(characters.get(i).toString());
        }
    }

    public void bind(final String learnedLanguageCode, CharacterClickCallback characterClickCallback) {
        // When the result is empty, bind adds no views and installs no toggle listener.
        characters = specialCharactersProvider.getByLearnedLanguageCode(learnedLanguageCode);
        if (!characters.isEmpty()) {
            for (int i = 0; i < characters.size(); i++) {
                // Character.toUpperCase leaves characters that have no upper-case form unchanged.
                Character current = Character.toUpperCase(characters.get(i));
                upperCaseCharacters.add(current);
                TextView textView = new TextView(getContext());
                textView.setPadding(
                        Math.round(getResources().getDimension(R.dimen._4sdp)),
                        Math.round(getResources().getDimension(R.dimen._4sdp)),
                        Math.round(getResources().getDimension(R.dimen._4sdp)),
                        Math.round(getResources().getDimension(R.dimen._4sdp)));
                // The view is added before its layout params are read because addView supplies the
                // LinearLayout.LayoutParams; the first character gets no start margin and each
                // later one gets 12sdp.
                specialCharactersContainer.addView(textView);

                ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMarginStart(
                        i == 0 ? 0 : Math.round(getResources().getDimension(R.dimen._12sdp))
                );

                textView.setTextAppearance(getContext(), R.style.SpecialCharacters);
                textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.setGravity(Gravity.CENTER);
                textViews.add(textView);
                textViews.get(i).setText(characters.get(i).toString());

                textView.setOnClickListener((v) -> {
                    // The callback receives the text shown at tap time, so after a toggle it gets
                    // the upper-case form.
                    characterClickCallback.onCharacterClicked(textView.getText().toString());
                });
            }

            // Replaces the icon listener with the toggling one and passes the original list so the
            // lowercase labels can be restored.
            setSpecialUppercaseIconClick(characters);
        }
    }

    @AfterViews
    protected void init() {
        isUpperCase = false;
        // Before bind, tapping the icon only installs the toggling listener for the current
        // characters list; it does not toggle on that tap.
        specialCharacterUppercaseIcon.setOnClickListener(v -> setSpecialUppercaseIconClick(characters));
    }

    public boolean isBound() {
        return !characters.isEmpty();
    }

    public void show() {
        specialCharactersRoot.setVisibility(VISIBLE);
    }

    public void hide() {
        specialCharactersRoot.setVisibility(GONE);
    }
}
