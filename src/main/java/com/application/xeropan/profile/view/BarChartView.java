/*
 * Fills a chart with one inflated bar item for each skill of the profile's user, in the order
 * getSkillProgress returns them. bind first finds the highest xp. It then gives each item two
 * weights that split its height between empty space and bar, so the top skill's bar spans the full
 * height and the others scale against it. bind relies on the title and container views that
 * BarChartView_ looks up after inflation.
 */
package com.application.xeropan.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.SkillRewardDTO;
import com.application.xeropan.models.dto.ProfileDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * A bar a skill, each as tall as its xp compared with the skill of most xp.
 */
@EViewGroup(R.layout.view_bar_chart)
public class BarChartView extends FrameLayout {

    @ViewById
    TextView title;
    @ViewById
    LinearLayout barsContainer;

    public BarChartView(Context context) {
        super(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ProfileDTO profile, boolean isFriendProfile) {
        title.setText(isFriendProfile ? R.string.bar_chart_friend_title : R.string.bar_chart_title);
        List<SkillRewardDTO> skills = profile.getUser().getSkillProgress(getResources());
        // Starts at 0, so with no skills, or only zero xp, highest stays 0 and every weight set
        // below is 0.
        int highest = 0;
        for (SkillRewardDTO skill : skills) {
            highest = Math.max(highest, skill.getCurrent());
        }
        // Clears the bars of an earlier bind, so a second call replaces them instead of appending
        // more.
        barsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SkillRewardDTO skill : skills) {
            View item = inflater.inflate(R.layout.view_bar_chart_item, barsContainer, false);
            // Example: highest 120 and current 30 give a space weight of 90 and a bar weight of
            // 30, a bar a quarter of the item's height.
            setWeight(item.findViewById(R.id.barSpace), highest - skill.getCurrent());
            setWeight(item.findViewById(R.id.bar), skill.getCurrent());
            ((TextView) item.findViewById(R.id.barValue)).setText(String.valueOf(skill.getCurrent()));
            ((TextView) item.findViewById(R.id.barLabel)).setText(getSkillNameRes(skill.getType()));
            barsContainer.addView(item);
        }
    }

    /**
     * The bar and the space above it share the item's height by their weights.
     */
    private void setWeight(View view, int weight) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
    }

    private int getSkillNameRes(SkillRewardDTO.Type type) {
        switch (type) {
            case SPEAKING:
                return R.string.skill_speaking;
            case LISTENING:
                return R.string.skill_listening;
            case VOCABULARY:
                return R.string.skill_vocabulary;
            case READING:
                return R.string.skill_reading;
            default:
                return R.string.skill_writing;
        }
    }
}
