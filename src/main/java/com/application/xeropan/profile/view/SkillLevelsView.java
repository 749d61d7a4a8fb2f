/*
 * Lists the given skills as inflated rows, each with the skill's label, a current-of-max text and
 * a progress bar. The title above them differs for a friend's profile. bind removes earlier rows
 * first, so each call shows just the list passed in, and an empty list leaves only the title. The
 * explanation text below is shown or hidden through its own setter, apart from bind.
 */
package com.application.xeropan.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.SkillRewardDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * The user's level in each skill: one row a skill with its xp of the maximum.
 */
@EViewGroup(R.layout.view_skill_levels)
public class SkillLevelsView extends FrameLayout {

    @ViewById
    TextView title;
    @ViewById
    LinearLayout skillsContainer;
    @ViewById
    TextView myResultXpExplanation;

    public SkillLevelsView(Context context) {
        super(context);
    }

    public SkillLevelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(List<SkillRewardDTO> skills, boolean isFriendProfile) {
        title.setText(isFriendProfile ? R.string.skill_levels_friend_title : R.string.skill_levels_title);
        skillsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SkillRewardDTO skill : skills) {
            View row = inflater.inflate(R.layout.view_skill_level_item, skillsContainer, false);
            ((TextView) row.findViewById(R.id.skillName)).setText(getSkillNameRes(skill.getType()));
            ((TextView) row.findViewById(R.id.skillValue)).setText(skill.getCurrent() + " / " + skill.getMax());
            // The max is set before the progress because a ProgressBar clamps progress to its
            // current max. If the row's bar still had max 100, progress 250 set first would be cut
            // to 100 and stay there after the max became 300.
            ProgressBar skillProgress = row.findViewById(R.id.skillProgress);
            skillProgress.setMax(skill.getMax());
            skillProgress.setProgress(skill.getCurrent());
            skillsContainer.addView(row);
        }
    }

    public void setMyResultXpExplanationVisible(boolean visible) {
        // GONE also gives up the text's space in the layout, unlike INVISIBLE.
        myResultXpExplanation.setVisibility(visible ? VISIBLE : GONE);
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
