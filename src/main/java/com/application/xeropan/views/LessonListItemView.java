package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * A lesson row of the lesson list: its name, its stars (the best result, 0 to 3) and a lock for a
 * locked lesson. A tap asks the list to open the lesson, a tap on its details button to show the
 * lesson's details.
 */
public class LessonListItemView extends LinearLayout {

    private static final int STARS_ANIM_TIME = 300;

    private TextView lessonName;
    private StarsView stars;
    private View lockIcon;
    private View infoButton;

    public LessonListItemView(Context context) {
        super(context);
        init();
    }

    public LessonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_lesson_list_item, this);
        lessonName = findViewById(R.id.lessonName);
        stars = findViewById(R.id.stars);
        lockIcon = findViewById(R.id.lockIcon);
        infoButton = findViewById(R.id.infoButton);
    }

    public void bind(LessonDTO lesson) {
        lessonName.setText(lesson.getName());
        lockIcon.setVisibility(lesson.getBestResult() <= 0 && SubscriptionState.LOCKED.equals(lesson.getSubscriptionState()) ? VISIBLE : GONE);
        bindStars(lesson.getBestResult());
        setOnClickListener(v -> ServiceBus.triggerEvent(new OpenLessonEvent(lesson, lesson.getAssignment())));
        infoButton.setOnClickListener(v -> ServiceBus.triggerEvent(new OpenLessonInfoEvent(lesson, lesson.getAssignment())));
    }

    /**
     * Shows the lesson's new result; with animate the stars pop before onEnd runs.
     */
    public void updateStars(LessonDTO lesson, boolean animate, SimpleSuccessCallback onEnd) {
        bind(lesson);
        if (!animate) {
            onEnd.success();
            return;
        }
        stars.setScaleX(0f);
        stars.setScaleY(0f);
        stars.animate().scaleX(1f).scaleY(1f).setDuration(STARS_ANIM_TIME).withEndAction(onEnd::success);
    }

    private void bindStars(int result) {
        StarsView.StarsType starsType = StarsView.StarsType.values()[Math.max(0, Math.min(result, 3))];
        stars.post(() -> stars.bind(stars.getWidth(), starsType));
    }
}
