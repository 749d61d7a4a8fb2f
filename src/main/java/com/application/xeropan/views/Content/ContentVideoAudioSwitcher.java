package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A switch between the video and the audio-only ("silent") form of a content page.
 */
@EViewGroup(R.layout.view_content_video_audio_switcher)
public class ContentVideoAudioSwitcher extends LinearLayout {

    @ViewById
    SwitchButton switchButton;

    public ContentVideoAudioSwitcher(Context context) {
        super(context);
    }

    public ContentVideoAudioSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener gets the new state each time the user flips the switch: checked is silent.
     */
    public void bind(CompoundButton.OnCheckedChangeListener onSilentChangedListener) {
        switchButton.setOnCheckedChangeListener(onSilentChangedListener);
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setOnSilent(boolean onSilent) {
        switchButton.setCheckedNoEvent(onSilent);
    }
}
