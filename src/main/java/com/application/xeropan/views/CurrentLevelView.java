/*
 * Shows the icon of the Level whose value equals the chosen level in the app settings; refresh
 * runs once the views are bound and can be called again after the choice changes.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.enums.Level;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The level the user has chosen, shown by its icon.
 */
@EViewGroup(R.layout.view_current_level)
public class CurrentLevelView extends LinearLayout {

    @App
    XeropanApplication app;

    @ViewById
    ImageView levelIcon;

    public CurrentLevelView(Context context) {
        super(context);
    }

    public CurrentLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void refresh() {
        int chosenLevel = app.getSettings().getChosenLevel();
        // Every level is checked: with no match the icon stays as it was, and with several matches
        // the last one wins.
        for (Level level : Level.values()) {
            if (level.getValue() == chosenLevel) {
                levelIcon.setImageResource(level.getIconResource());
            }
        }
    }
}
