package com.application.xeropan.fragments;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.core.ResourceManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * One page of the intro popup: the title and text of the page at its index. The close button
 * closes the whole popup.
 */
@EFragment(R.layout.fragment_intro_page)
public class IntroPageFragment extends Fragment {

    @FragmentArg
    protected int page;
    @FragmentArg
    protected Integer expirationWeek;
    @FragmentArg
    protected int remainingCoins;
    @FragmentArg
    protected IntroFragment.IntroPopupType introPopupType;
    @StringArrayRes(R.array.Intro3_0_Titles)
    protected String[] titles;
    @Bean
    protected ResourceManager resourceManager;
    @ViewById
    ImageView icon;
    @ViewById
    TextView title;
    @ViewById
    TextView description;
    @ViewById
    ImageView closeIcon;
    @ViewById
    FrameLayout closeIconContainer;

    @AfterViews
    protected void init() {
        if (page < titles.length) {
            title.setText(titles[page]);
        }
        String[] texts = resourceManager.getIntro3_0Texts(getContext());
        if (page < texts.length) {
            description.setText(texts[page]);
        }
    }

    @Click(R.id.closeIconContainer)
    protected void closeClicked() {
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }
}
