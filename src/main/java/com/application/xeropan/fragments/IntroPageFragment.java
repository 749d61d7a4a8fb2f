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
 * One page of the intro popup: the title and text of its type's page at its index. The close button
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

    /**
     * The page of its type. The welcome's last page tells the coins the user has, and any page the
     * weeks left until an expiration, when there is one.
     */
    @AfterViews
    protected void init() {
        String[] pageTitles = introPopupType.getTexts() == 0 ? titles : getResources().getStringArray(introPopupType.getTitles());
        String[] texts = introPopupType.getTexts() == 0 ? resourceManager.getIntro3_0Texts(getContext())
                : getResources().getStringArray(introPopupType.getTexts());
        if (page < pageTitles.length) {
            title.setText(pageTitles[page]);
        }
        if (page < texts.length) {
            String text = texts[page];
            if (introPopupType == IntroFragment.IntroPopupType.WELCOME && page == pageTitles.length - 1) {
                text += "\n" + getString(R.string.intro_remaining_coins, remainingCoins);
            }
            if (expirationWeek != null && expirationWeek > 0) {
                text += "\n" + getString(R.string.intro_expiration_weeks, expirationWeek);
            }
            description.setText(text);
        }
    }

    @Click(R.id.closeIconContainer)
    protected void closeClicked() {
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }
}
