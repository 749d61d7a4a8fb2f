/*
 * Shows the profile user's score, stars and active and passive expression counts, taken from the
 * view model that the user's buildProfileFragmentVM builds. MyResultsView_ inflates the layout and
 * fills the fields. Binding the values and hiding the shimmer are separate calls for the screen to
 * make.
 */
package com.application.xeropan.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFriendVM;
import com.application.xeropan.models.dto.ProfileDTO;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The user's results: score, stars and the counts of active and passive expressions. A shimmer
 * covers them until hideShimmerContainer() is called.
 */
@EViewGroup(R.layout.view_my_results)
public class MyResultsView extends FrameLayout {

    @ViewById
    ShimmerFrameLayout shimmerContainer;
    @ViewById
    TextView scoreValue;
    @ViewById
    TextView starsValue;
    @ViewById
    TextView activeExpressionsValue;
    @ViewById
    TextView passiveExpressionsValue;

    public MyResultsView(Context context) {
        super(context);
    }

    public MyResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindItemsWithValues(ProfileDTO profile) {
        ProfileFriendVM results = profile.getUser().buildProfileFragmentVM();
        // String.valueOf is needed because setText with a bare int would look the number up as a
        // string resource id.
        scoreValue.setText(String.valueOf(results.getScore()));
        starsValue.setText(String.valueOf(results.getStars()));
        activeExpressionsValue.setText(String.valueOf(results.getActiveExpressionCount()));
        passiveExpressionsValue.setText(String.valueOf(results.getPassiveExpressionCount()));
    }

    public void hideShimmerContainer() {
        // The animation is stopped explicitly, and GONE also frees the shimmer's space in the
        // layout.
        shimmerContainer.stopShimmer();
        shimmerContainer.setVisibility(View.GONE);
    }
}
