/*
 * Prepares StartFragment for use over its lifecycle. onCreate sets the helper beans and reads the
 * skipTutorial and stateParam arguments before the base onCreate runs. The root view is kept from
 * onCreateView, and the view-changed notifier then fills the view fields, wires three click
 * handlers and calls initBase and initPartials, while onDestroyView clears those fields. The
 * overridden methods fall into two groups: one is queued on the main thread, and the other runs on
 * a background executor that passes any Throwable to the default uncaught-exception handler.
 * FragmentBuilder_ packs the two arguments into the Bundle that injectFragmentArguments_ reads
 * back.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.dkt.AuthProviderManager_;
import com.application.xeropan.dkt.DktRedirectManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.GoogleContactsManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.LevelChooserView;
import com.application.xeropan.views.ProFunctionsViewPager;
import com.application.xeropan.views.UxButtonWithOptionalChooseView;
import com.application.xeropan.views.UxMainButtonView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartFragment_
    extends StartFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's skipTutorial setter and injectFragmentArguments_;
     * changing it on only one side would make the flag fall back to its default.
     */
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    /**
     * Bundle key for stateParam, shared by the builder setter and injectFragmentArguments_ in the
     * same way.
     */
    public final static String STATE_PARAM_ARG = "stateParam";
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view kept between onCreateView and onDestroyView; outside that span
     * internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Made current only for the duration of onCreate, so the listeners registered in init_ are
     * attached to this fragment's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static StartFragment_.FragmentBuilder_ builder() {
        return new StartFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Unchecked cast: a caller that asks for the wrong view type fails with a
        // ClassCastException at the point where it uses the result.
        return ((T) view.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    /**
     * Order matters: the notifier swap comes first, then init_, then the base onCreate, which
     * therefore already has its beans and arguments, and finally the old notifier is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Requires an attached activity, since every bean here is looked up with getActivity() as its
     * context.
     */
    private void init_(Bundle savedInstanceState) {
        // Registration is what later triggers onViewChanged from onViewCreated; without it no view
        // field would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        userActionManager = UserActionManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity(), this);
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity(), this);
        webServerService = WebServerService_.getInstance_(getActivity());
        dktRedirectManager = DktRedirectManager_.getInstance_(getActivity(), this);
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        baseSubscriptionComponent = SubscriptionComponent_.getInstance_(getActivity(), this);
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        authProviderManager = AuthProviderManager_.getInstance_(getActivity());
        sessionManager = SessionManager_.getInstance_(getActivity());
        lessonManager = LessonManager_.getInstance_(getActivity(), this);
        resourceManager = ResourceManager_.getInstance_(getActivity());
        // Runs last in init_, after the beans are set, but still before super.onCreate, so the
        // base onCreate sees the argument values.
        injectFragmentArguments_();
    }

    /**
     * Copies only keys that are present: with no Bundle, or a Bundle without a key, the field
     * keeps its default. For example, builder().skipTutorial(true).build() sets skipTutorial to
     * true and leaves stateParam untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args.getBoolean(SKIP_TUTORIAL_ARG);
            }
            if (args.containsKey(STATE_PARAM_ARG)) {
                // The Serializable read back is cast to State; a value of another type stored
                // under this key would throw here.
                stateParam = ((State) args.getSerializable(STATE_PARAM_ARG));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers a view made by the base class and inflates fragment_start only if it returned
        // null; attachToRoot is false because the container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_start, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated has finished, so onViewChanged binds fields and calls
        // initBase and initPartials only then.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Base teardown runs first, while the fields still point at views; after that, every
        // reference is dropped so the detached view tree is not kept by the fragment.
        super.onDestroyView();
        contentView_ = null;
        startPlacementTestButton = null;
        contentRoot = null;
        root = null;
        headerText = null;
        hintText = null;
        descriptionLabel = null;
        backButtonContainer = null;
        footerText = null;
        next = null;
        textSwitcher = null;
        goalAndLevelTextSwitcher = null;
        storyTextSwitcher = null;
        proOfferTextSwitcher = null;
        startHeader = null;
        startContent = null;
        goalChooserHeader = null;
        goalChooserContent = null;
        levelChooserHeader = null;
        levelChooserContent = null;
        storyHeader = null;
        storyContent = null;
        proFunctionViewPager = null;
        authDialog = null;
        newStartButton = null;
        buttonContainer = null;
        dktHint = null;
        dktButton = null;
        newStartClickableHint = null;
        newStartClickableHintContainer = null;
        newStartDivider = null;
        newStartDividerText = null;
        newStartHintTitle = null;
        careerGoalButton = null;
        languageExamGoalButton = null;
        travelingGoalButton = null;
        levelChooserButton = null;
        levelChooserView = null;
        largeSkipProOfferButton = null;
        storyImage = null;
        backArrow = null;
        closeButton = null;
        storyButton = null;
        languageChooserContainer = null;
        languageChooserRoot = null;
        languageChooserTitle = null;
        languageRecyclerView = null;
        topLanguageSelector = null;
        bottomLanguageSelector = null;
        languageChooserSelectorHeader = null;
        languageChooserSelectorDescription = null;
        bottomSheetBackground = null;
        statusBarBackground = null;
        contentContainerRoot = null;
        goalAndLevelTextContainer = null;
        goalAndLevelAnimatedRelativeLayout = null;
        levelChooserSeekBarContainer = null;
        continueLevelChooserContainer = null;
        baseLevelChooserContainer = null;
        animatedRelativeLayout = null;
        imageContainer = null;
        startButtonContainer = null;
        hasExperienceLabel = null;
        startWithBasicLevelButton = null;
        placementTestOnBaseLevelChooser = null;
        startWithBasicLevelDividerText = null;
        chooseLevelManualLabel = null;
        navigationCounter = null;
        selectedLanguageText = null;
        languageChooserFooterText = null;
        goalChooserFooterText = null;
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        uxDktLoginButton = null;
        docContainer = null;
        informationTitle = null;
        informationText = null;
        informationTopTitle = null;
        informationTopText = null;
        proOfferButtonContainer = null;
        proPagerContainer = null;
        proOfferHeader = null;
        proOfferAnimatedLayout = null;
        storyTextContainer = null;
        buttonDiscountLabel = null;
        mainDiscountLabel = null;
        proOfferButton = null;
        proOfferProgressBar = null;
        levelDocImage = null;
        proOfferDocImage = null;
        storyAnimatedLayout = null;
        textContainer = null;
        proOfferCloseButton = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Stores or replaces the bean for its class in beans_.
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each view field by id, then wires three click handlers, then runs initBase and
     * initPartials; an id absent from the current layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        startPlacementTestButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.startPlacementTestButton));
        contentRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.contentRoot));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        headerText = ((TextView) hasViews.internalFindViewById(R.id.headerText));
        hintText = ((TextView) hasViews.internalFindViewById(R.id.hintText));
        descriptionLabel = ((TextView) hasViews.internalFindViewById(R.id.descriptionLabel));
        backButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.backButtonContainer));
        footerText = ((TextView) hasViews.internalFindViewById(R.id.footerText));
        next = ((LinearLayout) hasViews.internalFindViewById(R.id.next));
        textSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.textSwitcher));
        goalAndLevelTextSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.goalAndLevelTextSwitcher));
        storyTextSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.storyTextSwitcher));
        proOfferTextSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.proOfferTextSwitcher));
        startHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.startHeader));
        startContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.startContent));
        goalChooserHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.goalChooserHeader));
        goalChooserContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.goalChooserContent));
        levelChooserHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.levelChooserHeader));
        levelChooserContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.levelChooserContent));
        storyHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.storyHeader));
        storyContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.storyContent));
        proFunctionViewPager = ((ProFunctionsViewPager) hasViews.internalFindViewById(R.id.proFunctionViewPager));
        // Cast to AuthBottomSheet, a type in this same package.
        authDialog = ((AuthBottomSheet) hasViews.internalFindViewById(R.id.authDialog));
        newStartButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.newStartButton));
        buttonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonContainer));
        dktHint = ((TextView) hasViews.internalFindViewById(R.id.dktHint));
        dktButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.dktButton));
        newStartClickableHint = ((TextView) hasViews.internalFindViewById(R.id.newStartClickableHint));
        newStartClickableHintContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.newStartClickableHintContainer));
        newStartDivider = ((RelativeLayout) hasViews.internalFindViewById(R.id.newStartDivider));
        newStartDividerText = ((TextView) hasViews.internalFindViewById(R.id.newStartDividerText));
        newStartHintTitle = ((TextView) hasViews.internalFindViewById(R.id.newStartHintTitle));
        careerGoalButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.careerGoalButton));
        languageExamGoalButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.languageExamGoalButton));
        travelingGoalButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.travelingGoalButton));
        levelChooserButton = ((UxButtonWithOptionalChooseView) hasViews.internalFindViewById(R.id.levelChooserButton));
        levelChooserView = ((LevelChooserView) hasViews.internalFindViewById(R.id.levelChooserView));
        largeSkipProOfferButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.largeSkipProOfferButton));
        storyImage = ((ImageView) hasViews.internalFindViewById(R.id.storyImage));
        backArrow = ((ImageView) hasViews.internalFindViewById(R.id.backArrow));
        closeButton = ((ImageView) hasViews.internalFindViewById(R.id.closeButton));
        storyButton = ((UxButtonWithOptionalChooseView) hasViews.internalFindViewById(R.id.storyButton));
        languageChooserContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.languageChooserContainer));
        languageChooserRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.languageChooserRoot));
        languageChooserTitle = ((TextView) hasViews.internalFindViewById(R.id.languageChooserTitle));
        languageRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.languageRecyclerView));
        topLanguageSelector = ((LinearLayout) hasViews.internalFindViewById(R.id.topLanguageSelector));
        bottomLanguageSelector = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomLanguageSelector));
        languageChooserSelectorHeader = ((TextView) hasViews.internalFindViewById(R.id.languageChooserSelectorHeader));
        languageChooserSelectorDescription = ((TextView) hasViews.internalFindViewById(R.id.languageChooserSelectorDescription));
        // Kept as a plain View; the cast has no effect on the result.
        bottomSheetBackground = ((View) hasViews.internalFindViewById(R.id.bottomSheetBackground));
        statusBarBackground = ((View) hasViews.internalFindViewById(R.id.statusBarBackground));
        contentContainerRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.contentContainerRoot));
        goalAndLevelTextContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.goalAndLevelTextContainer));
        goalAndLevelAnimatedRelativeLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.goalAndLevelAnimatedRelativeLayout));
        levelChooserSeekBarContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.levelChooserSeekBarContainer));
        continueLevelChooserContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.continueLevelChooserContainer));
        baseLevelChooserContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.baseLevelChooserContainer));
        animatedRelativeLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.animatedRelativeLayout));
        imageContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.imageContainer));
        startButtonContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.startButtonContainer));
        hasExperienceLabel = ((TextView) hasViews.internalFindViewById(R.id.hasExperienceLabel));
        startWithBasicLevelButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.startWithBasicLevelButton));
        placementTestOnBaseLevelChooser = ((UxMainButtonView) hasViews.internalFindViewById(R.id.placementTestOnBaseLevelChooser));
        startWithBasicLevelDividerText = ((TextView) hasViews.internalFindViewById(R.id.startWithBasicLevelDividerText));
        chooseLevelManualLabel = ((TextView) hasViews.internalFindViewById(R.id.chooseLevelManualLabel));
        navigationCounter = ((TextView) hasViews.internalFindViewById(R.id.navigationCounter));
        selectedLanguageText = ((TextView) hasViews.internalFindViewById(R.id.selectedLanguageText));
        languageChooserFooterText = ((TextView) hasViews.internalFindViewById(R.id.languageChooserFooterText));
        goalChooserFooterText = ((TextView) hasViews.internalFindViewById(R.id.goalChooserFooterText));
        uxFacebookLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton));
        uxGoogleLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton));
        uxDktLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxDktLoginButton));
        docContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.docContainer));
        informationTitle = ((TextView) hasViews.internalFindViewById(R.id.informationTitle));
        informationText = ((TextView) hasViews.internalFindViewById(R.id.informationText));
        informationTopTitle = ((TextView) hasViews.internalFindViewById(R.id.informationTopTitle));
        informationTopText = ((TextView) hasViews.internalFindViewById(R.id.informationTopText));
        proOfferButtonContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.proOfferButtonContainer));
        proPagerContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.proPagerContainer));
        proOfferHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.proOfferHeader));
        proOfferAnimatedLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.proOfferAnimatedLayout));
        storyTextContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.storyTextContainer));
        buttonDiscountLabel = ((DiscountLabel) hasViews.internalFindViewById(R.id.buttonDiscountLabel));
        mainDiscountLabel = ((DiscountLabel) hasViews.internalFindViewById(R.id.mainDiscountLabel));
        proOfferButton = ((UxButtonWithOptionalChooseView) hasViews.internalFindViewById(R.id.proOfferButton));
        proOfferProgressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.proOfferProgressBar));
        levelDocImage = ((ImageView) hasViews.internalFindViewById(R.id.levelDocImage));
        proOfferDocImage = ((ImageView) hasViews.internalFindViewById(R.id.proOfferDocImage));
        storyAnimatedLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.storyAnimatedLayout));
        textContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.textContainer));
        proOfferCloseButton = ((FrameLayout) hasViews.internalFindViewById(R.id.proOfferCloseButton));
        {
            // backButtonContainer is looked up again, not taken from its field; the click handler
            // is attached only when the view exists and calls backButtonIsClicked.
            View view = hasViews.internalFindViewById(R.id.backButtonContainer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
        
                    @Override
                    public void onClick(View view) {
                        StartFragment_.this.backButtonIsClicked();
                    }
        
                });
            }
        }
        {
            // newStartBackButton has no field of its own and is used only to receive this click
            // handler, which calls newStartBackButtonIsClicked.
            View view = hasViews.internalFindViewById(R.id.newStartBackButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
        
                    @Override
                    public void onClick(View view) {
                        StartFragment_.this.newStartBackButtonIsClicked();
                    }
        
                });
            }
        }
        {
            // Tapping the hint container calls onNewStartClickableHintContainerClick; the same
            // view is also kept in newStartClickableHintContainer.
            View view = hasViews.internalFindViewById(R.id.newStartClickableHintContainer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
        
                    @Override
                    public void onClick(View view) {
                        StartFragment_.this.onNewStartClickableHintContainerClick();
                    }
        
                });
            }
        }
        // Runs after every field and listener is in place, so initBase and then initPartials see
        // the bound views; reordering them above the lookups would give them nulls.
        initBase();
        initPartials();
    }

    @Override
    protected void setPriceForProOfferHint(final BillingVM billingVM) {
        // Queues the base method on the main thread and returns right away; the price hint is
        // updated once the queue reaches it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.setPriceForProOfferHint(billingVM);
            }

        }
        , 0L);
    }

    @Override
    protected void setProOfferCTA(final BillingVM billingVM) {
        // Same queuing as the price hint; when both are posted from one thread, they run in the
        // order they were posted.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.setProOfferCTA(billingVM);
            }

        }
        , 0L);
    }

    @Override
    protected void setDiscountLabels(final BillingVM product) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.setDiscountLabels(product);
            }

        }
        , 0L);
    }

    /**
     * Even when called from the main thread the navigation happens later, after the current
     * message finishes, because runTask always posts.
     */
    @Override
    public void goToIsland() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.goToIsland();
            }

        }
        , 0L);
    }

    /**
     * Lets background work, such as the tutorial login, hand the returned user to main-thread
     * code.
     */
    @Override
    public void notifyTutorialUpdate(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.notifyTutorialUpdate(user);
            }

        }
        , 0L);
    }

    /**
     * Runs the base login off the main thread and returns at once, so the caller gets neither a
     * result nor an exception back.
     */
    @Override
    void loginTutorialUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.loginTutorialUser();
                } catch (final Throwable e) {
                    // Reports a failure through the process-wide default handler, the same path an
                    // uncaught crash takes, since the caller has already returned and cannot catch
                    // it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Moves the base profile update to the background executor; like the other background
     * wrappers, it does not wait for completion.
     */
    @Override
    void updateProfile() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.updateProfile();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queued on the main thread so a user produced by background login work can be applied to the
     * views.
     */
    @Override
    public void notifyLoggedIn(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.notifyLoggedIn(user);
            }

        }
        , 0L);
    }

    /**
     * The order id is captured as a final parameter for the background task; the base method then
     * runs on a worker thread.
     */
    @Override
    void getPreviousUserBySubscriptionOrderId(final String orderId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.getPreviousUserBySubscriptionOrderId(orderId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queued on the main thread; it pairs with the background lookup above when the base code
     * passes a found profile here.
     */
    @Override
    void showLoginWithPreviousUserPopup(final ProfileDTO profileDTO) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.showLoginWithPreviousUserPopup(profileDTO);
            }

        }
        , 0L);
    }

    /**
     * Both arguments are captured before the task runs on a worker thread; the tutorial flag
     * reaches the base method unchanged.
     */
    @Override
    void getStudent(final UserDTO user, final boolean tutorial) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.getStudent(user, tutorial);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queued on the main thread, so steps after a provider login run there whatever thread
     * reported the success.
     */
    @Override
    void doAfterSuccessfulLoginWithProvider() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.doAfterSuccessfulLoginWithProvider();
            }

        }
        , 0L);
    }

    /**
     * The level is copied into the task, so a later change to the caller's variable does not
     * affect the queued call.
     */
    @Override
    protected void recommendLevel(final int level) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.recommendLevel(level);
            }

        }
        , 0L);
    }

    /**
     * Fetches the placement test on a worker thread; its outcome has to reach the screen through
     * the base code, since nothing is returned here.
     */
    @Override
    protected void getPlacementTest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.getPlacementTest();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queues the base method on the main thread with the given user.
     */
    @Override
    public void setLoginSettings(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.setLoginSettings(user);
            }

        }
        , 0L);
    }

    /**
     * Two overloads, with and without an error code; both are queued on the main thread, and the
     * boxed code may be null if a caller passes null.
     */
    @Override
    protected void handleIdpAuthError(final Integer errorCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.handleIdpAuthError(errorCode);
            }

        }
        , 0L);
    }

    @Override
    protected void handleIdpAuthError() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.handleIdpAuthError();
            }

        }
        , 0L);
    }

    /**
     * The result Intent is captured and handed to the base method on a worker thread.
     */
    @Override
    public void requestIdpAccessTokenChange(final Intent data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.requestIdpAccessTokenChange(data);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queued on the main thread like notifyLoggedIn, with the base method deciding what the
     * restart involves.
     */
    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.notifyLoggedInAndRestartApp(user);
            }

        }
        , 0L);
    }

    /**
     * Registration runs on a worker thread; a failure goes to the default uncaught-exception
     * handler rather than back to the caller.
     */
    @Override
    protected void registerFCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.registerFCM();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Facebook login call runs on the background executor, not on the thread that asked for
     * it.
     */
    @Override
    protected void logInWithFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.logInWithFacebook();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Returns before the connection work starts; the base startConnect runs on a worker thread.
     */
    @Override
    public void startConnect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.startConnect();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queued on the main thread so the error message can be shown whatever thread reported it.
     */
    @Override
    public void handleLinkCredentialError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StartFragment_.super.handleLinkCredentialError(message);
            }

        }
        , 0L);
    }

    /**
     * The token is captured and sent to the base method on a worker thread, with any failure
     * reported through the default handler.
     */
    @Override
    public void idpAuthentication(final String authToken) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    StartFragment_.super.idpAuthentication(authToken);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder that always yields this subclass, so argument injection and view binding take place
     * on the fragment it returns.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<StartFragment_.FragmentBuilder_, StartFragment> {
        @Override
        public StartFragment build() {
            StartFragment_ fragment_ = new StartFragment_();
            // Attaches the accumulated argument Bundle; setters called after build do not change
            // an already-built fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
        /**
         * Writes under the same key that injectFragmentArguments_ reads, and returns the builder
         * so calls can be chained.
         */
        public StartFragment_.FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }
        public StartFragment_.FragmentBuilder_ stateParam(State stateParam) {
            // Stored as a Serializable so that onCreate can read it back with getSerializable and
            // cast it to State.
            args.putSerializable(STATE_PARAM_ARG, (java.io.Serializable) stateParam);
            return this;
        }
    }

}
