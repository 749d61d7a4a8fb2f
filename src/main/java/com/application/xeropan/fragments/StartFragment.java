/*
 * Runs the onboarding flow: a start screen, a learned-language chooser that can flip to an
 * app-language list, a goal chooser, a level step made of a base chooser and a seek bar, an
 * optional subscription offer, then story pages before the game or an onboarding lesson. Every
 * step is a sibling layout; initPartials parks them off-screen to the right, and the show and back
 * methods slide them with AnimationHelper while `state` and the `navigation` stack track the
 * position for nextPartial and onBackPressed. Choices gather in shared fields and app settings and
 * reach the server through loginTutorialUser or updateProfile. initPartials must run first, since
 * it creates display, navigation and simplePopupHelper.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.adapters.SelectableLanguageListAdapter;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.core.IntroNavigationHandler;
import com.application.xeropan.core.NavigationHandler;
import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ClassCodeParsedEvent;
import com.application.xeropan.core.event.PlacementTestSuccessEvent;
import com.application.xeropan.dkt.AuthProviderManager;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;
import com.application.xeropan.models.SelectableLanguageModel;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.TargetLanguageRes;
import com.application.xeropan.models.UxDialogItemWithIconVM;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.Goal;
import com.application.xeropan.models.enums.IntroPages;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.Level;
import com.application.xeropan.models.enums.NavigationElement;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.shop.helper.FinePrintHelper;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.logic.SubscriptionManagerAdapter;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.CustomTypefaceSpan;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.LanguageChooserUtils;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.OnBoardingNotificationHelper;
import com.application.xeropan.utils.OnOneClickListener;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.SpannableUtils;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.AutoResizeTextView;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.LevelChooserView;
import com.application.xeropan.views.ProFunctionsViewPager;
import com.application.xeropan.views.UxButtonWithOptionalChooseView;
import com.application.xeropan.views.UxMainButtonView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_start)
public class StartFragment extends BaseAuthFragment {
    /**
     * Durations in milliseconds: ANIM_TIME for the screen slides, FAST_ANIM_TIME for the language
     * chooser scale and fade, and SLOW_ANIM_TIME for the discount label blow-in and the delay
     * before a placement test recommendation is applied.
     */
    public static int ANIM_TIME = 300;
    public static int FAST_ANIM_TIME = 150;
    public static int SLOW_ANIM_TIME = 600;

    /**
     * Duration in milliseconds for the story image fades, the level icon swap on the seek bar, the
     * pro offer confirmation fades, and both the delay and the fade of the fine-print hint.
     */
    public static int STORY_ANIM_TIME = 200;

    /**
     * Intent extra read in onActivityResult after a successful placement test; a missing extra
     * yields level 0, which recommendLevel then animates the seek bar to.
     */
    public static final String RECOMMENDED_LEVEL = "recommended_level";
    /**
     * Boolean intent extra on a non-OK placement test result; when true, an error dialog is shown
     * whose retry fetches a new test, otherwise the level screen is just re-enabled.
     */
    public static final String PLACEMENT_TEST_SERVER_ERROR = "server_error";
    /**
     * Request code given to startForResult when the placement test lesson opens, and matched in
     * onActivityResult to route its result.
     */
    public static final int PLACEMENT_TEST_REQUEST = 7893;


    /**
     * Threshold on Level.getValue(). Choosing a level at or above it for English while the app
     * locale is not English opens the switch-to-English popup. For example, value 7 with locale
     * "de" shows the popup, while value 6 or locale "en" goes straight to
     * continueWithSelectedLevel.
     */
    public static final int SWITCH_TO_ENGLISH_OFFER_LEVEL = 7;

    /**
     * Supplies the pro banner check used by startStoryWithoutPro and the trial CTA text built in
     * setProOfferCTA.
     */
    @Bean
    SalesFlowManager salesFlowManager;
    @ViewById
    UxMainButtonView startPlacementTestButton;
    @Bean
    SubscriptionComponent baseSubscriptionComponent;
    @ViewById
    ConstraintLayout contentRoot;
    @ViewById
    RelativeLayout root;
    @ViewById
    TextView headerText;
    @ViewById
    TextView hintText;
    @ViewById
    protected TextView descriptionLabel;

    @ViewById
    LinearLayout backButtonContainer;

    @Bean
    AnalyticsManager analyticsManager;

    @ViewById
    TextView footerText;

    @ViewById
    LinearLayout next;
    @ViewById
    TextSwitcher textSwitcher;

    @ViewById
    TextSwitcher goalAndLevelTextSwitcher;

    @ViewById
    TextSwitcher storyTextSwitcher;

    @ViewById
    TextSwitcher proOfferTextSwitcher;

    /**
     * Each step has a header and a content layout. initPartials shifts all of them except the
     * start pair right by the display width, and the navigation methods slide each pair in to x 0
     * or out to plus or minus that width.
     */
    @ViewById
    RelativeLayout startHeader;
    @ViewById
    RelativeLayout startContent;
    @ViewById
    RelativeLayout goalChooserHeader;
    @ViewById
    RelativeLayout goalChooserContent;
    @ViewById
    RelativeLayout levelChooserHeader;
    @ViewById
    RelativeLayout levelChooserContent;

    @ViewById
    RelativeLayout storyHeader;
    @ViewById
    RelativeLayout storyContent;
    @ViewById
    ProFunctionsViewPager proFunctionViewPager;
    /**
     * Bottom sheet holding the social login buttons; it is opened from the already-registered hint
     * and dismissed by taps on bottomSheetBackground or statusBarBackground.
     */
    @ViewById
    AuthBottomSheet authDialog;

    @ViewById
    protected UxMainButtonView newStartButton;

    @ViewById
    protected LinearLayout buttonContainer;

    @ViewById
    protected TextView dktHint;

    @ViewById
    protected UxMainButtonView dktButton;

    @ViewById
    protected TextView newStartClickableHint;

    /**
     * Hidden by modifyStartScreenForDktMembers, together with the divider and the DKT hint and
     * button.
     */
    @ViewById
    protected RelativeLayout newStartClickableHintContainer;

    @ViewById
    protected RelativeLayout newStartDivider;

    @ViewById
    protected TextView newStartDividerText;
    
    @ViewById    
    protected TextView newStartHintTitle;    

    @Bean
    NotificationHelper notificationHelper;
    @Bean
    AuthProviderManager authProviderManager;
    @Bean
    SessionManager sessionManager;
    @Bean
    LessonManager lessonManager;
    @Bean
    ResourceManager resourceManager;


    //goal and level chooser
    @ViewById
    UxMainButtonView careerGoalButton;
    @ViewById
    UxMainButtonView languageExamGoalButton;
    @ViewById
    UxMainButtonView travelingGoalButton;

    /**
     * Primary action of the level step: Next continues with chosenLevel, or first offers the
     * switch-to-English popup. It is disabled while a placement test loads.
     */
    @ViewById
    UxButtonWithOptionalChooseView levelChooserButton;
    /**
     * Seek bar for the level; its change listener, set in initPartials, writes chosenLevel and
     * swaps levelDocImage.
     */
    @ViewById
    LevelChooserView levelChooserView;


    /**
     * Shown only when the signed-in user is in the large-skip-button AB variant. Its first tap
     * opens the confirmation screen, which rebinds it to continue to the story.
     */
    @ViewById
    UxMainButtonView largeSkipProOfferButton;



    //story
    @ViewById
    ImageView storyImage;

    @ViewById
    ImageView backArrow;

    @ViewById
    ImageView closeButton;

    @ViewById
    UxButtonWithOptionalChooseView storyButton;


    //language chooser
    @ViewById
    ConstraintLayout languageChooserContainer;
    /**
     * Target of the scale and alpha animations that cover the swap between the learned-language
     * and app-language lists.
     */
    @ViewById
    ConstraintLayout languageChooserRoot;
    @ViewById
    TextView languageChooserTitle;
    @ViewById
    RecyclerView languageRecyclerView;
    @ViewById
    LinearLayout topLanguageSelector;
    @ViewById
    LinearLayout bottomLanguageSelector;
    @ViewById
    TextView languageChooserSelectorHeader;
    @ViewById
    TextView languageChooserSelectorDescription;

    /**
     * Dimmed backdrop views of the auth bottom sheet; setCloseAuthDialogWhenTapOutside makes a tap
     * on either one close it.
     */
    @ViewById
    View bottomSheetBackground;

    @ViewById
    View statusBarBackground;

    @ViewById
    RelativeLayout contentContainerRoot;

    /**
     * Shared by the goal and level steps: both write their titles into goalAndLevelTextSwitcher,
     * so moving between them only swaps the lower content layouts.
     */
    @ViewById
    PercentRelativeLayout goalAndLevelTextContainer;
    @ViewById
    PercentRelativeLayout goalAndLevelAnimatedRelativeLayout;

    /**
     * The level step holds two sub-views: the base chooser (start basic, placement test, manual
     * choice) and this seek bar. levelChooserSeekBarVisible tells which one is showing, and
     * onBackPressed checks it before using the step stack.
     */
    @ViewById
    PercentRelativeLayout levelChooserSeekBarContainer;

    @ViewById
    PercentRelativeLayout continueLevelChooserContainer;

    @ViewById
    ConstraintLayout baseLevelChooserContainer;

    @ViewById
    PercentRelativeLayout animatedRelativeLayout;

    @ViewById
    PercentRelativeLayout imageContainer;

    @ViewById
    PercentRelativeLayout startButtonContainer;

    @ViewById
    TextView hasExperienceLabel;
    @ViewById
    UxMainButtonView startWithBasicLevelButton;
    @ViewById
    UxMainButtonView placementTestOnBaseLevelChooser;

    @ViewById
    TextView startWithBasicLevelDividerText;

    @ViewById
    TextView chooseLevelManualLabel;
    @ViewById
    TextView navigationCounter;
    @ViewById
    TextView selectedLanguageText;

    @ViewById
    TextView languageChooserFooterText;
    @ViewById
    TextView goalChooserFooterText;
    @ViewById
    UxMainButtonView uxFacebookLoginButton;
    @ViewById
    UxMainButtonView uxGoogleLoginButton;
    @ViewById
    UxMainButtonView uxDktLoginButton;


    /**
     * Its height percent is toggled between 0.28 (decreaseHeaderSize, when the DKT button is
     * offered) and 0.41 (increaseHeaderSize, for DKT members and, in DKT setups, on the goal
     * step).
     */
    @ViewById
    PercentRelativeLayout docContainer;

    @ViewById
    TextView informationTitle;

    @ViewById
    TextView informationText;

    @ViewById
    TextView informationTopTitle;

    @ViewById
    TextView informationTopText;

    @ViewById
    ConstraintLayout proOfferButtonContainer;

    @ViewById
    FrameLayout proPagerContainer;

    @ViewById
    RelativeLayout proOfferHeader;

    @ViewById
    PercentRelativeLayout proOfferAnimatedLayout;

    @ViewById
    PercentRelativeLayout storyTextContainer;

    /**
     * Both discount labels stay hidden unless the loaded product has a discount percentage above
     * zero.
     */
    @ViewById
    DiscountLabel buttonDiscountLabel;

    @ViewById
    DiscountLabel mainDiscountLabel;

    @ViewById
    UxButtonWithOptionalChooseView proOfferButton;

    /**
     * Visible while the pro offer buttons wait for product data; setSkipProOfferButtonSize hides
     * it and fades the button container in.
     */
    @ViewById
    CircularProgressView proOfferProgressBar;

    @ViewById
    ImageView levelDocImage;

    @ViewById
    ImageView proOfferDocImage;
    @ViewById
    PercentRelativeLayout storyAnimatedLayout;

    private int buttonHeight = 0;
    /**
     * Filled from Display.getSize in initPartials. displayWidth only offsets the seek bar
     * container, while the slide animations read display.getWidth() directly.
     */
    private int displayWidth;
    private int displayHeight;

    /**
     * Optional step to open on. When it is set to anything but START, initPartials hides the start
     * screen and passes the matching show method to XActivity's hideXLoading as a callback.
     */
    @FragmentArg
    State stateParam;

    /**
     * Current step. nextPartial chooses the next screen from it, and taps on the language list are
     * ignored unless it is LANGUAGE.
     */
    protected State state = State.START;
    private boolean isEnglish = false;
    /**
     * True between onResume and onPause.
     */
    private boolean isVisible = false;

    /**
     * Set by setupLanguage, or from the pending learned-language id in
     * setForLearnedLanguageChange. The goal and level titles, the placement test and localeChange
     * dereference it, so it must be set before those run.
     */
    private TargetLanguageRes selectedLearnableLanguage;

    /**
     * Defaults to SKIP and is saved into settings in initPartials, so the server receives a goal
     * even when the user skips the goal chooser.
     */
    private Goal chosenGoal = Goal.SKIP;
    /**
     * Defaults to ABSOLUTE_BEGINNER, which selectBaseLevelAsDefault also forces; the seek bar
     * listener overwrites it on every change.
     */
    private Level chosenLevel = Level.ABSOLUTE_BEGINNER;
    /**
     * Created by showStory and null before that, which is why onBackPressed checks it before
     * stepping back a story page.
     */
    private IntroNavigationHandler introNavigation;

    private SelectableLanguageListAdapter languageAdapter;
    /**
     * Shared by all four TextSwitchers; each switcher calls it to create its child views.
     */
    private ViewSwitcher.ViewFactory viewFactory;

    /**
     * Default display of the window, read in initPartials; its width is the off-screen offset for
     * every slide.
     */
    private Display display;

    /**
     * Stack of step transitions: the show methods push, the back methods pop, getCurrent selects
     * the back action, and size() plus one is the step number in the counter.
     */
    private NavigationHandler<NavigationElement> navigation;
    /**
     * Read from settings in initPartials. When true, the fragment is used only to pick a level for
     * a newly chosen learned language: sales are removed, back navigation is restricted, and
     * continueWithSelectedLevel updates the profile and starts the game instead of logging in.
     */
    private boolean needShowLevelChooserForPendingLanguageChange;

    /**
     * Which list the language chooser shows. scaleDownLanguageChooser flips it, and
     * changeLanguageChooserScreen stores the new value after refilling the adapter.
     */
    LanguagesFragment.LanguageChooserMode languageChooserMode = LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE;

    /**
     * Makes the global-layout check in checkIfContentIsTooMuchForScreen act on its first pass
     * only.
     */
    private boolean checkedResize;
    private UxMainButtonView lastButton;

    /**
     * Fractions of the screen height from UiUtils.getHeight: on a 2000 px tall screen the pager
     * container becomes 500 px and the button container 680 px.
     */
    private static final float PRO_OFFER_CONTAINER_RATIO = 0.25f;
    private static final float PRO_OFFER_BUTTON_CONTAINER_RATIO = 0.34f;

    /**
     * Highlighted subscription product from getProductInfo. Once it is set,
     * performLoginOrUpdateUser does nothing outside pending language-change mode, so a second
     * slide-in of the offer does not repeat the login.
     */
    private BillingVM product;
    /**
     * Set when showProOffer runs; before that, a Play service error is only flagged as pending on
     * the subscription component.
     */
    private boolean proOfferInitialized;

    private boolean secureStorageNotificationShownAlready = false;
    /**
     * When false, back steps to the previous story page instead of a previous onboarding step.
     */
    private boolean backNavigationEnabled = true;
    private boolean isUserConsumedTrialAlready;

    /**
     * Created in initPartials and used for every dialog this fragment shows.
     */
    private SimplePopupHelper simplePopupHelper;

    private String selectedLanguage;
    /**
     * Most recently built dialog; its views are removed in onDestroy and after the consent dialog
     * closes.
     */
    private UXDialogManager uXDialogManager;
    /**
     * Lazy-init flags: the language list is built on the first showLanguageChooser, and the career
     * and travel goal buttons are bound once.
     */
    private boolean languageInitialized;
    private boolean goalChooserInitialized;

    /**
     * Set only in the product failure path when sales are removed; otherwise
     * handlePlayServiceError receives whatever value it holds, null at first.
     */
    private DialogCallback dialogCallback;

    /**
     * Set by handleLinkCredentialError and read through isLinkError.
     */
    private boolean linkError;

    private boolean levelChooserSeekBarVisible;
    /**
     * Set when the consent dialog is accepted; the start button then goes straight to nextPartial
     * without showing the dialog again.
     */
    private boolean GDPRAccepted;
    /**
     * Which action led to showGDPRDialog; the dialog's switch resumes that action once consent is
     * given or not needed. DKT login does not pass through the dialog, so DKT has no case in that
     * switch.
     */
    private LoginState loginState;

    @Override
    protected void setLastButton(UxMainButtonView lastButton) {
        this.lastButton = lastButton;
    }

    /**
     * Continues to the story without buying. With a signed-in user and no pro banner flag, the
     * screen is disabled first: pro users go straight to the story, and others get the pro popup
     * sales flow, whose success shows the story and whose failure re-enables the screen. With the
     * banner flag set, the story shows directly. The analytics event is tracked in every case,
     * even when no user is signed in.
     */
    private void startStoryWithoutPro() {
        if (app.getSignedInUser() != null) {

            if (!salesFlowManager.hasProBanner()) {
                setScreenEnabledOrDisabled(false);
                if (app.getSignedInUser().getState().getPayment().isProStatus()) {
                    showStory();
                } else {
                    baseSubscriptionComponent.triggerProPopupSalesFlow(UserActionType.USER_ACTION_OPEN_PRO_FUNCTION_POPUP, new SubscriptionComponent.TriggerProPopupSalesFlowCallback() {
                        @Override
                        public void onSuccess() {
                            if (isAdded()) {
                                showStory();
                            }
                        }

                        @Override
                        public void onFail() {
                            if (isAdded()) {
                                setScreenEnabledOrDisabled(true);
                            }
                        }
                    });
                }
            } else {
                if (isAdded()) {
                    showStory();
                }
            }
        }

        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_CONTINUE_WITH_FREE);


    }

    /**
     * True only when the user's AB info names an onboarding lesson with a non-zero id and the
     * fragment is not in pending language-change mode. Expects a signed-in user.
     */
    private boolean hasOnBoardingLesson() {
        return app.getSignedInUser().getAbInfo() != null && app.getSignedInUser().getAbInfo().getOnBoardingLessonInfo() != null
                && app.getSignedInUser().getAbInfo().getOnBoardingLessonInfo().getLessonId() != 0 && !needShowLevelChooserForPendingLanguageChange;
    }

    /**
     * Prepares the level step for a pending learned-language change. It hides and locks back
     * navigation, blanks the counter, resolves selectedLearnableLanguage from the stored language
     * id, hides the goal content, and slides the shared goal/level layouts in while the welcome
     * text slides left.
     */
    private void setForLearnedLanguageChange() {
        if (isAdded()) {
            backButtonContainer.setVisibility(View.GONE);
            backButtonContainer.setEnabled(false);
            navigationCounter.setText("");
            backNavigationEnabled = false;
            String learnedLanguageChangeLanguageId = app.getSettings().getPendingLearnedLanguageChangeLanguageId();
            selectedLearnableLanguage = TargetLanguageRes.findByLanguage(SelectableLanguageRes.findByIdentifier(learnedLanguageChangeLanguageId));
            goalChooserContent.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
            AnimationHelper.setForwardNavigationAnimation(goalAndLevelAnimatedRelativeLayout, ANIM_TIME, null);
            AnimationHelper.setForwardNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, null);
            AnimationHelper.setBackNavigationAnimation(textContainer, ANIM_TIME, -display.getWidth(), null);
            // An unresolved language gives an empty code here, so the label is still built.
            hasExperienceLabel.setText(resourceManager.getBaseLevelChooserHasExperienceLabel(app != null ? app.getBaseContext() : getContext(),
                    selectedLearnableLanguage != null ? selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode() : ""));
        }
    }

    private boolean needLargeSkipProOfferButton() {
        return app.getSignedInUser().isAbTestOnBoardingLargeSkipButton();
    }

    /**
     * Shrinks the header image area to 28 percent of its parent to make room for the DKT button on
     * the start screen.
     */
    private void decreaseHeaderSize() {
        if (isAdded()) {
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) docContainer.getLayoutParams();
            params.getPercentLayoutInfo().heightPercent = 0.28f;
            docContainer.setLayoutParams(params);
        }
    }

    /**
     * Opens the login bottom sheet from the already-registered hint.
     */
    void registeredUserTextIsClicked() {
        authDialog.animateIn();
        setNavigationCounterText();
    }

    /**
     * Reverse of showLanguageChooser. DKT members whose DKT button is still visible get the member
     * layout again, and non-members who are offered the DKT button get the smaller header back.
     */
    protected void backFromLanguageToStart() {
        if (sessionManager.isDktMember() && dktButton.getVisibility() != View.GONE) {
            modifyStartScreenForDktMembers();
        }
        backArrow.setVisibility(View.GONE);
        backButtonContainer.setEnabled(false);
        if (sessionManager.showDktLoginButtonOnOnBoarding() && !sessionManager.isDktMember()) {
            decreaseHeaderSize();
        }
        // The end callback pins the chooser at plus the display width, the same parked position
        // initPartials set, so the next forward slide starts from the right.
        AnimationHelper.setBackNavigationAnimation(languageChooserContainer, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                languageChooserContainer.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(startHeader, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(startContent, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(textContainer, ANIM_TIME, null);

        // Resets the welcome text before popping the stack; the counter then reads 1 for the empty
        // stack.
        setTitleInTextSwitcher(textSwitcher, getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_title), getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_subTitle));
        navigation.back();
        setNavigationCounterText();
    }

    /**
     * Reverse of showGoalChooser: the goal header and the shared goal/level layouts slide out
     * right and are pinned there, the language chooser slides back in, and the shared text
     * switcher is blanked.
     */
    protected void backFromGoalToLanguage() {
        AnimationHelper.setBackNavigationAnimation(goalChooserHeader, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                goalChooserHeader.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setBackNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                goalAndLevelTextContainer.setTranslationX(display.getWidth());
            }
        });

        AnimationHelper.setBackNavigationAnimation(goalAndLevelAnimatedRelativeLayout, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                goalAndLevelAnimatedRelativeLayout.setTranslationX(display.getWidth());
            }
        });

        AnimationHelper.setForwardNavigationAnimation(languageChooserContainer, ANIM_TIME, null);

        navigation.back();
        goalAndLevelTextSwitcher.setText("");
        setNavigationCounterText();
    }

    /**
     * Reverse of showLevelChooser: the level header and content slide out right and are pinned
     * there, the goal pair slides in, and the goal title for the selected language is restored.
     */
    public void backFromLevelToGoal() {
        AnimationHelper.setBackNavigationAnimation(levelChooserHeader, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                levelChooserHeader.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(goalChooserHeader, ANIM_TIME, null);

        AnimationHelper.setBackNavigationAnimation(levelChooserContent, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                levelChooserContent.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(goalChooserContent, ANIM_TIME, null);

        navigation.back();
        setTitleInTextSwitcher(goalAndLevelTextSwitcher, resourceManager.getNewGoalChooserTitle(getContext(), selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()), getResourcesForString().getString(R.string.new_goal_chooser_subTitle));
        setNavigationCounterText();
    }

    @Override
    protected int getHeaderTextSize() {
        return R.dimen._17ssp;
    }

    /**
     * An option id counts as valid when it is non-empty; saveGDPRvalues ignores items without one.
     */
    public boolean optionIdIsValid(DialogItemWithCheckBoxVM dialogItem) {
        return dialogItem.getOptionId() != null && !TextUtils.isEmpty(dialogItem.getOptionId());
    }

    /**
     * Maps consent checkbox ids to settings. "opt_in_marketing" also tracks an accept or decline
     * event, "opt_in_system" only stores the flag, and any other id is ignored.
     */
    private void saveGDPRvalues(DialogItemWithCheckBoxVM dialogItemWithCheckBoxVM) {
        if (dialogItemWithCheckBoxVM != null && optionIdIsValid(dialogItemWithCheckBoxVM)) {
            switch (dialogItemWithCheckBoxVM.getOptionId()) {
                case "opt_in_marketing":
                    analyticsManager.trackEvent(dialogItemWithCheckBoxVM.isChecked() ? AnalyticsManager.CTAEvent.ACCEPT_MARKETING : AnalyticsManager.CTAEvent.DECLINE_MARKETING);
                    app.getSettings().setUserOptionInMarketing(dialogItemWithCheckBoxVM.isChecked());
                    break;
                case "opt_in_system":
                    app.getSettings().setUserOptionInSystem(dialogItemWithCheckBoxVM.isChecked());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the placement test dialog with three icon items. Its Next button disables the level
     * screen before requesting the test, so nothing else can be tapped while the request runs; the
     * request's callbacks close the dialog.
     */
    private void showPlacementTestDialog() {
        uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.placement_test_dialog_title))
                .setNextButtonText(getResourcesForString().getString(R.string.placement_test_dialog_button))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_titleBottomPadding)))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON,
                        resourceManager.getPlacementTestDescriptionInstruction(getContext(), getResourcesForString(), selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()),
                        R.drawable.placement_test_target_icon))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON,
                        getResourcesForString().getString(R.string.placement_test_level_instruction),
                        R.drawable.placement_test_level_icon))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON,
                        getResourcesForString().getString(R.string.placement_test_time_instruction),
                        R.drawable.placement_test_timer_icon))
                .setNextButtonListener(dialogsVM -> {
                    this.disableLevelChooserScreen();
                    getPlacementTest();
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_START);
                })
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_nextButtonTopMargin)))
                .showCloseButton()
                .build();

        simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, true);
    }

    /**
     * Origin of the current login attempt, read by showGDPRDialog.
     */
    public enum LoginState {
        FACEBOOK,
        GOOGLE,
        DKT,
        NEW_USER
    }

    /**
     * Onboarding steps in flow order. nextPartial moves from START through LANGUAGE and GOAL to
     * LEVEL, and showProOffer sets PRO_OFFER.
     */
    public enum State {
        START,
        LANGUAGE,
        GOAL,
        LEVEL,
        PRO_OFFER
    }


    /**
     * Requests a placement test for the selected language on a background thread. On success it
     * closes the dialogs and opens the test in ContentActivity for a result under
     * PLACEMENT_TEST_REQUEST. On failure it shows the cause, or a default message, with a retry
     * that requests again, then closes the dialogs and re-enables the level screen. Both branches
     * do nothing once the fragment is detached.
     */
    @Background
    protected void getPlacementTest() {
        lessonManager.getPlacementTest(selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode(), new Callback<LessonDTO>() {

            @Override
            public void success(LessonDTO lesson, Response response) {
                Log.d("PLACEMENT_TEST-->", "success");
                if (isAdded() && simplePopupHelper != null) {
                    simplePopupHelper.closeDialogs();
                    ContentActivity_.intent(getActivity())
                            .lessonType(LessonType.PLACEMENT_TEST)
                            .lesson(lesson)
                            .title(lesson.getName())
                            .placementTest(true)
                            .startForResult(PLACEMENT_TEST_REQUEST);
                }
            }

            @Override
            public void failure(RetrofitError e) {
                Log.d("PLACEMENT_TEST-->", "failed");
                if (isAdded() && getXActivity() != null && simplePopupHelper != null) {
                    String message = e != null && e.getCause() != null ? e.getCause().toString() : getResources().getString(R.string.placement_test_error);
                    getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                getPlacementTest();
                            }
                        }
                    }));
                    simplePopupHelper.closeDialogs();
                    enableLevelChooserScreen();
                }
            }
        });
    }

    /**
     * Applies a placement test result on the UI thread. It stores recommendedLevel for the later
     * profile or login call, animates the seek bar to it and shows the recommendation title. Back
     * navigation is switched off and hidden, and both placement test buttons are disabled, while
     * the seek bar and the level buttons stay usable.
     */
    @UiThread
    protected void recommendLevel(int level) {
        recommendedLevel = level;
        this.backNavigationEnabled = false;
        levelChooserView.animateSeekBarToLevel(level);
        setTitleInTextSwitcher(goalAndLevelTextSwitcher, getResourcesForString().getString(R.string.new_level_recommendation_title),
                resourceManager.getNewLevelRecommendationSubTitle(getContext()));
        backButtonContainer.setVisibility(View.GONE);
        levelChooserButton.disableDivider(true);
        levelChooserButton.enableButtons(true, false);
        startPlacementTestButton.disableButton(true);
        placementTestOnBaseLevelChooser.disableButton(true);
        levelChooserView.setSeekBarEnabled(true);
    }

    /**
     * Locks the whole level step, including back navigation, while a placement test loads. The
     * null checks let it run after the views are gone.
     */
    protected void disableLevelChooserScreen() {
        if (null != levelChooserButton && null != backButtonContainer && levelChooserView != null) {
            levelChooserButton.disableButtons(false, true);
            startPlacementTestButton.disableButton(true);
            backButtonContainer.setEnabled(false);
            backNavigationEnabled = false;
            levelChooserView.setSeekBarEnabled(false);
            startWithBasicLevelButton.disableButton(false);
            placementTestOnBaseLevelChooser.disableButton(true);
        }
    }

    /**
     * Undoes disableLevelChooserScreen after a placement test fails or is cancelled; back
     * navigation is enabled again.
     */
    protected void enableLevelChooserScreen() {
        if (null != levelChooserButton && null != backButtonContainer && levelChooserView != null) {
            levelChooserButton.enableButtons();
            startPlacementTestButton.enableButton();
            backButtonContainer.setEnabled(true);
            backNavigationEnabled = true;
            levelChooserView.setSeekBarEnabled(true);
            startWithBasicLevelButton.enableButton();
            placementTestOnBaseLevelChooser.enableButton();
        }
    }

    /**
     * Reads strings through the application's base context when app is set, and falls back to the
     * fragment's resources otherwise; most labels in this fragment are read through it.
     */
    public Resources getResourcesForString() {
        return app != null ? app.getBaseContext().getResources() : super.getResources();
    }

    public NavigationHandler getStack() {
        return navigation;
    }

    /**
     * Left empty: the footer text of this screen gets no click handler.
     */
    @Override
    protected void setOnClickListenerForFooterText() {

    }

    /**
     * Builds the screen after the views are injected. The order matters: display, navigation and
     * simplePopupHelper are created here before any show method runs, the steps are parked
     * off-screen, the text switchers get their factory, and only then is the requested step shown.
     */
    @AfterViews
    void initPartials() {
        // Registers the one-time overflow check before layout runs.
        checkIfContentIsTooMuchForScreen();
        // True when the current locale code is "en".
        isEnglish = app.getCurrentLocale().equals("en");
        // Read before the DKT branch so that the header is not shrunk in pending language-change
        // mode.
        needShowLevelChooserForPendingLanguageChange = app.getSettings().needShowLevelChooserForPendingLearnedLanguageChange();
        if (sessionManager.isDktMember()) {
            modifyStartScreenForDktMembers();
        } else if (sessionManager.showDktLoginButtonOnOnBoarding() && !needShowLevelChooserForPendingLanguageChange) {
            decreaseHeaderSize();
        }

        display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        simplePopupHelper = new SimplePopupHelper();

        // Parks every later step one display width to the right; the forward animations bring each
        // one to x 0.
        levelChooserHeader.setTranslationX(display.getWidth());
        goalChooserHeader.setTranslationX(display.getWidth());
        proOfferHeader.setTranslationX(display.getWidth());
        storyHeader.setTranslationX(display.getWidth());

        levelChooserContent.setTranslationX(display.getWidth());
        goalAndLevelTextContainer.setTranslationX(display.getWidth());
        goalAndLevelAnimatedRelativeLayout.setTranslationX(display.getWidth());
        proOfferAnimatedLayout.setTranslationX(display.getWidth());
        storyAnimatedLayout.setTranslationX(display.getWidth());

        languageChooserContainer.setTranslationX(display.getWidth());

        // A fresh, empty stack, so the counter starts at step 1.
        navigation = new NavigationHandler<>();
        backButtonContainer.setEnabled(false);


        // The level step opens on the base chooser; the seek bar waits off-screen to the right.
        levelChooserSeekBarContainer.setTranslationX(displayWidth);
        baseLevelChooserContainer.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each child is a multi-line, centered text view that fills its switcher, with 3sp of
        // extra line spacing; a TextSwitcher calls the factory for both of its children.
        viewFactory = () -> {
            AppCompatTextView title = (AppCompatTextView) inflater.inflate(R.layout.view_login_text_switcher, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            title.setSingleLine(false);
            title.setLayoutParams(params);
            title.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3f, getResources().getDisplayMetrics()), 1);
            return title;
        };
        textSwitcher.setFactory(viewFactory);
        goalAndLevelTextSwitcher.setFactory(viewFactory);
        storyTextSwitcher.setFactory(viewFactory);
        proOfferTextSwitcher.setFactory(viewFactory);

        // proOfferTextSwitcher gets no in and out animations, so its text changes without a
        // transition.
        textSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        textSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);

        goalAndLevelTextSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        goalAndLevelTextSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);

        storyTextSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        storyTextSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);
        state = State.START;
        // Jumps straight to a requested step; the show method is handed to hideXLoading as its
        // callback.
        if (stateParam != null && stateParam != state) {
            switch (stateParam) {
                case LANGUAGE:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(this::showLanguageChooser);
                    break;
                case GOAL:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(this::showGoalChooser);
                    break;
                case LEVEL:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(this::showLevelChooser);
                    break;
                case PRO_OFFER:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(this::showProOffer);
                    break;

            }
        } else {
            ((XActivity) getActivity()).hideXLoading();
            setTitleInTextSwitcher(textSwitcher, getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_title), getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_subTitle));
        }
        registerFCM();
        languageChooserTitle.setText(getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Header));
        languageChooserSelectorDescription.setText(getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Description_OnBoarding));
        languageChooserSelectorHeader.setText(getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Selector_Header));

        // The seek bar reports each level change; animated changes scale-swap the icon, and other
        // changes set it directly.
        levelChooserView.setLevelChangeListener((level, animate) -> {
            chosenLevel = level;
            if (animate) {
                AnimationHelper.imageChangeAnimationWithScale(levelDocImage, level.getIconResource(), STORY_ANIM_TIME);
            } else {
                levelDocImage.setImageDrawable(getResources().getDrawable(level.getIconResource()));
            }
        });

        setFooterTexts();

        // Stores the default goal (SKIP) and clears the last visited island for a fresh
        // onboarding.
        app.getSettings().setChosenGoal(chosenGoal.getGoalValue());
        app.getSettings().clearLastVisitedIsland();
        // On devices with a notch, the content is pushed down by the notch height.
        if (UiUtils.hasNotch(getActivity())) {
            int notchHeight = UiUtils.getNotchHeight(getActivity());
            contentContainerRoot.setPadding(0, notchHeight, 0, 0);
        }

        adjustClickableTextInInformationText();
        // Keeps the pro offer buttons disabled with a spinner until setPriceForProOfferHint
        // re-enables them after the product loads.
        setScreenEnabledOrDisabled(false);
        proFunctionViewPager.changeIndicatorColor(R.color.on_boarding_pro_offer_indicator_selected, R.color.on_boarding_pro_offer_indicator_unselected);
        levelChooserButton.setSmallDividerGap();
        levelChooserButton.setClickableHintVisibility(false);
        setNavigationCounterText();


        // The Facebook and Google buttons route to the overridden login methods, which record
        // loginState and open the consent dialog; the DKT button goes through dktLogin to the base
        // class.
        uxFacebookLoginButton.bind(view -> facebookLogin());
        uxGoogleLoginButton.bind(view -> googleLogin());
        uxDktLoginButton.bind(view -> dktLogin(null));


        if (UiUtils.isTablet(getContext())) {
            uxDktLoginButton.setIconSize(R.dimen.dkt_button_icon_size_tablet);
        }

        // The bind callback re-enables the social login buttons.
        setCloseAuthDialogWhenTapOutside();
        initBaseAuthFragment();
        authDialog.bind(false, statusBarBackground, bottomSheetBackground, () -> setSocialLoginButtonsEnabled(true));
    }

    /**
     * Wired only when both backdrop views exist.
     */
    private void setCloseAuthDialogWhenTapOutside() {
        if (bottomSheetBackground != null && statusBarBackground != null) {
            bottomSheetBackground.setOnClickListener(view -> dismissAuthDialog());
            statusBarBackground.setOnClickListener(view -> dismissAuthDialog());
        }
    }

    private void dismissAuthDialog() {
        authDialog.dismiss();
    }

    /**
     * Turns the privacy and terms phrases inside the pro offer info text into links that open a
     * web view. Nothing changes unless both key phrases are found. For example, with the key
     * "Privacy Policy" starting at index 12, the clickable range is 12 to 26.
     */
    private void adjustClickableTextInInformationText() {
        if (isAdded()) {
            String wholeText = getResources().getString(R.string.on_boarding_pro_offer_info_text);
            String key = getResources().getString(R.string.on_boarding_pro_offer_info_pp_key);
            String anotherKey = getResources().getString(R.string.on_boarding_pro_offer_info_toc_key);

            Integer start = UiUtils.findTargetTextStartIndexForSpannable(key, wholeText);
            Integer anotherStart = UiUtils.findTargetTextStartIndexForSpannable(anotherKey, wholeText);

            if (start != null && anotherStart != null) {
                Spannable spannable = new SpannableString(wholeText);

                spannable = UiUtils.adjustClickableText(spannable, start, start + key.length(), getContext(), R.color.information_blue_text, false, () -> SimpleWebViewActivity_.intent(getActivity())
                        .title(getResourcesForString().getString(R.string.privacy_policy_title))
                        .url(I18nHelper_.getInstance_(getContext()).getPPLink())
                        .hideCoin(true)
                        .start());


                spannable = UiUtils.adjustClickableText(spannable, anotherStart, anotherStart + anotherKey.length(), getContext(), R.color.information_blue_text, false, () -> SimpleWebViewActivity_.intent(getActivity())
                        .title(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Title))
                        .url(I18nHelper_.getInstance_(getContext()).getTocLink())
                        .hideCoin(true)
                        .start());

                // LinkMovementMethod is needed for the spans to receive clicks; the transparent
                // highlight hides the press color.
                informationText.setText(spannable);
                informationText.setMovementMethod(LinkMovementMethod.getInstance());
                informationText.setHighlightColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * The step number is the stack size plus one: after start-to-language and language-to-goal are
     * pushed, it reads 3. A different counter string is used when hasToRemoveOnboardingSales is
     * true.
     */
    private void setNavigationCounterText() {
        if (this.getContext() != null && isAdded()) {
            if (hasToRemoveOnboardingSales()) {
                navigationCounter.setText(this.getResources().getString(R.string.New_Start_Navigation_Counter_Invitation_Flow, String.valueOf(navigation.size() + 1)));
            } else {
                navigationCounter.setText(this.getResources().getString(R.string.New_Start_Navigation_Counter, String.valueOf(navigation.size() + 1)));
            }
        }
    }

    @Override
    protected LinearLayout getButtonContainer() {
        return buttonContainer;
    }


    /**
     * Sizes the pager and button containers once the pager is laid out. The listener removes
     * itself on its first call, so the heights are set once per call of this method.
     */
    private void setProOfferContainersSize() {
        if (isAdded()) {
            proPagerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (proPagerContainer != null) {
                        proPagerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        proPagerContainer.getLayoutParams().height = Math.round(UiUtils.getHeight(getActivity()) * PRO_OFFER_CONTAINER_RATIO);
                        proOfferButtonContainer.getLayoutParams().height = Math.round(UiUtils.getHeight(getActivity()) * PRO_OFFER_BUTTON_CONTAINER_RATIO);
                        proPagerContainer.requestLayout();
                    }
                }
            });
        }
    }

    @Override
    protected TextView getFooterText() {
        return footerText;
    }

    @Override
    protected Boolean showCloseButton() {
        return true;
    }

    @Override
    protected ConstraintLayout getContentRoot() {
        return contentRoot;
    }

    @Override
    protected ImageView getCloseButton() {
        return closeButton;
    }

    @Override
    protected String getHeader() {
        return getResourcesForString().getString(R.string.loginPageText_bold);
    }

    @Override
    protected TextView getHeaderLabel() {
        return headerText;
    }

    @Override
    protected String getDescription() {
        return getResourcesForString().getString(R.string.loginPageText);
    }

    @Override
    protected TextView getDescriptionLabel() {
        return descriptionLabel;
    }

    @Override
    protected UxMainButtonView getLastButton() {
        return lastButton;
    }

    @Override
    protected int getContentPaddingTop() {
        return 0;
    }

    @Override
    protected int getContentPaddingBottom() {
        return Math.round(getResources().getDimension(R.dimen._10sdp));
    }

    @Override
    protected boolean getShowBorder() {
        return false;
    }

    @Override
    protected boolean getOpenedByDefault() {
        return true;
    }

    @Override
    protected AuthProviderManager getAuthProviderManager() {
        return authProviderManager;
    }

    /**
     * The message is not shown; the flag is recorded, the social buttons are re-enabled and the
     * loading overlay is hidden.
     */
    @Override
    public void handleLinkCredentialError(String message) {
        if (isAdded()) {
            if (getXActivity() != null) {
                linkError = true;
                setSocialLoginButtonsEnabled(true);
                getXActivity().hideXLoading();
            }
        }
    }

    public boolean isLinkError() {
        return linkError;
    }

    public boolean isFromLevelChooser() {
        return chosenLevel != null;
    }

    /**
     * Tutorial users go on towards the pro offer content: login settings are stored, then the
     * product is loaded, which leads to the offer or the story.
     */
    private void doAfterSuccessfulLogin(UserDTO user) {
        setLoginSettings(user);
        getProductInfo();
    }

    /**
     * Provider logins skip the rest of onboarding: in SplashActivity the game starts, in
     * GameActivity the island opens, and in any other host nothing happens.
     */
    @UiThread
    void doAfterSuccessfulLoginWithProvider() {
        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).startGame(false);
        } else if (getXActivity() instanceof GameActivity) {
            ((GameActivity) getXActivity()).showIsland();
        }
    }

    /**
     * Binds every button and clickable footer text of the flow. localeChange calls it again so
     * that all labels are re-read after a language switch.
     */
    protected void setFooterTexts() {
        setUpNewStartButton();
        levelChooserButton.bind(getResourcesForString().getString(R.string.next), view -> {
            if (isAdded()) {
                // For example, level value 8 with English as the learned language and locale "de"
                // opens the switch-to-English popup; level value 5, another language, or locale
                // "en" continues directly.
                if (chosenLevel.getValue() >= SWITCH_TO_ENGLISH_OFFER_LEVEL &&
                        (selectedLearnableLanguage != null && selectedLearnableLanguage.getTargetLanguageRes().equals(SelectableLanguageRes.ENGLISH)
                                && app.getCurrentLocale() != null && !app.getCurrentLocale().equals(SelectableLanguageRes.ENGLISH.getLanguageCode()))) {
                    showSwitchToEnglishLanguagePopup();
                } else {
                    continueWithSelectedLevel();
                }
            }
        }, null, null);
        startPlacementTestButton.bind(getResourcesForString().getString(R.string.placement_test_hint), view -> {
            if (isAdded()) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_CLICK);
                showPlacementTestDialog();
            }
        });

        // The primary action buys the loaded product and disables the screen until the
        // subscription component re-enables it; without a product it does nothing. The hint action
        // is the first skip and opens the confirmation screen.
        proOfferButton.bind(null, (view) -> {
            if (isAdded() && product != null) {
                setScreenEnabledOrDisabled(false);
                baseSubscriptionComponent.startPurchaseFlow(product);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_START_TRIAL);
            }
        }, getResourcesForString().getString(R.string.on_boarding_pro_offer_button_disclaimer), () -> {
            showProOfferConfirmationScreen();
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_SKIP);
        });

        largeSkipProOfferButton.bind(getResourcesForString().getString(R.string.on_boarding_pro_offer_button_disclaimer), (view) -> {
            showProOfferConfirmationScreen();
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_SKIP);
        });

        levelChooserButton.setDividerText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
        levelChooserView.setLevelTitleAndDescription(chosenLevel);

        // Next advances the intro pages; skip ends the story at once.
        storyButton.bind(getResourcesForString().getString(R.string.next), (view) -> {
            introNavigation.addNextPage(true);
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_INTRO);
        }, getResourcesForString().getString(R.string.skip_intro), () -> {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SKIP_INTRO);
            finishStoryAndStartGame();

        });


        // Picks the basic level and continues. Analytics errors are caught so they cannot stop the
        // flow. The loading state is shown only in pending language-change mode, where the next
        // step waits on a profile update.
        startWithBasicLevelButton.bind(getResourcesForString().getString(R.string.base_level_chooser_start_with_base_level), (view) -> {
            if (isAdded()) {
                try {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_BASIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startWithBasicLevelButton.disableButton(false);
                selectBaseLevelAsDefault();
                if (needShowLevelChooserForPendingLanguageChange) {
                    startWithBasicLevelButton.setForLoading();
                }
            }
        });

        placementTestOnBaseLevelChooser.bind(getResourcesForString().getString(R.string.placement_test_hint), (view) -> {
            if (isAdded()) {
                showPlacementTestDialog();
            }
        });

        startWithBasicLevelDividerText.setText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
        hasExperienceLabel.setText(resourceManager.getBaseLevelChooserHasExperienceLabel(app != null ? app.getBaseContext() : getContext(),
                selectedLearnableLanguage != null ? selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode() : ""));

        // The manual choice slides to the seek bar. In pending language-change mode, back
        // navigation is re-enabled here so the user can return to the base chooser.
        adjustClickableText(chooseLevelManualLabel, getResourcesForString().getString(R.string.base_level_chooser_choose_level_manual),
                () -> {
                    try {
                        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SET_LEVEL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    navigateFromBaseLevelChooserToLevelChooserSeekBar(true);
                    if (needShowLevelChooserForPendingLanguageChange) {
                        this.backNavigationEnabled = true;
                        backButtonContainer.setVisibility(View.VISIBLE);
                        backButtonContainer.setEnabled(true);
                    }
                });
        adjustClickableText(languageChooserFooterText, getResourcesForString().getString(R.string.Cant_Find_Target_Language_Dialog_Hint),
                () -> LanguageChooserUtils.showAskLearnableLanguageSuggestionDialog(getContext(), getResourcesForString(), simplePopupHelper));
        // Skipping the goal stores Goal.SKIP and advances like any other goal.
        adjustClickableText(goalChooserFooterText, getResourcesForString().getString(R.string.new_goal_chooser_skip),
                () -> setGoal(Goal.SKIP));
    }

    /**
     * Binds the start button with a one-click listener. It records a NEW_USER login state and goes
     * to the language step directly once consent was given, and through the consent dialog
     * otherwise. The method also fills the sign-in hint and divider, and adds the DKT button for
     * non-members when that button is enabled.
     */
    private void setUpNewStartButton() {
        if (isAdded()) {
            newStartButton.bind(getResourcesForString().getString(R.string.startScreen_start), new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (isAdded()) {
                        loginState = LoginState.NEW_USER;
                        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LETSGO);
                        if (GDPRAccepted) {
                            nextPartial();
                        } else {
                            showGDPRDialog();
                        }

                    }
                }
            });
            newStartClickableHint.setText(getResourcesForString().getString(R.string.StartScreen_signIn));
            SpannableUtils.setClickableText(newStartClickableHint, getResourcesForString().getString(R.string.StartScreen_signIn), this::registeredUserTextIsClicked);
            newStartHintTitle.setText(getResourcesForString().getString(R.string.StartScreen_already_registrated));
            newStartDividerText.setText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
            if (sessionManager.showDktLoginButtonOnOnBoarding() && !sessionManager.isDktMember()) {
                setUpDKTButton();
            }
        }
    }

    /**
     * Shows the DKT button and hint on the start screen. The button starts a DKT login, and the
     * hint renders its highlighted phrase in bold.
     */
    private void setUpDKTButton() {
        if (isAdded()) {
            dktButton.setVisibility(View.VISIBLE);
            dktHint.setVisibility(View.VISIBLE);
            dktButton.bind(getResourcesForString().getString(R.string.dkt_start_onboarding_button_title), new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (isAdded()) {
                        dktLogin(null);
                    }
                }
            });
            if (UiUtils.isTablet(getContext())) {
                dktButton.setIconSize(R.dimen.dkt_button_icon_size_tablet);
            }

            SpannableUtils.highlightInText(dktHint, "fonts/Roboto-Bold.ttf",
                    getResourcesForString().getString(R.string.dkt_start_onboarding_hint_highlighted),
                    getResourcesForString().getString(R.string.dkt_start_onboarding_hint));
        }
    }

    /**
     * Re-reads the start button title after a locale change.
     */
    private void updateNewStartButton() {
        newStartButton.setTitle(getResourcesForString().getString(R.string.startScreen_start));
    }

    /**
     * Makes the whole text one underlined clickable span that runs the callback; a null callback
     * is allowed. The movement method is required for span clicks, and the transparent highlight
     * hides the tap color.
     */
    protected void adjustClickableText(TextView textView, String text, ClickableStringCallback callback) {
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(callback != null){
                    callback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Builds the language list once. In learned-language mode, a tap maps the item to its
     * TargetLanguageRes, tracks it, and calls setupLanguage only for languages available to learn;
     * in app-language mode, the tap changes the app locale. Taps are ignored unless the state is
     * LANGUAGE.
     */
    protected void initSelectableLanguageItems() {
        languageChooserMode = LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE;
        languageAdapter = new SelectableLanguageListAdapter(model -> {
            if (isAdded() && model != null && state.equals(State.LANGUAGE)) {
                if (languageChooserMode.equals(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE)) {
                    TargetLanguageRes targetLanguageRes = TargetLanguageRes.findByLanguage(model.getLanguageRes());
                    try {
                        // Tracking errors are caught so they do not block the selection.
                        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.CHOOSE_LANGUAGE.setLabel(targetLanguageRes.getTargetLanguageRes().getLanguageCode()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (targetLanguageRes.isAvailableToLearn()) {
                        setupLanguage(targetLanguageRes);
                    }
                } else {
                    forceLanguageChange(model.getLanguageRes());
                }
            }
        }, getResourcesForString());
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        languageRecyclerView.setHasFixedSize(true);
        languageRecyclerView.setAdapter(languageAdapter);

        // DKT members get a different learnable list, selected by the flag passed here.
        languageAdapter.addAll(LanguageChooserUtils.getLearnableLanguagesAsLanguageModels(null, app.getSignedInUser() != null && app.getSignedInUser().isDktMember()));
        languageAdapter.notifyDataSetChanged();

        languageInitialized = true;
    }

    /**
     * The back button and system back share onBackPressed.
     */
    @Click(2131427553)
    public void backButtonIsClicked() {
        onBackPressed();
    }

    /**
     * Fetches the classroom student on a background thread. The tutorial flag chooses the
     * continuation: tutorial login goes on towards the pro offer, and provider login goes to the
     * game. On failure, a timeout popup is shown whose button clears the student and takes the
     * same continuation, so login goes on without classroom data.
     */
    @Background
    void getStudent(UserDTO user, boolean tutorial) {
        XActivity xactivity = (XActivity) getXActivity();
        xactivity.classRoomWebServerService.getStudentById(user.getId(), app.getAccessToken(), new Callback<Student>() {

            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                if (tutorial) {
                    doAfterSuccessfulLogin(user);
                } else {
                    doAfterSuccessfulLoginWithProvider();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                simplePopupHelper.showWordInfoDialog(getContext(), getResources().getString(R.string.popup_classroom_service_timeout_title), getResources().getString(R.string.popup_classroom_service_timeout_description), getResources().getString(R.string.popup_classroom_service_timeout_button_label), null, 0, view -> {
                    simplePopupHelper.closeDialogs();
                    app.setStudent(null);
                    if (tutorial) {
                        doAfterSuccessfulLogin(user);
                    } else {
                        doAfterSuccessfulLoginWithProvider();
                    }
                }, null, false);
            }
        });
    }

    /**
     * Asks whether to switch to the account tied to an active subscription. Accepting sets
     * changeAccount, shows the full-screen loader, starts the connection, and marks that a class
     * must be joined after restart.
     */
    @UiThread
    void showLoginWithPreviousUserPopup(ProfileDTO profileDTO) {
        if (isAdded()) {
            uXDialogManager = new UXDialogManager.Builder()
                    .setTitle(getResourcesForString().getString(R.string.found_subscribed_user_popup_title))
                    .setMessage(getResourcesForString().getString(R.string.found_subscribed_user_popup_message))
                    .setCancelButtonText(getResourcesForString().getString(R.string.found_subscribed_user_popup_cancel_button))
                    .setNextButtonText(getResourcesForString().getString(R.string.found_subscribed_user_popup_ok_button))
                    .setNextButtonListener(dialogsVM -> {
                        changeAccount = true;
                        if (getXActivity() != null) {
                            getXActivity().showFullScreenLoading(200, 0.5F);
                        }
                        startConnect();
                        simplePopupHelper.closeDialogs();
                        app.getSettings().setNeedsToJoinClassAfterRestart(true);

                    })
                    .build();
            this.simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, false);
        }
    }

    /**
     * Looks up a profile by subscription order id on a background thread; a failure shows its
     * cause with a retry that repeats the lookup.
     */
    @Background
    void getPreviousUserBySubscriptionOrderId(String orderId) {
        webServerService.getProfileBySubscriptionOrderId(orderId, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                profileDTO.isValid();
            }

            @Override
            public void failure(RetrofitError e) {
                String message = e != null && e.getCause() != null ? e.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                    @Override
                    public void onRetry() {
                        if (isAdded()) {
                            getPreviousUserBySubscriptionOrderId(orderId);
                        }
                    }
                }));
            }
        });

    }

    /**
     * Container of the welcome text; it slides left when the language step opens and is restored
     * by backFromLanguageToStart.
     */
    @ViewById
    PercentRelativeLayout textContainer;

    /**
     * Hides XActivity's loading overlay each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        ((XActivity) getActivity()).hideXLoading();
    }


    /**
     * Re-enables both story buttons after a failed tutorial login.
     */
    protected void resetRegistrationScreen() {
        if (storyButton != null) {
            storyButton.enableButtons(true, true);
        }
    }

    /**
     * Slides the start buttons back to x 0 at full opacity and restores the welcome text.
     */
    @Click(R.id.newStartBackButton)
    void newStartBackButtonIsClicked() {
        startButtonContainer.setVisibility(View.VISIBLE);
        startButtonContainer.animate().translationX(0).alpha(1f).setDuration(ANIM_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });

        setTitleInTextSwitcher(textSwitcher, getResources().getString(R.string.NewStartFragment_WelcomeText_title),
                getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_subTitle));
    }

    /**
     * Same as tapping the sign-in hint: opens the login sheet.
     */
    @Click(2131428776)
    protected void onNewStartClickableHintContainerClick() {
        if (isAdded()) {
            registeredUserTextIsClicked();
        }
    }

    /**
     * Runs after consent: shows the loader and starts the Google connection through the base
     * class.
     */
    void googleLoginClicked() {
        Log.d("GOOGLE LOGIN", "clicked");
        getXActivity().showXLoading();
        startConnect();
    }

    /**
     * First half of a Google login: the buttons are locked, the origin is recorded, and the
     * consent dialog then decides when googleLoginClicked runs. Cancelling the dialog re-enables
     * the buttons.
     */
    @Override
    protected void googleLogin() {
        setSocialLoginButtonsEnabled(false);
        loginState = LoginState.GOOGLE;
        showGDPRDialog();
    }

    /**
     * Runs after consent: shows the loader and starts the Facebook login.
     */
    void facebookLoginClicked() {
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        logInWithFacebook();
    }

    /**
     * Same pattern as googleLogin, for Facebook.
     */
    @Override
    protected void facebookLogin() {
        setSocialLoginButtonsEnabled(false);
        loginState = LoginState.FACEBOOK;
        showGDPRDialog();
    }

    /**
     * DKT login skips the consent dialog: the buttons are locked, the origin is recorded, a loader
     * is shown, and then the base class takes over.
     */
    @Override
    protected void dktLogin(DialogCallback dialogCallback) {
        setSocialLoginButtonsEnabled(false);
        loginState = LoginState.DKT;
        Log.d("DKT LOGIN", "clicked");
        getXActivity().showXLoading(100, 0.5F);
        super.dktLogin(dialogCallback);
    }

    @Override
    protected void setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
    }

    /**
     * Stores the goal's numeric value in settings, tracks the goal by name and advances to the
     * level step.
     */
    void setGoal(Goal goal) {
        chosenGoal = goal;
        app.getSettings().setChosenGoal(chosenGoal.getGoalValue());
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.GOAL_SELECT.setLabel(goal.name()));
        nextPartial();
    }

    /**
     * Advances one step from the current state: START to language, LANGUAGE to goal, GOAL to
     * level. In LEVEL or PRO_OFFER it only hides the overlay; later steps are reached through
     * continueWithSelectedLevel.
     */
    private void nextPartial() {
        getXActivity().hideXLoading();
        if (state.equals(State.START)) {
            showLanguageChooser();
        } else if (state.equals(State.LANGUAGE)) {
            showGoalChooser();
        } else if (state.equals(State.GOAL)) {
            showLevelChooser();
        }
    }

    /**
     * Saves and tracks the chosen level. With sales kept, the pro offer slides in and its slide
     * end calls performLoginOrUpdateUser. With sales removed, that call happens at once, after the
     * level buttons of DKT members outside pending mode are put into the loading state.
     */
    private void continueWithSelectedLevel() {
        app.getSettings().setChosenLevel(chosenLevel.getValue());
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LEVEL_SELECT.setLabel(String.valueOf(chosenLevel.getValue())));


        if (!hasToRemoveOnboardingSales()) {
            showProOffer();
        } else {
            if(sessionManager.isDktMember() && !needShowLevelChooserForPendingLanguageChange){
                handleDktUserButtonsLoadingState(true);
            }
            performLoginOrUpdateUser();
        }
    }

    /**
     * Loading spinners on both level buttons for DKT members while the profile update runs; false
     * restores them.
     */
    private void handleDktUserButtonsLoadingState(boolean shouldLoading) {
        if(isAdded()){
            if(shouldLoading){
                levelChooserButton.getUxButton().setForLoading();
                startWithBasicLevelButton.setForLoading();
            } else {
                levelChooserButton.getUxButton().resetButton();
                startWithBasicLevelButton.resetButton();
            }
        }
    }

    /**
     * Sends the onboarding choices. Pending language-change mode updates only the level.
     * Otherwise, while no product is loaded, a signed-in user with an id gets updateProfile, or
     * goes straight to product loading if the language or level is missing; without such a user, a
     * tutorial user is created.
     */
    private void performLoginOrUpdateUser() {
        if(needShowLevelChooserForPendingLanguageChange){
            this.updateProfileLevelWhenLearnedLanguageChanged();
        } else {
            if (isAdded() && product == null) {
                if (app.getSignedInUser() != null && app.getSignedInUser().getId() != 0) {
                    if (selectedLearnableLanguage != null && chosenLevel != null) {
                        updateProfile();
                    } else {
                        getProductInfo();
                    }
                } else {
                    loginTutorialUser();
                }
            }
        }
    }

    /**
     * Only SplashActivity can start the game here; other hosts ignore the call.
     */
    void startGame() {
        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getXActivity()).startGame(false);
        }
    }

    /**
     * Ends the story: the story buttons show a spinner and lock. Users with an onboarding lesson
     * open it in ContentActivity for a result; otherwise SplashActivity starts the game.
     */
    protected void finishStoryAndStartGame() {
        storyButton.getUxButton().setProgressBarVisibility(true);
        storyButton.disableButtons(false, true);
        if (hasOnBoardingLesson()) {
            ContentActivity_.intent(getActivity())
                    .lessonType(LessonType.ONBOARDING_LESSON)
                    .id(app.getSignedInUser().getAbInfo().getOnBoardingLessonInfo().getLessonId())
                    .title(app.getSignedInUser().getAbInfo().getOnBoardingLessonInfo().getLessonTitle())
                    .startForResult(SplashActivity.ONBOARDING_LESSON_REQUEST_CODE);
        } else if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getXActivity()).startGame(false);
        }
    }

    /**
     * Sales are removed in pending language-change mode, for DKT members, and in SplashActivity's
     * classroom invitation flow unless that flow asks to show sales. For example, an invitation
     * flow with isHasToShowSales true keeps the offer.
     */
    private boolean hasToRemoveOnboardingSales() {
        return needShowLevelChooserForPendingLanguageChange || sessionManager.isDktMember() || (getXActivity() instanceof SplashActivity ?
                (((SplashActivity) getXActivity()).isClassroomInvitationFlow() && !((SplashActivity) getXActivity()).isHasToShowSales()) : false);
    }

    private boolean hasTimer() {
        return app.getSignedInUser() != null && app.getSignedInUser().hasTimeInLessonsLimit();
    }

    /**
     * Start screen for DKT members: a larger header, and no DKT button, hint, divider or sign-in
     * hint.
     */
    public void modifyStartScreenForDktMembers() {
        if (isAdded()) {
            increaseHeaderSize();
            dktButton.setVisibility(View.GONE);
            dktHint.setVisibility(View.GONE);
            newStartDivider.setVisibility(View.GONE);
            newStartClickableHintContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Enlarges the header image area to 41 percent of its parent.
     */
    private void increaseHeaderSize() {
        if (isAdded()) {
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) docContainer.getLayoutParams();
            params.getPercentLayoutInfo().heightPercent = 0.41f;
            docContainer.setLayoutParams(params);
        }
    }

    /**
     * Re-labels the flow after the app locale has changed, and expects selectedLearnableLanguage
     * to be set. The language chooser is redrawn in its current mode, and setFooterTexts rebinds
     * all buttons with the new strings.
     */
    public void localeChange() {
        if (getActivity() != null) {
            setTitleInTextSwitcher(textSwitcher, getResourcesForString().getString(R.string.new_language_chooser_description_choosedLanguageText, getResourcesForString().getString(selectedLearnableLanguage.getTargetLanguageRes().getLanguageTitleRes())),
                    this.resourceManager.getSocialLoginDefaultLoginText(getContext()));
            updateNewStartButton();
            careerGoalButton.setTitle(getResourcesForString().getString(R.string.new_goal_chooser_career));
            languageExamGoalButton.setTitle(resourceManager.getNewGoalChooserLanguageExam(app != null ? app.getBaseContext() : getContext(),
                    selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()));
            travelingGoalButton.setTitle(getResourcesForString().getString(R.string.new_goal_chooser_traveling));
            changeLanguageChooserScreen(languageChooserMode, selectedLearnableLanguage.getTargetLanguageRes());
            setFooterTexts();
        }

    }

    /**
     * Switches the app locale, refreshes the labels and advances; used by app-language taps and by
     * the force-English popup.
     */
    private void forceLanguageChange(SelectableLanguageRes language) {
        if (isAdded() && language != null) {
            app.changeLocale(language.getLanguageCode());
            localeChange();
            nextPartial();
        }
    }

    /**
     * Result of a provider login, on the UI thread. A valid user is stored with its token and
     * login settings; classroom or nexus members load their student first, and nexus members also
     * switch the classroom service to REST. An invalid or null user unlocks the buttons and hides
     * the loaders, and an error whose retry replays this call is shown except for two server error
     * codes.
     */
    @Override
    @UiThread
    public void notifyLoggedIn(UserDTO user) {
        if (getContext() != null && isAdded()) {
            if (user != null && user.isValid()) {
                Log.d("LOGGED_IN-->", "success");
                app.setAccessToken(user.getAccessToken());
                app.setUser(user);
                setLoginSettings(user);
                if (user.isClassroomOrNexusMember()) {
                    if (user.isNexusMember()) {
                        ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);
                    }
                    getStudent(user, false);
                } else {
                    doAfterSuccessfulLoginWithProvider();
                }

            } else {
                setSocialLoginButtonsEnabled(true);
                if (getXActivity() != null) {
                    getXActivity().hideXLoading();
                    getXActivity().hideFullScreenLoading();
                    if (user == null || (user.getErrorCode() != 618 && user.getErrorCode() != 722)) {
                        String message = user != null && user.getErrorMessage() != null ? user.getErrorMessage() : this.getResources().getString(R.string.loginAuthError);
                        getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                            @Override
                            public void onRetry() {
                                if (isAdded()) {
                                    notifyLoggedIn(user);
                                }
                            }
                        }));
                    }
                }

            }
        }
    }

    /**
     * The subscription component is initialised here because its setup takes the host activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBaseSubscriptionComponent();
    }

    /**
     * Shows the loader, handles the result, and hides the loader again at the end. One request
     * code returns early after hiding it. A resolved Google error reconnects unless a connection
     * is already open or opening. A successful placement test applies the recommended level after
     * SLOW_ANIM_TIME; any other placement result may show a server error with retry and re-enables
     * the level screen. Other cancellations unlock the social buttons.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6451) {
            getXActivity().hideXLoading();
            return;
        }
        getXActivity().showXLoading();

        if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            try {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
                    mGoogleApiClient.connect();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PLACEMENT_TEST_REQUEST) {
            if (analyticsManager != null && resultCode == Activity.RESULT_OK) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_END);
                int recommendedLevel = data.getIntExtra(RECOMMENDED_LEVEL, 0);
                RunTask.statTask(SLOW_ANIM_TIME, () -> recommendLevel(recommendedLevel));
            } else {
                boolean serverError = data != null ? data.getBooleanExtra(PLACEMENT_TEST_SERVER_ERROR, false) : false;
                if (serverError) {
                    String message = getString(R.string.placement_test_error);
                    getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                getPlacementTest();
                            }
                        }
                    }));
                }
                enableLevelChooserScreen();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            setSocialLoginButtonsEnabled(true);
            if (getXActivity() != null) {
                RunTask.statTask(200, () -> getXActivity().hideXLoading());
            }
        }
        getXActivity().hideXLoading();
    }

    /**
     * With back enabled, the seek bar returns to the base chooser first; otherwise the last
     * transition is undone and the state is set to the step before. On the language step in
     * app-language mode, back flips to the learned-language list instead of leaving. With back
     * disabled, back steps to the previous story page once the story has started.
     */
    public void onBackPressed() {
        if (this.backNavigationEnabled) {
            if (levelChooserSeekBarVisible) {
                navigateFromLevelChooserSeekBarToBaseLevelChooser();
            } else {
                switch (navigation.getCurrent()) {
                    case FROM_START_TO_LANGUAGE:
                        if (languageChooserMode.equals(LanguagesFragment.LanguageChooserMode.APP_LANGUAGE)) {
                            changeLanguageChooserScreen(selectedLearnableLanguage.getTargetLanguageRes());
                        } else {
                            backFromLanguageToStart();
                            state = State.START;
                        }
                        break;
                    case FROM_LANGUAGE_TO_GOAL:
                        backFromGoalToLanguage();
                        state = State.LANGUAGE;
                        break;
                    case FROM_GOAL_TO_LEVEL:
                        backFromLevelToGoal();
                        state = State.GOAL;
                        break;
                }
            }
        } else {
            if (introNavigation != null) {
                introNavigation.removePreviousPage();
            }
        }
    }

    /**
     * Sends the locale, goal and level from settings, recommendedLevel and the learned language on
     * a background thread. On success the returned user is stored; non-DKT users then load the
     * product, and DKT members go straight to the story. Failure resets the DKT loading state and
     * offers a retry, and cancelling resets the story button.
     */
    @Background
    void updateProfile() {
        if (selectedLearnableLanguage != null && chosenLevel != null) {
            webServerService.updateProfile(app.getAppLocale(), app.getSettings().getChosenGoal(), app.getSettings().getChosenLevel(),
                    recommendedLevel, this.selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode(), new Callback<ProfileDTO>() {
                        @Override
                        public void success(ProfileDTO profile, Response response) {
                            if (profile != null && profile.isValid()) {
                                app.setUser(profile.getUser());
                            }
                            if (!sessionManager.isDktMember()) {
                                getProductInfo();
                            } else {
                                showStory();
                            }
                        }

                        @Override
                        public void failure(RetrofitError e) {
                            if (sessionManager.isDktMember()) {
                                handleDktUserButtonsLoadingState(false);
                            }
                            String message = e != null && e.getCause() != null ? e.getCause().toString() : "";
                            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                                @Override
                                public void onRetry() {
                                    if (isAdded()) {
                                        updateProfile();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (isAdded()) {
                                        storyButton.getUxButton().resetButton();
                                    }
                                }
                            }));
                        }
                    });
        }
    }

    /**
     * Profile update for the pending language-change flow; it sends chosenLevel directly instead
     * of the stored setting.
     */
    protected void updateProfileLevelWhenLearnedLanguageChanged(){
        if (isAdded() && chosenLevel != null) {
            String appLocale = app.getAppLocale();
            // Java reports Indonesian with the legacy locale code "in"; the server receives "id".
            String backendAppLocale = appLocale.equals("in") ? "id" : appLocale;
            webServerService.updateProfile(backendAppLocale, app.getSettings().getChosenGoal(), chosenLevel.getValue(),
                    recommendedLevel, this.selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode(), new Callback<ProfileDTO>() {
                        @Override
                        public void success(ProfileDTO profile, Response response) {
                            if (profile != null && profile.isValid()) {
                                app.setUser(profile.getUser());
                            }
                            // On success inside SplashActivity, the language change is marked in
                            // progress and the game starts. Failure offers a retry and resets the
                            // spinner on the basic-level button.
                            if(getActivity() instanceof SplashActivity){
                                ((SplashActivity)getActivity()).setLanguageChangeInProgress(true);
                                startGame();
                            }
                        }

                        @Override
                        public void failure(RetrofitError e) {
                            String message = e != null && e.getCause() != null ? e.getCause().toString() : "";
                            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (isAdded()) {
                                        updateProfileLevelWhenLearnedLanguageChanged();
                                    }
                                }
                            }));
                            if(null != startWithBasicLevelButton){
                                startWithBasicLevelButton.resetButton();
                            }
                        }
                    });
        }
    }

    /**
     * Creates the tutorial account on a background thread. Existing users update their profile, or
     * start the game when the language or level is missing. New users are registered with the
     * device id, push token, device name, locale, goal, level, both consent flags, invitation
     * code, recommended level, learned language and whether a trial was used.
     */
    @Background
    void loginTutorialUser() {
        getXActivity().showXLoading();
        if (app.getSignedInUser() != null && app.getSignedInUser().getId() != 0) {
            if (selectedLearnableLanguage != null && chosenLevel != null) {
                updateProfile();
            } else {
                startGame();
            }
        } else {
            webServerService.loginTutorial(app.getAndroidId(), app.getSettings().getFcmToken(), getXActivity().getDeviceName(),
                    app.getCurrentLocale(),
                    app.getSettings().getChosenGoal(),
                    app.getSettings().getChosenLevel(),
                    app.getSettings().getUserOptionInSystem(),
                    app.getSettings().getUserOptionInMarketing(),
                    app.getSettings().getInvitationCode(),
                    recommendedLevel,
                    selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode(),
                    SubscriptionComponent.isHasPlayUserConsumedTrialAlready(),
                    new Callback<UserDTO>() {

                        @Override
                        public void success(UserDTO user, Response response) {
                            // The invitation code is cleared after a successful registration.
                            // Classroom or nexus members fetch their student before continuing;
                            // others load the product directly.
                            if (user.isValid()) {
                                app.setContentLanguage(user.getLearnedLanguageCode());
                                app.getSettings().setInvitationCode(null);
                                app.setAccessToken(user.getAccessToken());
                                app.setUser(user);
                                if (user.isClassroomOrNexusMember()) {
                                    if (user.isNexusMember()) {
                                        ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);
                                    }
                                    getStudent(user, true);
                                } else {
                                    doAfterSuccessfulLogin(user);
                                }
                            } else {
                                // Invalid users and network failures both re-enable the story
                                // buttons and show an error whose retry repeats the login.
                                if (isAdded()) {
                                    resetRegistrationScreen();
                                    String message = user.getErrorMessage() != null ? user.getErrorMessage() : "";
                                    getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                                        @Override
                                        public void onRetry() {
                                            if (isAdded()) {
                                                loginTutorialUser();
                                            }
                                        }
                                    }));
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError e) {
                            if (isAdded()) {
                                resetRegistrationScreen();
                                String message = e != null && e.getCause() != null ? e.getCause().toString() : "";
                                getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                                    @Override
                                    public void onRetry() {
                                        if (isAdded()) {
                                            loginTutorialUser();
                                        }
                                    }
                                }));
                            }
                        }
                    });
        }
    }

    /**
     * Stores the updated user and opens the island.
     */
    @UiThread
    public void notifyTutorialUpdate(UserDTO user) {
        app.setUser(user);
        goToIsland();
    }

    /**
     * Assumes the host is GameActivity.
     */
    @UiThread
    public void goToIsland() {
        ((GameActivity) getActivity()).showIsland();
    }

    /**
     * Refills the list with either the learnable languages or the app languages offered for the
     * given learned language and the current locale, each of the latter wrapped as an APP_LANGUAGE
     * model.
     */
    private void changeLanguageChooserAdapter(LanguagesFragment.LanguageChooserMode mode, SelectableLanguageRes selectedLearnableLanguage) {
        if (isAdded()) {
            if (languageAdapter != null)
                languageAdapter.clear();
            if (mode.equals(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE)) {
                languageAdapter.addAll(LanguageChooserUtils.getLearnableLanguagesAsLanguageModels(null, app.getSignedInUser() != null && app.getSignedInUser().isDktMember()));
            } else {
                List<SelectableLanguageRes> appLanguages = TargetLanguageRes.getAvailableAppLanguagesByLearnedLanguage(selectedLearnableLanguage, app.getCurrentLocale(), getContext());
                List<SelectableLanguageModel> appLanguagesModels = new ArrayList<>();
                for (SelectableLanguageRes appLanguage : appLanguages) {
                    appLanguagesModels.add(new SelectableLanguageModel(appLanguage, SelectableLanguageModel.Mode.APP_LANGUAGE));
                }
                languageAdapter.addAll(appLanguagesModels);
            }
            languageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the chooser to the other mode, animated through scaleDownLanguageChooser.
     */
    private void changeLanguageChooserScreen(SelectableLanguageRes selectedLearnableLanguage) {
        scaleDownLanguageChooser(selectedLearnableLanguage);
    }

    /**
     * Redraws the chooser for a mode: texts, footer link and list, then stores the mode and scales
     * the view back up. App-language mode also shows the learned language in bold and an HTML
     * instruction text.
     */
    private void changeLanguageChooserScreen(LanguagesFragment.LanguageChooserMode mode, SelectableLanguageRes language) {
        if (isAdded() && language != null) {
            if (mode.equals(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE)) {
                languageChooserTitle.setText(getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Header));
                languageChooserSelectorDescription.setText(getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Description_OnBoarding));
                languageChooserSelectorHeader.setText(getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Selector_Header));
                selectedLanguageText.setVisibility(View.GONE);
                adjustClickableText(languageChooserFooterText, getResourcesForString().getString(R.string.Cant_Find_Target_Language_Dialog_Hint),
                        () -> LanguageChooserUtils.showAskLearnableLanguageSuggestionDialog(getContext(), getResourcesForString(), simplePopupHelper));
            } else {
                languageChooserTitle.setText(getResourcesForString().getString(R.string.Language_Chooser_App_Language_Header));
                languageChooserSelectorHeader.setText(getResourcesForString().getString(R.string.Language_Chooser_App_Language_Selector_Header));
                String languageTitle = getResourcesForString().getString(language.getLanguageTranslatedTitleRes());
                String instruction = resourceManager.getAppLanguageChooserInstruction(getContext(), language.getLanguageCode());
                languageChooserSelectorDescription.setText(Html.fromHtml(instruction));
                selectedLanguageText.setVisibility(View.VISIBLE);
                String selectedLanguageLabel = getResourcesForString().getString(R.string.Language_Chooser_Target_Language_Selected_Language, languageTitle);
                SpannableUtils.highlightInText(selectedLanguageText, "fonts/Roboto-Bold.ttf", languageTitle, selectedLanguageLabel);
                adjustClickableText(languageChooserFooterText, getResourcesForString().getString(R.string.Cant_Find_Language_Dialog_Hint),
                        () -> LanguageChooserUtils.showCantFindNativeLanguageDialog(getContext(), getResourcesForString(), simplePopupHelper));
            }
            changeLanguageChooserAdapter(mode, language);
            languageChooserMode = mode;
            scaleUpLanguageChooser();
        }
    }


    /**
     * Shrinks the chooser to 0.8 scale and 0.2 alpha over FAST_ANIM_TIME, then flips the mode when
     * the animation ends or is cancelled. The flip maps LEARNED_LANGUAGE to APP_LANGUAGE and
     * anything else, null included, to LEARNED_LANGUAGE. Without system animations, the flip
     * happens at once.
     */
    private void scaleDownLanguageChooser(SelectableLanguageRes selectedLearnableLanguage) {
        if (isAdded()) {
            if (UiUtils.isAnimationEnabled(getContext())) {
                AnimatorSet set = new AnimatorSet();
                ValueAnimator scaleDown = ValueAnimator.ofFloat(1f, 0.8f);
                scaleDown.addUpdateListener(valueAnimator -> {
                    if (isAdded() && languageChooserRoot != null) {
                        float val = (float) valueAnimator.getAnimatedValue();
                        languageChooserRoot.setScaleX(val);
                        languageChooserRoot.setScaleY(val);
                    }
                });
                scaleDown.setDuration(FAST_ANIM_TIME);
                scaleDown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isAdded()) {
                            changeLanguageChooserScreen(languageChooserMode != null && languageChooserMode.equals(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE) ?
                                    LanguagesFragment.LanguageChooserMode.APP_LANGUAGE : LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE, selectedLearnableLanguage);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (isAdded()) {
                            changeLanguageChooserScreen(languageChooserMode != null && languageChooserMode.equals(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE) ?
                                    LanguagesFragment.LanguageChooserMode.APP_LANGUAGE : LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE, selectedLearnableLanguage);
                        }
                    }
                });

                ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0.2f);
                fadeOut.addUpdateListener(valueAnimator -> {
                    if (isAdded() && languageChooserRoot != null) {
                        float val = (float) valueAnimator.getAnimatedValue();
                        languageChooserRoot.setAlpha(val);
                    }
                });
                fadeOut.setDuration(FAST_ANIM_TIME);
                set.play(scaleDown).with(fadeOut);
                set.setDuration(FAST_ANIM_TIME);
                set.start();
            } else {
                changeLanguageChooserScreen(languageChooserMode != null && languageChooserMode.equals(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE) ?
                        LanguagesFragment.LanguageChooserMode.APP_LANGUAGE : LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE, selectedLearnableLanguage);
            }
        }
    }


    /**
     * Reverse of the scale-down, from 0.8 scale and 0.2 alpha back to 1. When animations are off
     * nothing is done, since the scale-down changed nothing either.
     */
    private void scaleUpLanguageChooser() {
        if (isAdded()) {
            if (UiUtils.isAnimationEnabled(getContext())) {
                AnimatorSet set = new AnimatorSet();
                ValueAnimator scaleUp = ValueAnimator.ofFloat(0.8f, 1f);
                scaleUp.addUpdateListener(valueAnimator -> {
                    if (isAdded() && languageChooserRoot != null) {
                        float val = (float) valueAnimator.getAnimatedValue();
                        languageChooserRoot.setScaleX(val);
                        languageChooserRoot.setScaleY(val);
                    }
                });
                scaleUp.setDuration(FAST_ANIM_TIME);
                scaleUp.start();

                ValueAnimator fadeIn = ValueAnimator.ofFloat(0.2f, 1f);
                fadeIn.addUpdateListener(valueAnimator -> {
                    if (isAdded() && languageChooserRoot != null) {
                        float val = (float) valueAnimator.getAnimatedValue();
                        languageChooserRoot.setAlpha(val);
                    }
                });
                fadeIn.setDuration(FAST_ANIM_TIME);
                fadeIn.start();
                set.play(scaleUp).with(fadeIn);
                set.setDuration(FAST_ANIM_TIME);
                set.start();
            }
        }
    }


    /**
     * Records the learned language, re-applies the current app locale and sets the content
     * language. If that language can be learned from the app language, the flow advances.
     * Otherwise a popup offers English: accepting switches to English and advances, and declining
     * flips the chooser to app languages.
     */
    public void setupLanguage(TargetLanguageRes language) {
        selectedLearnableLanguage = language;
        SelectableLanguageRes appLocale = SelectableLanguageRes.findByIdentifier(app.getAppLocale());
        app.changeLocale(appLocale.getLanguageCode());
        app.setContentLanguage(language.getTargetLanguageRes().getLanguageCode());
        if (TargetLanguageRes.isAvailableToLearnWithActualMotherLanguage(appLocale.getLanguageCode(), language)) {
            nextPartial();
        } else {
            LanguageChooserUtils.showForceEnglish(getContext(), getResourcesForString(), language, simplePopupHelper, () -> {
                if (isAdded()) {
                    forceLanguageChange(SelectableLanguageRes.ENGLISH);
                }
            }, () -> {
                if (isAdded()) {
                    changeLanguageChooserScreen(language.getTargetLanguageRes());
                }
            });
        }
    }

    /**
     * Moves from start to the language step. A non-empty stack before the push means the user came
     * back, so the social buttons are unlocked. Views are null-checked because this may run from
     * the hideXLoading callback in initPartials.
     */
    public void showLanguageChooser() {
        if (navigation != null && navigation.size() > 0) {
            setSocialLoginButtonsEnabled(true);
        }
        state = State.LANGUAGE;
        if (navigation != null) {
            navigation.next(NavigationElement.FROM_START_TO_LANGUAGE);
        }
        if (backArrow != null) {
            backArrow.setVisibility(View.VISIBLE);
        }
        if (backButtonContainer != null) {
            backButtonContainer.setEnabled(true);
        }
        if (navigationCounter != null) {
            setNavigationCounterText();
        }
        if (!languageInitialized && languageChooserContainer != null) {
            initSelectableLanguageItems();
        }
        // The start views slide left and are pinned at minus the display width, mirroring the
        // right-hand parking of the later steps.
        AnimationHelper.setBackNavigationAnimation(startHeader, ANIM_TIME, -display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                if (startHeader != null) {
                    startHeader.setTranslationX(-display.getWidth());
                }
            }
        });
        AnimationHelper.setBackNavigationAnimation(startContent, ANIM_TIME, -display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                if (startContent != null) {
                    startContent.setTranslationX(-display.getWidth());
                }
            }
        });
        AnimationHelper.setBackNavigationAnimation(textContainer, ANIM_TIME, -display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                if (textContainer != null) {
                    textContainer.setTranslationX(-display.getWidth());
                }
            }
        });
        AnimationHelper.setForwardNavigationAnimation(languageChooserContainer, ANIM_TIME, null);
    }

    /**
     * Moves to the goal step. The career and travel buttons are bound once; the language-exam
     * button is rebound every time because its label depends on the learned language. The header
     * grows when DKT is offered or the user is a member.
     */
    public void showGoalChooser() {
        state = State.GOAL;
        if (sessionManager.showDktLoginButtonOnOnBoarding() || sessionManager.isDktMember()) {
            increaseHeaderSize();
        }
        navigation.next(NavigationElement.FROM_LANGUAGE_TO_GOAL);
        setNavigationCounterText();
        if (!goalChooserInitialized) {
            careerGoalButton.bind(getResourcesForString().getString(R.string.new_goal_chooser_career), view -> setGoal(Goal.CARRIER));
            travelingGoalButton.bind(getResourcesForString().getString(R.string.new_goal_chooser_traveling), view -> setGoal(Goal.TRAVELING));
            goalChooserInitialized = true;
        }
        if (selectedLearnableLanguage != null) {
            languageExamGoalButton.bind(resourceManager.getNewGoalChooserLanguageExam(app != null ? app.getBaseContext() : getContext(),
                    selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()), view -> setGoal(Goal.LANGUAGE_EXAM));
        }
        AnimationHelper.setForwardNavigationAnimation(goalChooserHeader, ANIM_TIME, null);
        AnimationHelper.setBackNavigationAnimation(languageChooserContainer, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setBackNavigationAnimation(textContainer, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(goalAndLevelAnimatedRelativeLayout, ANIM_TIME, null);
        setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                resourceManager.getNewGoalChooserTitle(app != null ? app.getBaseContext() : getContext(), selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()),
                getResourcesForString().getString(R.string.new_goal_chooser_subTitle));
        hasExperienceLabel.setText(resourceManager.getBaseLevelChooserHasExperienceLabel(app != null ? app.getBaseContext() : getContext(),
                selectedLearnableLanguage != null ? selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode() : ""));
    }

    /**
     * Moves to the level step. The Next button's position on screen and the shared layout's height
     * size the seek bar view, whose callback tightens the button margins. In pending
     * language-change mode, setForLearnedLanguageChange reshapes the screen first.
     */
    public void showLevelChooser() {
        state = State.LEVEL;
        navigation.next(NavigationElement.FROM_GOAL_TO_LEVEL);
        setNavigationCounterText();
        int[] buttonLocation = new int[2];
        levelChooserButton.getLocationOnScreen(buttonLocation);
        if (needShowLevelChooserForPendingLanguageChange) {
            setForLearnedLanguageChange();
        }
        if (selectedLearnableLanguage != null) {
            levelChooserView.setBySelectedLanguage(selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode());
        }
        levelChooserView.setSize(goalAndLevelAnimatedRelativeLayout.getHeight(), buttonLocation[1], () -> {
            if (levelChooserButton != null) {
                levelChooserButton.setDividerMargin(Math.round(getResources().getDimension(R.dimen._4sdp)));
                UiUtils.setMargin(startPlacementTestButton, null, null, null, Math.round(getResources().getDimension(R.dimen._6sdp)));
            }
        });
        AnimationHelper.setBackNavigationAnimation(goalChooserHeader, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(levelChooserHeader, ANIM_TIME, null);
        AnimationHelper.setBackNavigationAnimation(goalChooserContent, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(levelChooserContent, ANIM_TIME, null);
        setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                resourceManager.getBaseLevelChooserTitle(app != null ? app.getBaseContext() : getContext(), selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()),
                getResourcesForString().getString(R.string.base_level_chooser_subTitle));
        levelDocImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_base_level_chooser));
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Registers for bus events; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    /**
     * Releases the bus registration, dialog views, pager and subscription component.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
        if (uXDialogManager != null) {
            uXDialogManager.removeAllViews();
        }

        if (proFunctionViewPager != null) {
            proFunctionViewPager.dispose();
        }
        if (baseSubscriptionComponent != null) {
            baseSubscriptionComponent.clear();
        }
    }

    /**
     * Registered users who reached the story lose the onboarding reminder notification; everyone
     * else gets one with a badge. The shown flag is set false by showProOffer and true by
     * showStory.
     */
    @Override
    public void onStop() {
        if (app.getSignedInUser() != null && app.getSignedInUser().isRegistered() && app.getSettings().isOnBoardingProOfferShown()) {
            OnBoardingNotificationHelper.clearNotificationAndBadge(getXActivity());
        } else {
            OnBoardingNotificationHelper.createNotificationWithBadge(getXActivity(), resourceManager.getOnboardingNotificationMessage(getContext()));
        }
        super.onStop();
    }

    /**
     * Refreshes the counter, whose string depends on the invitation flow.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onClassCodeParsedEvent(ClassCodeParsedEvent event) {
        if (isAdded()) {
            setNavigationCounterText();
        }
    }

    /**
     * Shows the seek bar without animation after a placement test, unless it is already visible.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onPlacementTestSuccessEvent(PlacementTestSuccessEvent event) {
        if (isAdded() && event != null && !levelChooserSeekBarVisible) {
            navigateFromBaseLevelChooserToLevelChooserSeekBar(false);
        }
    }

    /**
     * Connects the subscription component's callbacks to this screen. A Play service error shows a
     * popup and falls back to a plain Next button once showProOffer has run, and is only flagged
     * on the component before that. Either payment dialog button continues to the story, and
     * screen enabling is forwarded.
     */
    private void initBaseSubscriptionComponent() {
        if (baseSubscriptionComponent != null) {
            baseSubscriptionComponent.initComponent(new SubscriptionManagerAdapter() {
                @Override
                public void doOnPlayServiceError(int errorCode) {
                    if (proOfferInitialized) {
                        String okText = getResourcesForString().getString(R.string.play_service_error_popup_ok);
                        String titleText = getResourcesForString().getString(R.string.play_service_error_popup_title);
                        String messageText = getResourcesForString().getString(R.string.play_service_error_popup_message);
                        baseSubscriptionComponent.handlePlayServiceError(okText, titleText, messageText);
                        setFallbackForProButton();
                    } else {
                        // the error is shown once the pro offer screen is initialized
                        baseSubscriptionComponent.setPendingError(true);
                    }
                }

                @Override
                public void onSuccessfulPaymentDialogCancelClicked() {
                    showStory();
                }

                @Override
                public void onSuccessfulPaymentDialogOkClicked() {
                    showStory();
                }

                @Override
                public void setScreenEnabled(boolean enabled) {
                    setScreenEnabledOrDisabled(enabled);
                }

                @Override
                public void doOnBillingClientSetupFinished() {
                }

                @Override
                public void doOnPurchaseCancelled(boolean cancelled) {
                }
            }, SubscriptionTrackingHelper.PurchaseType.ON_BOARDING, getXActivity());
        }
    }

    private String getActiveSubscriptionOrderIdIfExists() {
        return baseSubscriptionComponent.getActiveSubOrderId();
    }

    /**
     * Starts the pager, with timer content when the user has a lesson time limit, and sizes the
     * skip button, then asks for the highlighted product. For a non-pro user in a sales flow, the
     * product is stored and shown with its CTA, fine print and discount; pro users and flows with
     * sales removed go to the story. A failure shows the Play service popup and the fallback
     * button; with sales removed, accepting the popup goes to the story.
     */
    private void getProductInfo() {
        proFunctionViewPager.setMode(hasTimer() ? ProFunctionsViewPager.Mode.ON_BOARDING_WITH_TIMER : ProFunctionsViewPager.Mode.ON_BOARDING);
        proFunctionViewPager.bind(getChildFragmentManager());
        proFunctionViewPager.startAutoSwipe();
        setSkipProOfferButtonSize();

        DeferredManager subscription = new org.jdeferred.impl.DefaultDeferredManager();

        Promise billingSubscriptionInfo = baseSubscriptionComponent.getHighlightedProductOnShop();
        subscription.when(billingSubscriptionInfo);
        billingSubscriptionInfo.done((DoneCallback<BillingVM>) billingVM -> {
            if (isAdded() && billingVM != null) {
                if ((app.getSignedInUser() != null && app.getSignedInUser().getState().getPayment().isProStatus()) || hasToRemoveOnboardingSales()) {
                    showStory();
                } else {
                    product = billingVM;
                    setProOfferCTA(product);
                    setPriceForProOfferHint(product);
                    setDiscountLabels(product);
                }
            }
        });
        billingSubscriptionInfo.fail((FailCallback<String>) error -> {
            if (baseSubscriptionComponent != null) {
                String okText = getResourcesForString().getString(R.string.play_service_error_popup_ok);
                String titleText = getResourcesForString().getString(R.string.play_service_error_popup_title);
                String messageText = getResourcesForString().getString(R.string.play_service_error_popup_message);
                if (hasToRemoveOnboardingSales()) {
                    dialogCallback = new DialogCallback() {
                        @Override
                        public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                            if (isAdded()) {
                                showStory();

                            }
                        }

                        @Override
                        public void onDialogCanceled() {

                        }
                    };
                }
                baseSubscriptionComponent.handlePlayServiceError(okText, titleText, messageText, dialogCallback);
                setFallbackForProButton();
            }
        });
    }

    /**
     * Shows both labels with the discount percentage only when it is above zero; for example, 40
     * fills the short label string with 40.
     */
    @UiThread
    protected void setDiscountLabels(BillingVM product) {
        if (isAdded() && product != null && mainDiscountLabel != null) {
            if (product.getProductInfoDTO() != null && product.getProductInfoDTO().getDiscountPercentage() > 0) {
                mainDiscountLabel.bind(getResourcesForString().getString(R.string.short_discount_label, product.getProductInfoDTO().getDiscountPercentage()));
                buttonDiscountLabel.bind(getResourcesForString().getString(R.string.short_discount_label, product.getProductInfoDTO().getDiscountPercentage()));
                buttonDiscountLabel.setVisibility(View.VISIBLE);
                mainDiscountLabel.setVisibility(View.VISIBLE);
                AnimationHelper.alphaFadeInWithBlowAnimation(mainDiscountLabel, SLOW_ANIM_TIME);
            }
        }
    }

    /**
     * Trial products get a CTA built from the monthly price; others get the after-trial text.
     * Setting the text also ends the button's loading state.
     */
    @UiThread
    protected void setProOfferCTA(BillingVM billingVM) {
        if (proOfferButton != null && billingVM != null) {
            String ctaText = billingVM.isTrial() ? salesFlowManager.getProductCtaTitle(getResourcesForString(), billingVM.getFormattedMonthlyPrice())
                    : getResourcesForString().getString(R.string.onboarding_sales_cta_after_trial);
            proOfferButton.getUxButton().finishButtonLoading(ctaText);
        }
    }

    /**
     * Builds the fine print from the trial flag, whole price and month period, re-enables the
     * offer buttons, and fades the hint in after STORY_ANIM_TIME.
     */
    @UiThread
    protected void setPriceForProOfferHint(BillingVM billingVM) {
        if (isAdded() && billingVM != null) {
            String wholePrice = billingVM.getFormattedWholePrice();
            if (hintText != null && getContext() != null) {
                hintText.setText(FinePrintHelper.getFinePrintText(getResourcesForString(), billingVM.getProductInfoDTO().hasTrialPeriod(), wholePrice, billingVM.getProductInfoDTO().getMonthPeriod()));
            }
            setScreenEnabledOrDisabled(true);

            new Handler().postDelayed(() -> AnimationHelper.alphaFadeInWithBlowAnimation(hintText, STORY_ANIM_TIME), STORY_ANIM_TIME);

        }
    }

    /**
     * Used when no product is available: both the main action and the hint lead to the story.
     */
    private void setFallbackForProButton() {
        if (isAdded() && proOfferButton != null) {
            proOfferButton.bind(getResourcesForString().getString(R.string.next), view -> {
                if (isAdded()) {
                    showStory();
                }
            }, getResourcesForString().getString(R.string.on_boarding_pro_offer_button_disclaimer), () -> {
                if (isAdded()) {
                    showStory();
                }
            });
        }
    }

    /**
     * Adjusts the offer layout for AB variants. The large-skip variant moves the divider, hides
     * the small hint and shows the separate skip button. The bigger-CTA variant widens the
     * container to 92 percent and shows a close button that continues without buying. Both paths
     * end by hiding the progress bar and fading the buttons in.
     */
    private void setSkipProOfferButtonSize() {
        if (needLargeSkipProOfferButton()) {
            proOfferButton.setDividerText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
            proOfferButton.setClickableHintVisibility(false);
            proOfferButton.setDividerMargin(Math.round(getResources().getDimension(R.dimen.ux_main_button_divider_gap_small)));
            UiUtils.setMargin(proOfferButton.getUxButton(), null, null, null, 0);
            androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
            constraintSet.clone(proOfferButtonContainer);
            // pins the top of the pro offer button to the top of the parent
            constraintSet.connect(R.id.proOfferButton, 3, 0, 3);
            constraintSet.applyTo(proOfferButtonContainer);
            largeSkipProOfferButton.disableButton(true);
            largeSkipProOfferButton.setVisibility(View.VISIBLE);
        }
        boolean showBiggerSubButton = app.getSignedInUser() != null && app.getSignedInUser().getAbInfo() != null
                && app.getSignedInUser().getAbInfo().hasBiggerOnboardingSubscriptionCTA();
        if (showBiggerSubButton) {
            // The cast is guarded, so a different layout params type only skips the widening.
            try {
                ((ConstraintLayout.LayoutParams) proOfferButtonContainer.getLayoutParams()).matchConstraintPercentWidth = 0.92f;
                proOfferButtonContainer.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            proOfferButton.setClickableHintVisibility(false);
            buttonDiscountLabel.setTranslationX(getResources().getDimension(R.dimen._minus10sdp));
            proOfferCloseButton.setVisibility(View.VISIBLE);
            proOfferCloseButton.setOnClickListener(view -> {
                if (isAdded()) {
                    startStoryWithoutPro();
                }
            });
        }
        proOfferProgressBar.setVisibility(View.GONE);
        AnimationHelper.alphaFadeInAnimation(proOfferButtonContainer);
    }

    /**
     * Close button for the bigger-CTA variant.
     */
    @ViewById
    FrameLayout proOfferCloseButton;


    /**
     * Moves to the pro offer: pushes the step, shows the final counter text, disables
     * SplashActivity resume and back navigation, and clears the offer-shown flag. When the offer
     * layout finishes sliding in, performLoginOrUpdateUser registers or updates the user, which
     * leads on to loading the product.
     */
    public void showProOffer() {
        if (isAdded() && navigationCounter != null) {
            state = State.PRO_OFFER;
            navigation.next(NavigationElement.FROM_LEVEL_TO_PRO_OFFER);
            navigationCounter.setText(getResources().getString(R.string.New_Start_Navigation_Counter_End));
            if (getXActivity() instanceof SplashActivity) {
                ((SplashActivity) getXActivity()).setResumeEnabled(false);
            }
            if (backArrow != null) {
                backArrow.setVisibility(View.GONE);
                backButtonContainer.setEnabled(false);
            }
            app.getSettings().setOnBoardingProOfferShown(false);
            backNavigationEnabled = false;
            proOfferInitialized = true;
            informationTitle.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_info_title));
            informationText.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_info_text));
            informationTopTitle.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_top_info_title));
            informationTopText.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_top_info_text));
            setProOfferContainersSize();
            AnimationHelper.setBackNavigationAnimation(levelChooserHeader, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(levelChooserContent, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, -display.getWidth(), null);

            AnimationHelper.setForwardNavigationAnimation(proOfferHeader, ANIM_TIME, null);
            AnimationHelper.setForwardNavigationAnimation(proOfferAnimatedLayout, ANIM_TIME, new NavigationHandler.Executor() {
                @Override
                public void onEnd() {
                    performLoginOrUpdateUser();
                }
            });
        }
    }

    /**
     * First skip tap: stops the pager, picks the trial or after-trial texts, swaps the doc image
     * and fades the pager out. Once the pager has faded, the text appears and both skip actions
     * are rebound to startStoryWithoutPro, so a second tap continues.
     */
    private void showProOfferConfirmationScreen() {
        if (isAdded()) {
            proFunctionViewPager.stopAutoSwipe();
            String title = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_title_after_trial);
            String text = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_text_after_trial);
            if (product != null && product.isValid() && product.isTrial()) {
                title = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_title_trial);
                text = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_text_trial);
            }
            setTitleInTextSwitcher(proOfferTextSwitcher, title, text);
            Bitmap surprisedDoc = BitmapFactory.decodeResource(getResources(), R.drawable.ux_doki_crowned_suprised);
            AnimationHelper.pushReplace(proOfferDocImage, surprisedDoc).start();
            AnimationHelper.alphaFadeOutWithBlowAnimation(proFunctionViewPager, STORY_ANIM_TIME, () -> {
                AnimationHelper.alphaFadeInWithBlowAnimation(proOfferTextSwitcher, STORY_ANIM_TIME);
                proOfferButton.setClickableHint(getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_hint), () -> startStoryWithoutPro());
                largeSkipProOfferButton.bind(getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_hint), view -> startStoryWithoutPro());
            });
        }
    }


    /**
     * Starts the story: hides back, re-enables SplashActivity resume and marks the offer shown.
     * The intro navigator's page-binding and finish callbacks route to showStoryPage and
     * finishStoryAndStartGame. The first page is bound without animation, and whichever screen was
     * on display, the offer or the level step, slides out.
     */
    public void showStory() {
        backButtonContainer.setVisibility(View.GONE);
        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getXActivity()).setResumeEnabled(true);
        }
        app.getSettings().setOnBoardingProOfferShown(true);
        introNavigation = new IntroNavigationHandler() {
            @Override
            public void escape() {
                //do nothing
            }

            @Override
            public void bindPage(IntroPages introPages, boolean animate) {
                showStoryPage(introPages, animate);
            }

            @Override
            public void storyFinished() {
                finishStoryAndStartGame();
            }
        };

        introNavigation.addNextPage(false);

        if (!hasToRemoveOnboardingSales()) {
            AnimationHelper.setBackNavigationAnimation(proOfferHeader, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(proOfferAnimatedLayout, ANIM_TIME, -display.getWidth(), null);
        } else {
            AnimationHelper.setBackNavigationAnimation(levelChooserHeader, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(levelChooserContent, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, -display.getWidth(), null);
        }

        AnimationHelper.setForwardNavigationAnimation(storyHeader, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(storyTextContainer, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(storyAnimatedLayout, ANIM_TIME, null);
    }

    /**
     * The text switches immediately; with animation, the image is replaced between a fade out and
     * a fade in.
     */
    private void showStoryPage(IntroPages introPages, boolean animate) {
        if (introPages != null) {
            setTitleInStoryTextSwitcher(introPages.getTextRes());
            if (animate) {
                AnimationHelper.alphaFadeOutWithBlowAnimation(storyImage, STORY_ANIM_TIME, () -> {
                    storyImage.setImageResource(introPages.getImageRes());
                    AnimationHelper.alphaFadeInWithBlowAnimation(storyImage, STORY_ANIM_TIME);
                });
            } else {
                storyImage.setImageResource(introPages.getImageRes());
            }
        }
    }

    /**
     * Styles the title bold at the title size in the dark color. If the description is non-blank,
     * it appends "\n\n" sized by the placeholder dimension and then the description in the regular
     * font. For example, "Hello" and "World" become "Hello", a sized gap and "World"; a null or
     * blank description shows the title alone.
     */
    public void setTitleInTextSwitcher(TextSwitcher textSwitcher, String title, String description) {

        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        SpannableString styledTitle = new SpannableString(title);
        SpannableString styledPlaceHolder = new SpannableString("\n\n");
        SpannableString styledDescription = description != null && !description.trim().isEmpty() ? new SpannableString(description) : null;
        styledTitle.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_size))), 0, styledTitle.length(), 0);
        styledTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, styledTitle.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new CustomTypefaceSpan("", boldFont), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (styledDescription != null) {
            styledDescription.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_subtitle_size))), 0, styledDescription.length(), 0);
            styledDescription.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, styledDescription.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            styledDescription.setSpan(new CustomTypefaceSpan("", regularFont), 0, styledDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledPlaceHolder.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_placeholder))), 0, styledPlaceHolder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSwitcher.setText(TextUtils.concat(styledTitle, styledPlaceHolder, styledDescription));
        } else {
            textSwitcher.setText(styledTitle);
        }
    }

    /**
     * Story pages hold HTML strings; the whole parsed text gets the title size, the dark color and
     * the regular font.
     */
    public void setTitleInStoryTextSwitcher(int resId) {
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        SpannableString styledDescription = new SpannableString(Html.fromHtml(getResourcesForString().getString(resId)));
        styledDescription.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_size))), 0, styledDescription.length(), 0);
        styledDescription.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, styledDescription.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        styledDescription.setSpan(new CustomTypefaceSpan("", regularFont), 0, styledDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storyTextSwitcher.setText(styledDescription);
    }



    @Override
    protected int getContentPaddingStart() {
        return Math.round(getResources().getDimension(R.dimen._6sdp));
    }

    @Override
    protected int getContentPaddingEnd() {
        return Math.round(getResources().getDimension(R.dimen._6sdp));
    }


    /**
     * Sets the text size bounds and resizes the text to fit.
     */
    public void resizeText(final AutoResizeTextView mAutoResizeTextView, float min, float max) {
        mAutoResizeTextView.setMinTextSize(min);
        mAutoResizeTextView.setMaxTextSize(max);
        mAutoResizeTextView.resizeText();
    }

    /**
     * Forces the basic level whatever the seek bar shows, then continues.
     */
    private void selectBaseLevelAsDefault() {
        if (isAdded()) {
            chosenLevel = Level.ABSOLUTE_BEGINNER;
            this.continueWithSelectedLevel();
        }
    }

    /**
     * Offered for high English levels in another locale. The primary button keeps the locale and
     * continues; the secondary one switches to English first.
     */
    private void showSwitchToEnglishLanguagePopup() {
        uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.switch_to_english_popup_title))
                .setMessage(getResourcesForString().getString(R.string.switch_to_english_popup_message))
                .setNextButtonText(getResourcesForString().getString(R.string.switch_to_english_popup_button))
                .setNextButtonListener(dialogsVM -> {
                    simplePopupHelper.closeDialogs();
                    this.continueWithSelectedLevel();
                })
                .setCancelButtonText(getResourcesForString().getString(R.string.switch_to_english_popup_secondary_button))
                .setCancelCallback(() -> {
                    switchToEnglish();
                })
                .build();
        this.simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, false);
    }

    /**
     * Locale first, then labels, then the next step, so the next screen is built in English.
     */
    private void switchToEnglish() {
        app.changeLocale(SelectableLanguageRes.ENGLISH.getLanguageCode());
        localeChange();
        this.continueWithSelectedLevel();
    }

    /**
     * Only the pro offer buttons are affected.
     */
    public void setScreenEnabledOrDisabled(boolean enabled) {
        setProOfferButtonEnabled(enabled);
    }

    /**
     * Disabling shows the main button's spinner; enabling hides it.
     */
    public void setProOfferButtonEnabled(boolean enabled) {
        if (proOfferButton != null) {
            proOfferButton.getUxButton().setProgressBarVisibility(!enabled);
            if (enabled) {
                proOfferButton.enableButtons();
            } else {
                proOfferButton.disableButtons(true, true);
            }
        }

        if (largeSkipProOfferButton != null) {
            largeSkipProOfferButton.setEnabled(enabled);
        }
    }

    /**
     * Acts only when all three buttons exist; enabling resets their look.
     */
    public void setSocialLoginButtonsEnabled(boolean enabled) {
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {
            if (enabled) {
                uxFacebookLoginButton.resetButton();
                uxGoogleLoginButton.resetButton();
                uxDktLoginButton.resetButton();
            } else {
                uxFacebookLoginButton.disableButton(false);
                uxGoogleLoginButton.disableButton(false);
                uxDktLoginButton.disableButton(false);
            }
        }
    }

    /**
     * Consent is asked only in EU countries and without a signed-in user. The dialog has terms and
     * privacy checkboxes checked by default, an unchecked marketing box and an accept-all item.
     * Next stores each checkbox, enables logging and resumes the action in loginState; cancel
     * unlocks the buttons and tracks a decline. Without the dialog, the action resumes at once and
     * logging is enabled unless the user is a DKT member.
     */
    private void showGDPRDialog() {
        boolean needShowGDPRconsentDialog = app.isEuCountry() && app.getSignedInUser() == null;
        if (needShowGDPRconsentDialog) {
            uXDialogManager = new UXDialogManager.Builder()
                    .setTitle(getResourcesForString().getString(R.string.GDPR_Dialog_Title))
                    .setMessage(getResourcesForString().getString(R.string.GDPR_Dialog_Message))
                    .setNextButtonText(getResourcesForString().getString(R.string.GDPR_Dialog_Next_Button))
                    .setCancelButtonText(getResourcesForString().getString(R.string.GDPR_Dialog_Cancel_Button))
                    .addDialogItem(new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX,
                            getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Link), true)
                            .setOptionId("opt_in_system")
                            .setClickableText(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Clickable_Text_Key))
                            .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                            .setClickableStringCallback(() -> {
                                SimpleWebViewActivity_.intent(getActivity())
                                        .title(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Title))
                                        .url(I18nHelper_.getInstance_(getContext()).getTocLink()).disableRefreshLocale(true).hideCoin(true).start();
                                if (getActivity() != null && this.isAdded()) {
                                    getActivity().overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
                                }
                            })
                            .build())
                    .addDialogItem(new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX,
                            getResourcesForString().getString(R.string.GDPR_Dialog_Privacy_Policy_Link), true)
                            .setOptionId("opt_in_system")
                            .setClickableText(getResourcesForString().getString(R.string.GDPR_Dialog_Privacy_Policy_Clickable_Text_Key))
                            .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                            .setClickableStringCallback(() -> {
                                SimpleWebViewActivity_.intent(getActivity())
                                        .title(getResourcesForString().getString(R.string.GDPR_Dialog_Privacy_Policy_Title))
                                        .url(I18nHelper_.getInstance_(getContext()).getPPLink()).disableRefreshLocale(true).hideCoin(true).start();
                                if (getActivity() != null && this.isAdded()) {
                                    getActivity().overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
                                }
                            })
                            .build())
                    .addDialogItem(new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX,
                            getResourcesForString().getString(R.string.GDPR_Dialog_Marketing_Requirement_Link), false)
                            .setOptionId("opt_in_marketing")
                            .setBottomPadding(Math.round(getResources().getDimension(R.dimen.gdpr_dialog_bottom_padding_small_margin)))
                            .build())
                    .addDialogItem(new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX,
                            getResourcesForString().getString(R.string.GDPR_Dialog_AcceptAll), false)
                            .withTopDivider()
                            .setDividerBottomMargin(Math.round(getResources().getDimension(R.dimen.gdpr_dialog_divider_bottom_margin)))
                            .acceptAllItem()
                            .setClickableStringCallback(() -> uXDialogManager.handleAcceptAllTextClick())
                            .highlighted()
                            .build())
                    .setNextButtonListener(dialogItems -> {
                        GDPRAccepted = true;
                        for (DialogItemVM dialogItem : dialogItems) {
                            if (dialogItem instanceof DialogItemWithCheckBoxVM) {
                                saveGDPRvalues((DialogItemWithCheckBoxVM) dialogItem);
                            }
                        }
                        simplePopupHelper.closeDialogs();
                        uXDialogManager.removeAllViews();
                        app.setLoggingEnabled(true);

                        switch (loginState){
                            case GOOGLE:
                                googleLoginClicked();
                                break;
                            case FACEBOOK:
                                facebookLoginClicked();
                                break;
                            case NEW_USER:
                                nextPartial();
                                break;
                        }

                    })
                    .setCancelCallback(() -> {
                        setSocialLoginButtonsEnabled(true);
                        uXDialogManager.removeAllViews();
                        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.TOC_DECLINE);
                    })
                    .build();
            this.simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, false);
        } else {
            switch (loginState){
                case GOOGLE:
                    googleLoginClicked();
                    break;
                case FACEBOOK:
                    facebookLoginClicked();
                    break;
                case NEW_USER:
                    nextPartial();
                    break;
            }
            app.setLoggingEnabled(app.getSignedInUser() == null || !app.getSignedInUser().isDktMember());
        }
    }

    /**
     * On the first layout pass, checks whether the sign-in hint plus an 18sdp margin runs past the
     * bottom of the screen. For example, a hint at y 1200 that is 60 px tall, with a 40 px margin,
     * reaches 1300 on a 1280 px screen, so the welcome text shrinks to 18 percent and the divider
     * and DKT hint margins tighten.
     */
    private void checkIfContentIsTooMuchForScreen() {
        newStartClickableHint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!checkedResize && isAdded() && getContext() != null) {
                    int[] buttonLocation = new int[2];
                    newStartClickableHint.getLocationOnScreen(buttonLocation);

                    if ((buttonLocation[1] + newStartClickableHint.getMeasuredHeight() + Math.round(getContext().getResources().getDimension(R.dimen._18sdp))) > UiUtils.getHeight(getContext())) {
                        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) textContainer.getLayoutParams();
                        PercentRelativeLayout.LayoutParams dividerParams = (PercentRelativeLayout.LayoutParams) newStartDivider.getLayoutParams();
                        PercentRelativeLayout.LayoutParams dktHintParams = (PercentRelativeLayout.LayoutParams) dktHint.getLayoutParams();
                        params.getPercentLayoutInfo().heightPercent = 0.18f;
                        dividerParams.setMargins(dividerParams.getMarginStart(), Math.round(getContext().getResources().getDimension(R.dimen.ux_main_button_divider_gap_small)), dividerParams.getMarginEnd(), Math.round(getContext().getResources().getDimension(R.dimen.ux_main_button_divider_gap_small)));
                        dktHintParams.setMargins(dktHintParams.getMarginStart(), Math.round(getContext().getResources().getDimension(R.dimen._12sdp)), dktHintParams.getMarginEnd(), 0);
                        dktHint.setLayoutParams(dktHintParams);
                        newStartDivider.setLayoutParams(dividerParams);
                        newStartDivider.requestLayout();
                        dktHint.requestLayout();
                        textContainer.requestLayout();
                    }

                    checkedResize = true;
                }
            }
        });
    }

    /**
     * Goes back from the seek bar to the base chooser, restoring the base icon and title. In
     * pending language-change mode, back is disabled and hidden again, since it was opened only
     * for the seek bar.
     */
    private void navigateFromLevelChooserSeekBarToBaseLevelChooser() {
        if (isAdded()) {
            AnimationHelper.replaceImageWithScale(levelDocImage, R.drawable.ic_base_level_chooser, 150, levelDocImage.getPivotX());
            AnimationHelper.setBackNavigationAnimation(levelChooserSeekBarContainer, ANIM_TIME, display.getWidth(), null);
            AnimationHelper.setForwardNavigationAnimation(baseLevelChooserContainer, ANIM_TIME, null);
            setTitleInTextSwitcher(goalAndLevelTextSwitcher, resourceManager.getBaseLevelChooserTitle(app != null ? app.getBaseContext() : getContext(),
                    selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()), getResourcesForString().getString(R.string.base_level_chooser_subTitle));
            levelChooserSeekBarVisible = false;
            if (needShowLevelChooserForPendingLanguageChange) {
                this.backNavigationEnabled = false;
                backButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the seek bar: animated when coming from the manual-choice link, and instant after a
     * placement test, where the views are set directly. The icon is the chosen level's, or level 0
     * when none is set. Pending language-change mode opens back navigation so the base chooser can
     * be reached again.
     */
    private void navigateFromBaseLevelChooserToLevelChooserSeekBar(boolean animate) {
        if (isAdded()) {
            int defaultLevelIcon = R.drawable.ic_level_0;
            if (animate) {
                AnimationHelper.setBackNavigationAnimation(baseLevelChooserContainer, ANIM_TIME, -display.getWidth(), null);
                AnimationHelper.setForwardNavigationAnimation(levelChooserSeekBarContainer, ANIM_TIME, null);
                AnimationHelper.replaceImageWithScale(levelDocImage, chosenLevel != null ? chosenLevel.getIconResource() : defaultLevelIcon, 150, levelDocImage.getPivotX());
                setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                        resourceManager.getNewLevelChooserTitle(app != null ? app.getBaseContext() : getContext(), this.selectedLearnableLanguage.getTargetLanguageRes().getLanguageCode()),
                        getResourcesForString().getString(R.string.new_level_chooser_subTitle));
            } else {
                levelDocImage.setImageResource(chosenLevel != null ? chosenLevel.getIconResource() : defaultLevelIcon);
                baseLevelChooserContainer.setAlpha(0);
                baseLevelChooserContainer.setTranslationX(-display.getWidth());
                baseLevelChooserContainer.setVisibility(View.GONE);
                levelChooserSeekBarContainer.setAlpha(1);
                levelChooserSeekBarContainer.setTranslationX(0);
                levelChooserSeekBarContainer.setVisibility(View.VISIBLE);
            }
            levelChooserSeekBarVisible = true;
            if (needShowLevelChooserForPendingLanguageChange) {
                this.backNavigationEnabled = true;
                backButtonContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
