/*
 * Runs a dialog-style screen where the user types a classroom code, sees checkbox rows with terms
 * and privacy links, and joins the class. onCreate builds the checkbox view-models and a
 * UXDialogManager, and the @AfterViews init pours that manager into the inflated views through
 * bind. The code input reports three things back: a not-found case, the looked-up ClassRoomDTO
 * (stored in classRoom), and the classroom type, which swaps the checkbox texts between the
 * classroom and nexus sets. The next button chains startJoinRequest, then getProfile, then
 * refreshLocalUser, or it skips the join and hands off to onboarding with RESULT_FIRST_USER.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ClassroomType;
import com.application.xeropan.classroom.model.ShowClassNotFoundExplanationPopupEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.views.CodeInputWithLabelView;
import com.application.xeropan.views.CodeInputWithLabelView_;
import com.application.xeropan.views.DialogItemWithCheckBoxView;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;
import java.util.Calendar;

import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_classroom_join)
public class ClassroomJoinDialogActivity extends XActivity {
    /**
     * setDialogItems reloads rows only when the container holds exactly this many children,
     * matching the terms and privacy pair added in initUxDialogManager.
     */
    private static final int NUMBER_OF_CHECKBOXES = 2;
    /**
     * Used in bind to dim the message text for DKT members.
     */
    private static final float DISABLED_ALPHA = 0.3f;

    @ViewById
    LinearLayout checkBoxContainer;

    @ViewById
    FrameLayout upperCustomViewContainer;

    @ViewById
    TextView message;

    @ViewById
    UxMainButtonView nextButton;

    @ViewById
    ImageView dialogCloseButton;

    @ViewById
    TextView title;

    @ViewById
    LinearLayout contentContainer;

    @ViewById
    ConstraintLayout uxDialogRoot;

    @Bean
    SalesFlowManager salesFlowManager;

    /**
     * Set by init before it calls bind, so bind takes its view-building branch once and does not
     * add the checkbox rows twice.
     */
    private boolean initialized = false;
    UXDialogManager uxDialogManager;
    /**
     * Starts as CLASSROOM because the classroom items are the ones first added, so setDialogUrls
     * skips a reload until the reported type actually differs.
     */
    ClassroomType previousClassromType = ClassroomType.CLASSROOM;
    /**
     * Filled only by a successful code lookup; the next button listener does nothing while it is
     * null.
     */
    ClassRoomDTO classRoom;

    DialogItemWithCheckBoxVM classroomTermsAndConditionsItem;

    DialogItemWithCheckBoxVM classroomPrivacyPolicyItem;
    DialogItemWithCheckBoxVM nexusTermsAndConditionsItem;
    DialogItemWithCheckBoxVM nexusPrivacyPolicyItem;

    /**
     * True for DKT members. The four init methods then leave their item fields null, the dialog
     * message is set to null, and bind dims the message.
     */
    private boolean hasToDisableTocAndPp() {
        return sessionManager.isDktMember();
    }

    /**
     * Builds the classroom privacy row: the clickable part of the text opens SimpleWebViewActivity
     * with the localized privacy link and the coin hidden. Inside this block the disabled flag is
     * always false, because the block only runs when hasToDisableTocAndPp is false. The other
     * three init methods follow the same pattern with their own strings and links.
     */
    private void initClassroomPrivacyPolicyItem() {
        if (!hasToDisableTocAndPp()) {
            classroomPrivacyPolicyItem = new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.classroom_privacy_policy_link), true)
                    .setOptionId("opt_in_system")
                    .setDisabled(hasToDisableTocAndPp())
                    .setClickableText(getResourcesForString().getString(R.string.classroom_privacy_policy_clickable_text))
                    .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                    .setClickableStringCallback(() -> SimpleWebViewActivity_.intent(this)
                            .title(getResources().getString(R.string.classroom_privacy_policy_redirect_url))
                            .url(I18nHelper_.getInstance_(this).getClassroomPPLink()).hideCoin(true).start())
                    .build();
        }
    }

    /**
     * Same pattern as the privacy row, but the link comes from getClassroomTocLink.
     */
    private void initClassroomTermsAndConditionsItem() {
        if (!hasToDisableTocAndPp()) {
            classroomTermsAndConditionsItem = new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.classroom_terms_and_conditions_link), true)
                    .setOptionId("opt_in_system")
                    .setDisabled(hasToDisableTocAndPp())
                    .setClickableText(getResourcesForString().getString(R.string.classroom_terms_and_conditions_clickable_text))
                    .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                    .setClickableStringCallback(() -> SimpleWebViewActivity_.intent(this)
                            .title(getResources().getString(R.string.classroom_terms_and_conditions_redirect_url))
                            .url(I18nHelper_.getInstance_(this).getClassroomTocLink()).hideCoin(true).start())
                    .build();
        }
    }

    /**
     * Nexus variant; it is not added to the dialog at first and only reaches the screen through
     * setDialogUrls when the type becomes NEXUS.
     */
    private void initNexusPrivacyPolicyItem() {
        if (!hasToDisableTocAndPp()) {
            nexusPrivacyPolicyItem = new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.nexus_privacy_policy_link), true)
                    .setOptionId("opt_in_system")
                    .setDisabled(hasToDisableTocAndPp())
                    .setClickableText(getResourcesForString().getString(R.string.nexus_privacy_policy_clickable_text))
                    .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                    .setClickableStringCallback(() -> SimpleWebViewActivity_.intent(this)
                            .title(getResources().getString(R.string.nexus_privacy_policy_redirect_url))
                            .url(I18nHelper_.getInstance_(this).getNexusPPLink()).hideCoin(true).start())
                    .build();
        }
    }

    /**
     * Nexus terms row, swapped in by setDialogUrls together with nexusPrivacyPolicyItem.
     */
    private void initNexusTermsAndConditionsItem() {
        if (!hasToDisableTocAndPp()) {
            nexusTermsAndConditionsItem = new DialogItemWithCheckBoxVM.ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.nexus_terms_and_conditions_link), true)
                    .setOptionId("opt_in_system")
                    .setDisabled(hasToDisableTocAndPp())
                    .setClickableText(getResourcesForString().getString(R.string.nexus_terms_and_conditions_clickable_text))
                    .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                    .setClickableStringCallback(() -> SimpleWebViewActivity_.intent(this)
                            .title(getResources().getString(R.string.nexus_terms_and_conditions_redirect_url))
                            .url(I18nHelper_.getInstance_(this).getNexusTocLink()).hideCoin(true).start())
                    .build();
        }
    }

    /**
     * Must run after the init*Item methods, because addDialogItem reads the item fields at build
     * time. Only the classroom pair is added, in terms-then-privacy order, which setDialogItems
     * later relies on by index.
     */
    private void initUxDialogManager() {
        CodeInputWithLabelView codeInputWithLabelView = CodeInputWithLabelView_.build(this);
        uxDialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.settings_join_to_class))
                .setMessage(hasToDisableTocAndPp() ?
                        null : getResources().getString(R.string.manual_join_popup_checkbox_header_title))
                .setUpperCustomView(codeInputWithLabelView)
                .setNextButtonText(getResources().getString(R.string.classroom_join_popup_button_label))
                .setShowKeyboardOnEditTextClick(true)
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .addDialogItem(classroomTermsAndConditionsItem)
                .addDialogItem(classroomPrivacyPolicyItem)
                .setNextButtonListener(dialogs -> {
                    // Before any successful lookup, pressing next is a no-op.
                    if (classRoom != null) {
                        // An analytics failure is only printed, so tracking can never block the
                        // join.
                        try {
                            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.CLASSROOM_JOIN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Branches are checked in order. A DKT member joining a faculty class, or
                        // a user registered with a provider, joins without onboarding. Another
                        // signed-in user who does not need the change-name screen joins, and gets
                        // onboarding only if the interest chooser was never shown. Anyone else,
                        // including a null signed-in user, goes straight to onboarding without a
                        // join request.
                        if (classRoom.isFaculty() && sessionManager.isDktMember()) {
                            startJoinRequest(classRoom, false);
                        } else if (app.getSignedInUser() != null && app.getSignedInUser().isRegisteredWithProvider()) {
                            startJoinRequest(classRoom, false);
                        } else if (app.getSignedInUser() != null && !app.getSignedInUser().getClassroomInfo().isNeedToShowChangeNameScreen()) {
                            startJoinRequest(classRoom, !app.getSettings().isClassroomInterestChooserShown());
                        } else {
                            startClassroomOnboarding();
                        }
                    }
                })
                .showCloseButton()
                .build();

        uxDialogManager.setHasToConsiderInputState(true);
        // The code view gets three hooks: the not-found handler, the lookup Callback, and
        // setDialogUrls for the detected classroom type.
        codeInputWithLabelView.bind(this::showClassNotFoundExplanationForDktUserSearchesB2cClass, new Callback<ClassRoomDTO>() {
            @Override
            public void success(ClassRoomDTO classRoomDTO, Response response) {
                uxDialogManager.setIsInputValid(true);
                // A DKT member looking up a faculty class may proceed even with unchecked boxes.
                // Everyone else needs every required checkbox checked.
                if (uxDialogManager.areAllRequiredCheckboxesChecked() ||
                        (sessionManager.isDktMember() && classRoomDTO.isFaculty())) {
                    nextButton.enableButton();
                }
                classRoom = classRoomDTO;
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed lookup marks the input invalid and disables the next button again.
                uxDialogManager.setIsInputValid(false);
                uxDialogManager.disableButton();
            }
        }, this::setDialogUrls);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simplePopupHelper = new SimplePopupHelper();
        // Makes the status bar transparent so the dialog-style layout is not framed by a colored
        // bar.
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));

        // Order matters: the items must exist before initUxDialogManager so the builder receives
        // non-null rows for non-DKT users.
        initClassroomTermsAndConditionsItem();
        initClassroomPrivacyPolicyItem();
        initNexusTermsAndConditionsItem();
        initNexusPrivacyPolicyItem();
        initUxDialogManager();
    }

    @AfterViews
    protected void init() {
        // Relies on onCreate having built uxDialogManager. The button starts disabled until a
        // lookup succeeds.
        if (uxDialogManager != null) {
            if (!initialized) {
                initialized = true;
                bind(uxDialogManager);
                nextButton.disableButton(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the explanation event on ServiceBus and closes this dialog rather than showing
     * anything itself.
     */
    private void showClassNotFoundExplanationForDktUserSearchesB2cClass() {
        ServiceBus.triggerEvent(new ShowClassNotFoundExplanationPopupEvent());
        finish();
    }

    /**
     * Before init has marked the activity initialized, this only stores the manager. Afterwards it
     * builds the UI from it: a checkbox row per checkbox item, the custom input view, the title,
     * the next button and the message.
     */
    public void bind(UXDialogManager uxDialogManager) {
        if (!initialized) {
            this.uxDialogManager = uxDialogManager;
        } else {
            for (DialogItemVM dialogItemVM : uxDialogManager.getItems()) {
                if (dialogItemVM instanceof DialogItemWithCheckBoxVM) {
                    DialogItemWithCheckBoxVM dialogItemWithCheckBoxVM = (DialogItemWithCheckBoxVM) dialogItemVM;
                    // Any required row forces the button back to disabled while the rows are
                    // added.
                    if (dialogItemWithCheckBoxVM.isRequired()) {
                        nextButton.disableButton(true);
                    }
                    // The manager creates each row view with nextButton passed in, so row state
                    // and the button are wired together by UXDialogManager.
                    DialogItemWithCheckBoxView view = uxDialogManager.getDialogWithCheckBoxItemView(this, dialogItemWithCheckBoxVM, nextButton);
                    checkBoxContainer.addView(view);
                }
            }

            if (uxDialogManager.getUpperCustomView() != null) {
                upperCustomViewContainer.addView(uxDialogManager.getUpperCustomView());
                // The custom view's root is stretched to fill the container with ConstraintLayout
                // params, then a layout pass is requested.
                uxDialogManager.getUpperCustomView().getRootView().setLayoutParams(new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                upperCustomViewContainer.requestLayout();
            }

            title.setText(uxDialogManager.getTitle());
            dialogCloseButton.setOnClickListener(v -> finish());

            String nextButtonTitle;
            // Falls back to the generic GDPR next label when the manager has no text.
            if (uxDialogManager.getNextButtonText() != null) {
                nextButtonTitle = uxDialogManager.getNextButtonText();
            } else {
                nextButtonTitle = getResources().getString(R.string.GDPR_Dialog_Next_Button);
            }
            // The click hands every dialog item to the listener registered in initUxDialogManager.
            nextButton.bind(nextButtonTitle, view -> {
                if (uxDialogManager.getNextButtonCallback() != null) {
                    uxDialogManager.getNextButtonCallback().onNext(uxDialogManager.getItems());
                }
            });

            // With no message, as for DKT members, the text view is removed from layout with GONE.
            if (uxDialogManager.getMessage() != null) {
                message.setText(uxDialogManager.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }

            if (hasToDisableTocAndPp() && message != null) {
                message.setAlpha(DISABLED_ALPHA);
            }

            // Tapping the root area around the dialog closes it, the same as the close button.
            uxDialogRoot.setOnClickListener(v -> {
                finish();
            });
        }
    }

    /**
     * Refreshes the user through salesFlowManager's promise. On success it clears the stored
     * invitation and classroom codes, keeps the returned student and the classroom in
     * ClassRoomDataHolder, and then either posts a join event and finishes with OK or starts
     * onboarding. On failure it shows an error dialog whose retry reruns this method with the same
     * arguments.
     */
    final void refreshLocalUser(Student student, boolean shouldStartClassroomOnboarding) {
        org.jdeferred.DeferredManager CompositeDisposable = new org.jdeferred.impl.DefaultDeferredManager();
        Promise<ProfileDTO, RetrofitError, Object> observable = salesFlowManager.refreshUser();
        CompositeDisposable.when(observable);

        observable.done(result -> {
            app.getSettings().setInvitationCode(null);
            app.getSettings().setClassRoomCode(null);
            app.setStudent(student);

            ClassRoomDataHolder.setClassroomToJoin(this.classRoom);

            if (!shouldStartClassroomOnboarding) {
                ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, this.classRoom, false, false, true, false));
                finishWithOk();
            } else {
                startClassroomOnboarding();
            }
        });

        observable.fail(error -> {
            // Uses the cause's text when there is one, otherwise an empty message.
            String safeMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
            handleError(new DialogMessage(safeMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    refreshLocalUser(student, shouldStartClassroomOnboarding);
                }
            }));
        });
    }

    /**
     * Applies the fade transition to every close path: the close button, an outside tap, a failed
     * join and a normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    /**
     * Runs in the background. A null or invalid profile stops the chain silently, and only a valid
     * one moves on to refreshLocalUser. The retry is skipped once the activity is finishing.
     */
    @Background
    public void getProfile(Student student, boolean shouldStartClassroomOnboarding) {
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid()) {
                    refreshLocalUser(student, shouldStartClassroomOnboarding);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String safeMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
                handleError(new DialogMessage(safeMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            getProfile(student, shouldStartClassroomOnboarding);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Reloads the existing rows in place instead of adding views: child 0 gets the terms item and
     * child 1 the privacy item, matching the order of addDialogItem.
     */
    private void setDialogItems(DialogItemWithCheckBoxVM dialogItemWithCheckBoxVM1, DialogItemWithCheckBoxVM dialogItemWithCheckBoxVM2) {
        if (checkBoxContainer != null && checkBoxContainer.getChildCount() == NUMBER_OF_CHECKBOXES) {
            if (checkBoxContainer.getChildAt(0) instanceof DialogItemWithCheckBoxView) {
                ((DialogItemWithCheckBoxView) checkBoxContainer.getChildAt(0)).reloadData(dialogItemWithCheckBoxVM1);
            }
            if (checkBoxContainer.getChildAt(1) instanceof DialogItemWithCheckBoxView) {
                ((DialogItemWithCheckBoxView) checkBoxContainer.getChildAt(1)).reloadData(dialogItemWithCheckBoxVM2);
            }
        }
    }

    /**
     * Ignored for DKT members and when the type has not changed. For example, CLASSROOM first
     * reported does nothing; a later NEXUS reloads the nexus rows and message and stores NEXUS, so
     * a repeated NEXUS is skipped.
     */
    private void setDialogUrls(ClassroomType classroomType) {
        if (classroomType != previousClassromType && !sessionManager.isDktMember()) {
            switch (classroomType) {
                case CLASSROOM:
                    setDialogItems(classroomTermsAndConditionsItem, classroomPrivacyPolicyItem);
                    setMessageTextAnimated(getResourcesForString().getText(R.string.manual_join_popup_checkbox_header_title));
                    break;
                case NEXUS:
                    setDialogItems(nexusTermsAndConditionsItem, nexusPrivacyPolicyItem);
                    setMessageTextAnimated(getResourcesForString().getText(R.string.nexus_manual_join_popup_checkbox_header_title));
                    break;
                default:
                    break;
            }
            previousClassromType = classroomType;
        }
    }

    /**
     * The text is swapped in the fade-out end callback, so the new message only appears while
     * fading back in.
     */
    private void setMessageTextAnimated(CharSequence messageText) {
        AnimationHelper.alphaFadeOutAnimation(message, 100, () -> {
            message.setText(messageText);
            AnimationHelper.alphaFadeInAnimation(message, 100);
        });
    }

    /**
     * Runs in the background and builds a Student from the signed-in user: pro status as 1 or 0,
     * the current time as a string, an empty list, and the provider value or null. DKT info is
     * attached for DKT members. The server's returned Student, not the local one, is passed on to
     * getProfile.
     */
    @Background
    void startJoinRequest(ClassRoomDTO classRoom, boolean shouldStartClassroomOnboarding) {
        Student student = new Student(
                app.getSignedInUser().getName(),
                app.getAccessToken(),
                app.getSignedInUser().getProfileImageUrl(),
                app.getSignedInUser().getEmail(),
                app.getSignedInUser().getState().getPayment().isProStatus() ? 1 : 0,
                app.getSignedInUser().getId(),
                app.getSignedInUser().getLevel().getPoints(),
                Calendar.getInstance().getTime().toString(),
                new ArrayList<>(),
                app.getSignedInUser().getProvider() != null ? app.getSignedInUser().getProvider().getValue() : null
        );
        if (app.getSignedInUser() != null && app.getSignedInUser().isDktMember() && app.getSignedInUser().getDktInfo() != null) {
            student.setDktInfo(app.getSignedInUser().getDktInfo());
        }
        classRoomWebServerService.joinToClassWithoutInvitationToken(classRoom.getCode(), student, new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                getProfile(student, shouldStartClassroomOnboarding);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the button is reset, ClassRoomErrorHandler gets the teacher's name
                // and a retry that repeats this request, and the dialog closes.
                nextButton.resetButton();
                ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), ClassroomJoinDialogActivity.this, () -> startJoinRequest(classRoom, shouldStartClassroomOnboarding));
                finish();
            }
        });
    }

    /**
     * Stores the classroom for the onboarding flow and returns RESULT_FIRST_USER with an empty
     * Intent, so the caller can tell onboarding apart from an OK finish.
     */
    private void startClassroomOnboarding() {
        ClassRoomDataHolder.setClassroomToJoin(classRoom);
        setResult(Activity.RESULT_FIRST_USER, new Intent());
        finish();
    }
}
