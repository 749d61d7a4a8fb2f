package com.application.xeropan.modules.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.presentation.SimpleSuccessCallback;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows each tooltip type once: a tooltip is put into a container view, and tapping it closes it.
 * Which types were shown is kept in the app's preferences.
 */
@EBean
public class TooltipManager {

    private static final String PREFERENCES_NAME = "tooltips";
    private static final long APPEAR_DURATION = 300;

    @RootContext
    Context context;

    public boolean shouldShow(TooltipType type) {
        return !getPreferences().getBoolean(type.name(), false);
    }

    /**
     * closeCallback runs after the tooltip is tapped away and the container is hidden.
     */
    public void createTooltip(Activity activity, TooltipType type, ViewGroup container, SimpleSuccessCallback closeCallback) {
        container.addView(buildTooltip(activity, type, container, closeCallback));
        getPreferences().edit().putBoolean(type.name(), true).apply();
    }

    /**
     * Like createTooltip, but the tooltip fades in; shownCallback, when given, runs once it is
     * fully visible.
     */
    public void createTooltipWithAnimation(Activity activity, TooltipType type, ViewGroup container,
                                           SimpleSuccessCallback closeCallback, SimpleSuccessCallback shownCallback) {
        View tooltip = buildTooltip(activity, type, container, closeCallback);
        tooltip.setAlpha(0f);
        container.addView(tooltip);
        getPreferences().edit().putBoolean(type.name(), true).apply();
        tooltip.animate().alpha(1f).setDuration(APPEAR_DURATION).withEndAction(() -> {
            if (shownCallback != null) {
                shownCallback.success();
            }
        });
    }

    public void removeTooltipViews(ViewGroup container) {
        container.removeAllViews();
    }

    private View buildTooltip(Activity activity, TooltipType type, ViewGroup container, SimpleSuccessCallback closeCallback) {
        TextView tooltip = new TextView(activity);
        tooltip.setText(type.getTextRes());
        tooltip.setOnClickListener(view -> {
            container.removeView(tooltip);
            container.setVisibility(View.GONE);
            closeCallback.success();
        });
        return tooltip;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
