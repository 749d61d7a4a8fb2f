package com.application.xeropan.interfaces;

import android.view.View;

/**
 * Reports a tap on a daily lesson card: the card's adapter position and what the tap asks for.
 */
public interface DailyLessonItemClickListener {
    void onItemClick(View view, int position, Action action);

    enum Action {
        INFO,
        OPEN_LESSON,
        OPEN_PRO_OFFER,
        TUTORIAL_OK
    }
}
