package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.R;

/**
 * The shop's table comparing the free and the pro version. The pro column's title names the trial
 * when the offered product has one.
 */
public class CompareTableView extends LinearLayout {

    private View proColumnTitle;
    private View trialColumnTitle;

    public CompareTableView(Context context) {
        super(context);
        init();
    }

    public CompareTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompareTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_compare_table, this);
        proColumnTitle = findViewById(R.id.proColumnTitle);
        trialColumnTitle = findViewById(R.id.trialColumnTitle);
    }

    public void bind(boolean hasTrial) {
        trialColumnTitle.setVisibility(hasTrial ? VISIBLE : GONE);
        proColumnTitle.setVisibility(hasTrial ? GONE : VISIBLE);
    }
}
