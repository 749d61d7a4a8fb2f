package com.application.xeropan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFriendVM;
import com.application.xeropan.utils.AnimationHelper;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The header of a profile: the user's name and results. isFriendProfile tells whether the profile
 * belongs to someone other than the user.
 */
@EFragment(R.layout.fragment_ux_profile_result)
public class UXProfileResultFragment extends Fragment {

    @FragmentArg
    protected boolean isFriendProfile;
    @ViewById
    TextView profileName;
    @ViewById
    TextView scoreValue;
    @ViewById
    TextView starsValue;
    @ViewById
    TextView activeExpressionsValue;
    @ViewById
    TextView passiveExpressionsValue;

    /**
     * Shows the profile; it is hidden until visible is true, and fades in when withAnimation is
     * true.
     */
    public void bind(ProfileFriendVM profile, boolean visible, boolean withAnimation) {
        if (getView() == null) {
            return;
        }
        profileName.setText(profile.getName());
        scoreValue.setText(String.valueOf(profile.getScore()));
        starsValue.setText(String.valueOf(profile.getStars()));
        activeExpressionsValue.setText(String.valueOf(profile.getActiveExpressionCount()));
        passiveExpressionsValue.setText(String.valueOf(profile.getPassiveExpressionCount()));
        if (!visible) {
            getView().setVisibility(View.INVISIBLE);
        } else if (withAnimation) {
            AnimationHelper.alphaFadeInAnimation(getView());
        } else {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
