/*
 * Stand-in for the YouTube player library (see YouTubePlayer): the seek bar below the player.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class YouTubePlayerSeekBar extends SeekBar {
    public YouTubePlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
