package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.LearningReminderController;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.models.dto.PushInfoDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sets up the daily learning reminder: its time, the days it comes on and, behind a toggle, a
 * separate time for the weekend. Times are "HH:mm"; days are numbered 1 (Monday) to 7 (Sunday).
 * When the user changes the days, the controller hears whether the reminder is on (at least one
 * day chosen); it also hears when a bind has finished.
 */
public class LearningReminderView extends LinearLayout {

    private static final int DEFAULT_HOUR = 18;
    private static final int DEFAULT_MINUTE = 0;
    private static final int ANIM_TIME = 300;
    private static final float INACTIVE_ALPHA = 0.5f;
    private static final String WEEKEND_PUSH_TYPE = "weekend";

    public interface ScaleListener {
        void onScaled(float scaledValue);
    }

    /**
     * The seven day buttons, Monday first. A tap toggles a day.
     */
    public class DayPicker {

        private final ViewGroup days;
        private boolean touchEnabled = true;

        DayPicker(ViewGroup days) {
            this.days = days;
            for (int i = 0; i < days.getChildCount(); i++) {
                View day = days.getChildAt(i);
                day.setOnClickListener(v -> {
                    if (touchEnabled) {
                        v.setSelected(!v.isSelected());
                        reportReminderEnabled();
                    }
                });
            }
        }

        public void setTouchEnabled(boolean touchEnabled) {
            this.touchEnabled = touchEnabled;
        }

        List<Integer> getSelectedDays() {
            List<Integer> selectedDays = new ArrayList<>();
            for (int i = 0; i < days.getChildCount(); i++) {
                if (days.getChildAt(i).isSelected()) {
                    selectedDays.add(i + 1);
                }
            }
            return selectedDays;
        }

        void selectDays(List<Integer> selectedDays) {
            for (int i = 0; i < days.getChildCount(); i++) {
                days.getChildAt(i).setSelected(selectedDays != null && selectedDays.contains(i + 1));
            }
        }

        void selectAll() {
            for (int i = 0; i < days.getChildCount(); i++) {
                days.getChildAt(i).setSelected(true);
            }
        }
    }

    private TimePicker timePicker;
    private DayPicker dayPicker;
    private View weekendTimeToggleContainer;
    private SwitchButton weekendTimeToggle;
    private TimePicker weekendTimePicker;
    private View clickTrap;
    private LearningReminderController learningReminderController;

    public LearningReminderView(Context context) {
        super(context);
        init();
    }

