/*
 * A fragment that inflates the title bar layout, looks up its views once the view exists, and then
 * lets the hosting screen set the title, back action, menu, colours, points and shadow through
 * plain setters. Every view field stays null until onViewCreated runs, so each setter must be
 * called only after that. The shadow's first background is saved so a custom shadow colour can
 * later be undone. The remaining-time area switches between a loading indicator and the time text,
 * and its container is shown or hidden separately.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.dropdown.model.DropDownModel;

import java.util.List;

/**
 * The title bar on top of a screen, declared in the screen's layout. It shows the back button,
 * the title, the user's points, an optional menu and, for users under the lesson time limit, the
 * time left until lessons are blocked.
 */
public class TitleBar extends Fragment {

    private View toolbar;
    private ImageView backButton;
    private TextView title;
    private TextView coinValue;
    private ImageView settingsIcon;
    private View shadow;
    private View remainingTimeUntilBlockContainer;
    private TextView remainingTimeUntilBlock;
    private ProgressBar remainingTimeUntilBlockLoading;
    private Drawable defaultShadowBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_title_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        backButton = view.findViewById(R.id.backButton);
        title = view.findViewById(R.id.title);
        coinValue = view.findViewById(R.id.coinValue);
        settingsIcon = view.findViewById(R.id.settingsIcon);
        shadow = view.findViewById(R.id.shadow);
        remainingTimeUntilBlockContainer = view.findViewById(R.id.remainingTimeUntilBlockContainer);
        remainingTimeUntilBlock = view.findViewById(R.id.remainingTimeUntilBlock);
        remainingTimeUntilBlockLoading = view.findViewById(R.id.remainingTimeUntilBlockLoading);
        // The background is read here, before any setShadowColor call can replace it, so
        // resetShadowColor has the layout's original drawable to return to.
        defaultShadowBackground = shadow.getBackground();
    }

    /**
     * Shows the title; the back button closes the activity.
     */
    public void init(Activity activity, String titleText) {
        setTitle(titleText);
        // The icon is hidden here so this overload shows no menu; the overload with menu items
        // makes it visible again straight after this call.
        settingsIcon.setVisibility(View.GONE);
        setBackListener(view -> activity.finish());
    }

    /**
     * Like init(activity, titleText), with a menu icon that opens the given items.
     */
    public void init(Activity activity, String titleText, List<DropDownModel> menuItems, DropDownHelper.OnItemClicked onItemClicked) {
        init(activity, titleText);
        settingsIcon.setVisibility(View.VISIBLE);
        // The helper instance is fetched on each click, and the popup is anchored to the settings
        // icon itself.
        settingsIcon.setOnClickListener(view -> DropDownHelper_.getInstance_(activity).showPopup(activity, settingsIcon, menuItems, onItemClicked, null));
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public void addLeftGravityToTitle() {
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setBackIcon(int drawableRes) {
        backButton.setImageResource(drawableRes);
    }

    public void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setSettingsIconResource(int drawableRes) {
        settingsIcon.setImageResource(drawableRes);
    }

    public void setBackgroundColor(int colorRes) {
        // colorRes is a colour resource ID, not a colour value; requireContext throws
        // IllegalStateException if the fragment is not attached.
        toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes));
    }

    /**
     * Colours the bar's background and its title.
     */
    public void customizeToolbar(int backgroundColorRes, int textColorRes) {
        setBackgroundColor(backgroundColorRes);
        title.setTextColor(ContextCompat.getColor(requireContext(), textColorRes));
    }

    /**
     * Shows the user's points, fading them in when animated.
     */
    public void updateCoin(boolean animated) {
        // The points are read from the signed-in user at the moment of the call, so this must be
        // called again after the points change.
        coinValue.setText(String.valueOf(XeropanApplication_.getInstance().getSignedInUser().getPoints()));
        if (animated) {
            // Without animation the text is only replaced, with no change to the view's visibility
            // or alpha.
            AnimationHelper.alphaFadeInAnimation(coinValue);
        }
    }

    public void hideShadow() {
        // GONE also gives up the shadow's layout space, while setShadowInvisible(true) keeps that
        // space.
        shadow.setVisibility(View.GONE);
    }

    public void setShadowInvisible(boolean invisible) {
        shadow.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public void setShadowColor(int colorRes) {
        shadow.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes));
    }

    public void resetShadowColor() {
        // This undoes setShadowColor by putting back the drawable saved in onViewCreated.
        shadow.setBackground(defaultShadowBackground);
    }

    /**
     * Shows the time; the loading indicator gives way to it.
     */
    public void setRemainingTimeUntilBlock(String time) {
        remainingTimeUntilBlock.setText(time);
        // Passing false hides the loading indicator and shows the new text.
        setRemainingTimerUntilBlockLoading(false);
    }

    public boolean isRemainingTimeUntilBlockVisible() {
        // Both INVISIBLE and GONE count as not visible, and the container can also be changed
        // through the view returned by getRemainingTimeUntilBlockContainer.
        return remainingTimeUntilBlockContainer.getVisibility() == View.VISIBLE;
    }

    public View getRemainingTimeUntilBlockContainer() {
        return remainingTimeUntilBlockContainer;
    }

    public void setRemainingTimeUntilBlockVisibility(boolean visible) {
        remainingTimeUntilBlockContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRemainingTimerUntilBlockLoading(boolean loading) {
        remainingTimeUntilBlockLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        // While loading the text is made INVISIBLE, not GONE, so it keeps its space. With loading
        // true, the indicator is VISIBLE and the text INVISIBLE; with false, the indicator is GONE
        // and the text VISIBLE.
        remainingTimeUntilBlock.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }
}
