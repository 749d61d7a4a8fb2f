package com.application.xeropan.modules.tooltip;

import com.application.xeropan.R;

/**
 * The one-time tooltips of the lesson screens, each with its text.
 */
public enum TooltipType {
    THEMATIC_LESSON(R.string.tooltip_thematic_lesson),
    LEAVE_THEMATIC(R.string.tooltip_leave_thematic),
    DAILY_LESSON(R.string.tooltip_daily_lesson);

    private final int textRes;

    TooltipType(int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