    public LearningReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LearningReminderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_learning_reminder, this);
        timePicker = findViewById(R.id.timePicker);
        dayPicker = new DayPicker(findViewById(R.id.dayPicker));
        weekendTimeToggleContainer = findViewById(R.id.weekendTimeToggleContainer);
        weekendTimeToggle = findViewById(R.id.weekendTimeToggle);
        weekendTimePicker = findViewById(R.id.weekendTimePicker);
        clickTrap = findViewById(R.id.clickTrap);
        timePicker.setIs24HourView(true);
        weekendTimePicker.setIs24HourView(true);
        weekendTimeToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                weekendTimePicker.setVisibility(isChecked ? VISIBLE : GONE));
    }

    public void setLearningReminderController(LearningReminderController learningReminderController) {
        this.learningReminderController = learningReminderController;
    }

    /**
     * The weekend toggle is on only when the settings have the weekend reminder on and
     * notifications are allowed.
     */
    public void bind(LearningReminderSettings settings, boolean notificationsEnabled) {
        setTime(timePicker, settings.getTime());
        setTime(weekendTimePicker, settings.getWeekendTime());
        dayPicker.selectDays(settings.getDays());
        boolean weekendEnabled = false;
        for (PushInfoDTO pushInfo : settings.getPushInfo()) {
            if (WEEKEND_PUSH_TYPE.equals(pushInfo.getType())) {
                weekendEnabled = pushInfo.getEnabled();
            }
        }
        weekendTimeToggle.setChecked(weekendEnabled && notificationsEnabled);
        if (learningReminderController != null) {
            learningReminderController.reminderBindFinished();
        }
    }

    public void bindTimePickerWithDefaultTime() {
        timePicker.setHour(DEFAULT_HOUR);
        timePicker.setMinute(DEFAULT_MINUTE);
        weekendTimePicker.setHour(DEFAULT_HOUR);
        weekendTimePicker.setMinute(DEFAULT_MINUTE);
    }

    public void selectAllDays() {
        dayPicker.selectAll();
        reportReminderEnabled();
    }

    /**
     * Builds settings with an empty, growable push info list for the caller to fill. With
     * defaultSettings the default time and every day are used instead of the chosen ones.
     */
    public LearningReminderSettings getLearningReminderSettings(boolean defaultSettings) {
        LearningReminderSettings settings = new LearningReminderSettings();
        if (defaultSettings) {
            String defaultTime = formatTime(DEFAULT_HOUR, DEFAULT_MINUTE);
            settings.setTime(defaultTime);
            settings.setWeekendTime(defaultTime);
            List<Integer> allDays = new ArrayList<>();
            for (int day = 1; day <= 7; day++) {
                allDays.add(day);
            }
            settings.setDays(allDays);
        } else {
            settings.setTime(formatTime(timePicker.getHour(), timePicker.getMinute()));
            settings.setWeekendTime(formatTime(weekendTimePicker.getHour(), weekendTimePicker.getMinute()));
            settings.setDays(dayPicker.getSelectedDays());
        }
        settings.setPushInfo(new ArrayList<>());
        return settings;
    }

    public DayPicker getDayPicker() {
        return dayPicker;
    }

    public SwitchButton getWeekendTimeToggle() {
        return weekendTimeToggle;
    }

    /**
     * An inactive reminder is dimmed and takes no input.
     */
    public void setActive(boolean active) {
        setAlpha(active ? 1f : INACTIVE_ALPHA);
        timePicker.setEnabled(active);
        weekendTimePicker.setEnabled(active);
        weekendTimeToggle.setEnabled(active);
        dayPicker.setTouchEnabled(active);
    }

    /**
     * While the trap is on, touches on the view are caught and ignored.
     */
    public void setClickTrap(boolean enabled) {
        clickTrap.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the weekend toggle, faded when animate is set; onEnd (may be null) runs once
     * the change is done.
     */
    public void setWeekendTimeToggleContainerVisibility(boolean visible, boolean animate, SimpleSuccessCallback onEnd) {
        weekendTimeToggleContainer.animate().cancel();
        if (!animate) {
            weekendTimeToggleContainer.setAlpha(1f);
            weekendTimeToggleContainer.setVisibility(visible ? VISIBLE : GONE);
            if (onEnd != null) {
                onEnd.success();
            }
            return;
        }
        weekendTimeToggleContainer.setVisibility(VISIBLE);
        weekendTimeToggleContainer.setAlpha(visible ? 0f : 1f);
        weekendTimeToggleContainer.animate().alpha(visible ? 1f : 0f).setDuration(ANIM_TIME).withEndAction(() -> {
            weekendTimeToggleContainer.setVisibility(visible ? VISIBLE : GONE);
            if (onEnd != null) {
                onEnd.success();
            }
        });
    }

    /**
     * Shrinks the view, once laid out, so that it fits the width of the popup it is in; the
     * listener gets the scale used (1 when it already fits).
     */
    public void scaleForPopUp(ScaleListener scaleListener) {
        post(() -> {
            View parent = (View) getParent();
            float scale = parent != null && getWidth() > parent.getWidth() ? (float) parent.getWidth() / getWidth() : 1f;
            setScaleX(scale);
            setScaleY(scale);
            scaleListener.onScaled(scale);
        });
    }

    private void reportReminderEnabled() {
        if (learningReminderController != null) {
            learningReminderController.reminderEnabled(!dayPicker.getSelectedDays().isEmpty());
        }
    }

    private static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * A null or malformed time leaves the picker as it is.
     */
    private static void setTime(TimePicker picker, String time) {
        if (time != null && time.matches("\\d{1,2}:\\d{2}")) {
            String[] parts = time.split(":");
            picker.setHour(Integer.parseInt(parts[0]));
            picker.setMinute(Integer.parseInt(parts[1]));
        }
    }
}
