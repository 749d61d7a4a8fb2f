/*
 * A frame that only holds the logo layout. These constructors inflate nothing, so build the view
 * through GooglePlayLogoView_, whose onFinishInflate inflates view_google_play_logo into it.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * The Google Play logo shown in the force-update popup.
 */
@EViewGroup(R.layout.view_google_play_logo)
public class GooglePlayLogoView extends FrameLayout {

    public GooglePlayLogoView(Context context) {
        super(context);
    }

    public GooglePlayLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
