package com.application.xeropan.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.enums.Level;
import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * A seek bar over the levels, with the title and description of the level it points at. The
 * description names the language being learned.
 */
public class LevelChooserView extends LinearLayout {

    private static final int SEEK_BAR_ANIM_TIME = 500;

    public interface LevelChangeListener {
        void onLevelChanged(Level level, boolean animate);
    }

    private SeekBar seekBar;
    private TextView levelTitle;
    private TextView levelDescription;
    private LevelChangeListener levelChangeListener;
    private String languageCode;

    public LevelChooserView(Context context) {
        super(context);
        init();
    }

    public LevelChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_level_chooser, this);
        seekBar = findViewById(R.id.seekBar);
        levelTitle = findViewById(R.id.levelTitle);
        levelDescription = findViewById(R.id.levelDescription);
        seekBar.setMax(Level.values().length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Level level = Level.values()[progress];
                setLevelTitleAndDescription(level);
                // A drag changes the level icon with an animation; the steps of a programmatic
                // seek bar animation set it directly.
                if (levelChangeListener != null) {
                    levelChangeListener.onLevelChanged(level, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setLevelChangeListener(LevelChangeListener levelChangeListener) {
        this.levelChangeListener = levelChangeListener;
    }

    public void setBySelectedLanguage(String languageCode) {
        this.languageCode = languageCode;
        setLevelTitleAndDescription(Level.values()[seekBar.getProgress()]);
    }

    public void setLevelTitleAndDescription(Level level) {
        levelTitle.setText(level.getTitleResource());
        String languageTitle = languageCode != null ? SelectableLanguageRes.findTranslatedTitleById(languageCode, getContext()) : "";
        levelDescription.setText(getResources().getString(level.getDescriptionResource(), languageTitle));
    }

    /**
     * Slides the seek bar to the level with the given value.
     */
    public void animateSeekBarToLevel(int levelValue) {
        for (Level level : Level.values()) {
            if (level.getValue() == levelValue) {
                ObjectAnimator.ofInt(seekBar, "progress", level.ordinal()).setDuration(SEEK_BAR_ANIM_TIME).start();
            }
        }
    }

    public void setSeekBarEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    /**
     * Makes the chooser reach from its top down to the button at buttonY (on screen), but no
     * taller than the content; onSized runs once the new size is laid out.
     */
    public void setSize(int contentHeight, int buttonY, SimpleSuccessCallback onSized) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        getLayoutParams().height = Math.min(contentHeight, buttonY - location[1]);
        requestLayout();
        post(onSized::success);
    }
}
