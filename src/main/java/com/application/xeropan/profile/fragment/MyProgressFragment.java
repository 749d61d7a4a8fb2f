/*
 * Shows a user's learning progress: a results summary, skill levels and a bar chart, plus
 * certifications, learned language, current level and a login panel for the user's own profile.
 * onViewCreated takes isFriendProfile from a parent ProfileFragment before the @AfterViews init
 * runs, and init uses it to show or hide the friend header. bind stores the profile and schedules
 * main-thread work. After 100 ms it fills the results view. After 500 ms it builds or reuses the
 * child views and binds them, and after another 100 ms it reveals the sections and notifies the
 * parent ProfilePageProvider. getCertInfo fetches island progression into the certifications view,
 * both from bind and on ServiceBus island-change events.
 */
package com.application.xeropan.profile.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.IslandChangedEvent;
import com.application.xeropan.fragments.AuthFragment;
import com.application.xeropan.fragments.AuthFragment_;
import com.application.xeropan.fragments.MyCertView;
import com.application.xeropan.fragments.MyCertView_;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.UXProfileResultFragment;
import com.application.xeropan.fragments.UXProfileResultFragment_;
import com.application.xeropan.models.dto.IslandProgressionDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.profile.view.BarChartView;
import com.application.xeropan.profile.view.BarChartView_;
import com.application.xeropan.profile.view.MyResultsView;
import com.application.xeropan.profile.view.SkillLevelsView;
import com.application.xeropan.profile.view.SkillLevelsView_;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.CurrentLevelView;
import com.application.xeropan.views.CurrentLevelView_;
import com.application.xeropan.views.LearnedLanguageView;
import com.application.xeropan.views.LearnedLanguageView_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Instances are made through MyProgressFragment_.builder(), whose subclass fills the annotated
 * fields and moves bind and getCertInfo onto their threads.
 */
@EFragment(R.layout.fragment_myprogress)
public class MyProgressFragment extends XFragment {

    /**
     * Passed to listener.viewBindingFinished so the parent can tell which page finished binding.
     */
    public static final String TAG = MyProgressFragment.class.getSimpleName();

    @ViewById
    protected LinearLayout root;
    @ViewById
    protected FrameLayout myResultContainer;
    @ViewById
    protected FrameLayout profileContainer;
    @ViewById
    protected MyResultsView myResultView;
    @ViewById
    protected FrameLayout skillLevelsContainer;
    @ViewById
    protected FrameLayout barChartContainer;
    @ViewById
    protected FrameLayout myCertContainer;
    @ViewById
    protected FrameLayout appLanguageContainer;
    @ViewById
    protected FrameLayout currentLevelContainer;
    @ViewById
    protected View friendProfileSeparator;
    @ViewById
    protected View profileFriendGap;
    /**
     * Last non-null profile given to bind; null binds leave it unchanged.
     */
    protected ProfileDTO profile;
    @App
    protected XeropanApplication app;

    /**
     * The child views here and below are built lazily by the delayed bind step and cleared in
     * onDestroyView, so each new fragment view gets fresh instances.
     */
    protected SkillLevelsView skillLevelsView;
    protected BarChartView barChartView;
    protected MyCertView myCertView;
    @Bean
    WebServerService webServerService;
    protected LearnedLanguageView learnedLanguageView;
    protected CurrentLevelView currentLevelView;

    /**
     * Set only in the friend-profile branch of init, either reused from the child fragment manager
     * or newly added.
     */
    protected UXProfileResultFragment profileResult;
    /**
     * Non-null while the signed-in user should see authentication; the final reveal step opens it,
     * and getLoginFragment exposes it.
     */
    protected AuthFragment loginFragment;

    /**
     * Chooses between the friend layout (header fragment only) and the own-profile layout
     * (certifications, language, level, login); onViewCreated overwrites it when the parent is a
     * ProfileFragment.
     */
    protected boolean isFriendProfile;

    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Null when the parent is not a ProfilePageProvider, and then bind's last step never runs: the
     * shimmer stays, no reveal starts and the login panel is not opened.
     */
    private ProfilePageProvider listener;

    /**
     * Milliseconds before the child views are built, so they appear 500 ms after bind.
     */
    private static final int BIND_DELAY = 500;
    /**
     * Milliseconds used twice: before the results values are bound, and again after the child
     * views are bound, so the reveal starts about 600 ms after bind.
     */
    private static final int VALUE_ANIM_DELAY = 100;
    /**
     * Length of each fade in milliseconds; the five fades run one after another, about 1500 ms in
     * total.
     */
    private static final int SEPARATOR_ANIM_DURATION = 300;
    /**
     * Lets the fade sequence play only once per fragment instance; it is not reset in
     * onDestroyView, so later binds and recreated views just set the containers visible.
     */
    private boolean revealAnimAlreadyPlayed;

    /**
     * True from onAttach(Activity) until onDetach; bind only commits the login fragment
     * transaction while this holds.
     */
    private boolean attached = false;

    /**
     * commitAllowingStateLoss avoids the exception a normal commit throws after the host state is
     * saved, but the change can then be lost on restore.
     */
    private void addFragment(Fragment fragment, int containerId) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(containerId, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * myCertView exists only after the delayed bind step for an own profile, so results arriving
     * earlier, such as from an island-change event, are dropped.
     */
    private void bindCertifications(List<IslandProgressionDTO> islandProgressionDTOList) {
        if (myCertView != null) {
            myCertView.bind(islandProgressionDTOList);
        }
    }

    /**
     * Ignored until the delayed bind step has created the view; refreshMyProgress relies on this
     * guard too.
     */
    private void bindLearnedLanguage(ProfileDTO profile) {
        if (learnedLanguageView != null) {
            learnedLanguageView.bind(profile);
        }
    }

    private void startRevealAnimations() {
        // Returns early when the fragment is no longer added, because the delayed callback that
        // calls this can fire after the fragment leaves.
        if (!isAdded()) {
            return;
        }
        // On the first run with animations enabled, the containers fade in one at a time in this
        // order, 300 ms each. Otherwise, and on every later run, they are simply made visible.
        if (UiUtils.isAnimationEnabled(getContext()) && !revealAnimAlreadyPlayed) {
            AnimatorSet animatorSet = new AnimatorSet();

            Animator firstAnimatior = AnimationHelper.buildAlphaFadeInAnimation(myCertContainer, SEPARATOR_ANIM_DURATION);
            Animator secondAnimatior = AnimationHelper.buildAlphaFadeInAnimation(currentLevelContainer, SEPARATOR_ANIM_DURATION);
            Animator thirdAnimatior = AnimationHelper.buildAlphaFadeInAnimation(appLanguageContainer, SEPARATOR_ANIM_DURATION);
            Animator fourthAnimatior = AnimationHelper.buildAlphaFadeInAnimation(skillLevelsContainer, SEPARATOR_ANIM_DURATION);
            Animator fifthAnimatior = AnimationHelper.buildAlphaFadeInAnimation(barChartContainer, SEPARATOR_ANIM_DURATION);

            animatorSet.playSequentially(firstAnimatior, secondAnimatior, thirdAnimatior, fourthAnimatior, fifthAnimatior);

            animatorSet.start();

            revealAnimAlreadyPlayed = true;
        } else {
            myCertContainer.setVisibility(View.VISIBLE);
            currentLevelContainer.setVisibility(View.VISIBLE);
            appLanguageContainer.setVisibility(View.VISIBLE);
            skillLevelsContainer.setVisibility(View.VISIBLE);
            barChartContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread through the subclass. A null profile is ignored completely, with no
     * state changed and nothing scheduled.
     */
    @UiThread
    public void bind(final ProfileDTO profile) {
        if (profile != null) {
            this.profile = profile;
            // A friend profile only updates the header fragment created in init; the auth logic
            // below applies to the user's own profile only.
            if (isFriendProfile) {
                if (profileResult != null) {
                    profileResult.bind(profile.getUser().buildProfileFragmentVM(), true, false);
                }
            } else {
                if (profileContainer != null) {
                    profileContainer.setVisibility(View.GONE);
                }

                // The login fragment is created once and placed in loginContainer while attached.
                // When auth is no longer needed the reference is cleared, so the reveal step stops
                // opening it.
                if (app.getSignedInUser().shouldDisplayAuth()) {
                    if (loginFragment == null) {
                        loginFragment = AuthFragment_.builder().openedByDefault(false).build();
                        if (attached) {
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            ft.replace(R.id.loginContainer, loginFragment);
                            ft.commitAllowingStateLoss();
                        }
                    }
                } else {
                    loginFragment = null;
                }
            }

            // bind runs on the UI thread, so these Handlers post to the main looper. Each delayed
            // task checks isAdded and the views again because the view may be destroyed during the
            // delay.
            new Handler().postDelayed(() -> {
                if (isAdded() && myResultView != null) {
                    myResultView.bindItemsWithValues(profile);
                }
            }, VALUE_ANIM_DELAY);

            new Handler().postDelayed(() -> {
                // A profile without a user skips all child binding and the reveal step.
                if (!isAdded() || skillLevelsContainer == null || profile.getUser() == null) {
                    return;
                }
                // Child views are created once per fragment view. Repeated binds only feed them
                // new data.
                if (skillLevelsView == null) {
                    skillLevelsView = SkillLevelsView_.build(getContext());
                    skillLevelsContainer.addView(skillLevelsView);
                }
                skillLevelsView.bind(profile.getUser().getSkillProgress(getResources()), isFriendProfile);
                skillLevelsView.setMyResultXpExplanationVisible(true);

                if (barChartView == null) {
                    barChartView = BarChartView_.build(getContext());
                    barChartContainer.addView(barChartView);
                }
                barChartView.bind(profile, isFriendProfile);
                // Certifications, learned language and current level are built only for the user's
                // own profile; a friend profile shows just skills and the chart.
                if (!isFriendProfile) {
                    if (myCertView == null) {
                        myCertView = MyCertView_.build(getContext());
                        myCertContainer.addView(myCertView);
                    }
                    if (learnedLanguageView == null) {
                        learnedLanguageView = LearnedLanguageView_.build(getContext());
                        appLanguageContainer.addView(learnedLanguageView);
                    }

                    bindLearnedLanguage(profile);
                    if (currentLevelView == null) {
                        currentLevelView = CurrentLevelView_.build(getContext());
                        currentLevelContainer.addView(currentLevelView);
                    }

                    // Runs asynchronously; its success path binds into the myCertView created just
                    // above.
                    getCertInfo();
                }

                if (listener != null) {
                    // The extra 100 ms is needed because the reveal, the parent callback and
                    // opening the login panel only happen after the child views are bound.
                    new Handler().postDelayed(() -> {
                        if (myResultView != null) {
                            myResultView.hideShimmerContainer();
                            startRevealAnimations();
                            listener.viewBindingFinished(TAG);
                        }
                        if (loginFragment != null)
                            loginFragment.openContainer();
                    }, VALUE_ANIM_DELAY);
                }


            }, BIND_DELAY);

            if (myResultView != null) {
                // Each bind adds a listener that, on the first layout pass where both views exist,
                // sets the container's height to the results view's measured height and then
                // removes itself.
                myResultView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (myResultView != null && myResultContainer != null) {
                                    myResultView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    myResultContainer.getLayoutParams().height = myResultView.getMeasuredHeight();
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Runs on a background thread through the subclass. A failure shows an error dialog whose
     * retry calls this method again while the fragment is still added.
     */
    @Background
    public void getCertInfo() {
        webServerService.getIslandProgressionList(new Callback<List<IslandProgressionDTO>>() {

            @Override
            public void failure(RetrofitError error) {
                // Skips the dialog when the fragment has left, since getXActivity would then have
                // no live host to show it.
                if (!isAdded()) {
                    return;
                }
                // The dialog text is the cause's toString, or empty when the error or its cause is
                // null.
                String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                        new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (isAdded()) {
                                    getCertInfo();
                                }
                            }
                        }));
            }

            @Override
            public void success(List<IslandProgressionDTO> islandProgressionDTOList, Response response) {
                // A null list is ignored; a non-null one still reaches the view only if myCertView
                // exists.
                if (islandProgressionDTOList != null) {
                    bindCertifications(islandProgressionDTOList);
                }
            }
        });
    }

    public AuthFragment getLoginFragment() {
        return loginFragment;
    }

    /**
     * Runs after isFriendProfile is known. For friends it shows the header area and hosts a
     * UXProfileResultFragment in profileContainer.
     */
    @AfterViews
    void init() {
        if (!isFriendProfile) {
            profileContainer.setVisibility(View.GONE);
            friendProfileSeparator.setVisibility(View.GONE);
            profileFriendGap.setVisibility(View.GONE);
        } else {
            profileContainer.setVisibility(View.VISIBLE);
            friendProfileSeparator.setVisibility(View.VISIBLE);
            profileFriendGap.setVisibility(View.VISIBLE);

            // After recreation the child fragment manager restores the header fragment itself, so
            // reusing it avoids stacking a second copy in the container.
            Fragment existing = getChildFragmentManager().findFragmentById(R.id.profileContainer);
            if (existing instanceof UXProfileResultFragment) {
                profileResult = (UXProfileResultFragment) existing;
            } else {
                profileResult = UXProfileResultFragment_.builder().isFriendProfile(true).build();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(R.id.profileContainer, profileResult);
                ft.commit();
            }
        }
    }

    /**
     * This overload only sets the attached flag; the Context overload below picks up the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        attached = true;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so island events can arrive while no view
        // exists; the handler below tolerates that.
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    /**
     * Dropping the child views lets the next view build new ones into its own containers; the
     * subclass then clears the view-bound fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        skillLevelsView = null;
        barChartView = null;
        myCertView = null;
        learnedLanguageView = null;
        currentLevelView = null;
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    /**
     * Refetches certifications and refreshes the current level view if it exists. Events that
     * arrive before the child views exist bind nothing.
     */
    @Subscribe
    public void onIslandChangedEvent(IslandChangedEvent event) {
        getCertInfo();
        if (currentLevelView != null) {
            currentLevelView.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads the flag before super.onViewCreated, because the subclass triggers init from there
        // and init depends on it.
        if (getParentFragment() != null && getParentFragment() instanceof ProfileFragment) {
            isFriendProfile = ((ProfileFragment) getParentFragment()).isFriendProfile();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebinds results and language at once, without delays, reveal or updating the stored profile.
     */
    public void refreshMyProgress(ProfileDTO profile) {
        if (myResultView != null) {
            myResultView.bindItemsWithValues(profile);
        }
        bindLearnedLanguage(profile);
    }

    /**
     * Takes effect only if set before the view is created, and is overwritten when the parent is a
     * ProfileFragment.
     */
    public void setFriendProfile(boolean isFriendProfile) {
        this.isFriendProfile = isFriendProfile;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a ProfilePageProvider parent becomes the listener; with any other parent the
        // listener keeps its previous value.
        if (getParentFragment() instanceof ProfilePageProvider) {
            listener = (ProfilePageProvider) getParentFragment();
        }
    }
}
