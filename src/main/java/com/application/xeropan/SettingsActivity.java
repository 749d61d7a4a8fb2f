/*
 * Drives the settings screen. After the views are injected, init builds the popup helpers and the
 * Facebook share dialog, wires the login fragment and calls bindSettings. bindSettings fills the
 * toggles and links from app.getSettings() and the signed-in user, and hides many rows when
 * sessionManager.isDktMember() is true. Server work runs in @Background methods (fetchSettings,
 * setOption, refreshUser, updateEmail, deleteProfile), which hand Retrofit results to @UiThread
 * notify methods; on failure they pass a DialogMessage to handleError whose retry re-issues the
 * same call unless the activity is finishing. bindSettings runs once from init and again when
 * fetchSettings succeeds, and results of launched screens return through onActivityResult, keyed
 * by the static request codes.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ShowClassNotFoundExplanationPopupEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.LogOutManager;
import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.fragments.ClassroomJoinDialogActivity_;
import com.application.xeropan.fragments.SettingsLoginFragment;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.dto.DeleteProfileResponseDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.Goal;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.FileUtils;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.LanguageChooserUtils;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.SettingLinkView;
import com.application.xeropan.views.SettingToggleView;
import com.application.xeropan.views.SettingsHeaderView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(com.application.xeropan.R.layout.activity_settings)
public class SettingsActivity extends XActivity {

	// Bindings
	@ViewById
	SettingLinkView dailyRoutine;
	@ViewById
	SettingLinkView chooseLanguage;
	@ViewById
	SettingLinkView promotionCode;
	@ViewById
	SettingLinkView knowledgeBase;
	/**
	 * Each toggle is bound in bindSettings with a listener that tracks an analytics event and then
	 * writes the new state into app.getSettings().
	 */
	@ViewById
	SettingToggleView playAudioInSlowMode;
	@ViewById
	SettingToggleView lessonSounds;
	@ViewById
	SettingToggleView motivationInTest;
	@ViewById
	SettingToggleView optionalAdaptiveTesting;

	@ViewById
	SettingLinkView blog;
	@ViewById
	SettingLinkView facebookShare;
	@ViewById
	SettingLinkView eMail;
	@ViewById
	RelativeLayout mainRoot;
	@ViewById
	SettingLinkView termsAndConditions;
	@ViewById
	SettingLinkView privacyPolicy;
	@ViewById
	SettingLinkView joinToClassroom;
	@ViewById
	SettingLinkView facebookLike;
	@ViewById
	SettingLinkView questionnaire;
	@ViewById
	SettingLinkView rateUs;
	@ViewById
	SettingLinkView versionHistory;
	@ViewById
	SettingLinkView deleteCache;
	@ViewById
	SettingLinkView logout;
	@ViewById
	SettingLinkView deleteProfile;
	@ViewById
	TextView settingsFooter;

	@ViewById
	SettingsHeaderView emailAddress;
	@ViewById
	SettingsHeaderView supportHeader;
	@ViewById
	SettingsHeaderView buildLabel;
	@ViewById
	SettingsHeaderView userIdLabel;
	@ViewById
	SettingsHeaderView versionLabel;
	@ViewById
	SettingsHeaderView memoryLabel;
	/**
	 * Hidden in init together with memoryLabel; the cache size is shown on the deleteCache row
	 * instead.
	 */
	@ViewById
	LinearLayout memorySeparator;
	/**
	 * Hidden together with optionalAdaptiveTesting whenever the signed-in user's A/B info does not
	 * enable that toggle.
	 */
	@ViewById
	View optionalAdaptiveTestingDivider;

	/**
	 * Each separator is paired with one row, and the matching bind method always sets both to the
	 * same visibility, so a hidden row leaves no stray divider.
	 */
	@ViewById
	View surveySeparator;
	@ViewById
	View rateUsSeparator;
	@ViewById
	View facebookShareSeparator;
	@ViewById
	View emailSeparator;
	@ViewById
	View facebookLikeSeparator;
	@ViewById
	View termsAndConditionsSeparator;
	@ViewById
	View privacyPolicySeparator;
	@ViewById
	View deleteProfileSeparator;
	/**
	 * bindSettings fades this in only on a call that finds it GONE, and it stays VISIBLE
	 * afterwards, so later rebinds skip the fade and the initLineCounterManager call.
	 */
	@ViewById
	ScrollView scrollableRoot;

	/**
	 * Receives forwarded activity results for Facebook and two fixed request codes; onDestroy
	 * destroys it and sets it to null, and the null checks in onActivityResult depend on that.
	 */
	@FragmentById
	SettingsLoginFragment loginFragment;

	@ViewById
	View loadingView;

	/**
	 * Reassigned from ClassRoomDataHolder.getClassroomToJoin() right before each use, so it holds
	 * whatever the holder had at that moment.
	 */
	ClassRoomDTO classRoom;

	@FragmentById
	TitleBar titleBar;

	@Bean
	LogOutManager logOutManager;
	@Bean
	AnalyticsManager analyticsManager;
	@Bean
	SalesFlowManager salesFlowManager;
	@Bean
	ResourceManager resourceManager;
	@Bean
	GoogleApiManager googleApiManager;

	/**
	 * Built in init; a successful share sends the settings_facebook_share option, and
	 * notifyOptionWasSet then marks the row as done.
	 */
	ShareDialog shareDialog;

	// Statics
	public static int SURVEY_RESULT_CODE = 2100;
	public static int RATE_US_RESULT_CODE = 2200;
	public static int FACEBOOK_LIKE_RESULT_CODE = 2400;
	public static int BETA_TESTER_RESULT_CODE = 2300;
	/**
	 * ClassroomJoinDialogActivity_ is started with this code; onActivityResult treats RESULT_OK as
	 * a finished join and result code 1 as onboarding without a student.
	 */
	public static int CLASSROOM_JOIN_RESULT_CODE = 1222;

	/**
	 * Matched in onRequestPermissionsResult; a grant turns the practice reminder on both locally
	 * and on the server.
	 */
	public static int REQUEST_PUSH = 123;

	/**
	 * These strings are only analytics categories attached to SETTINGS_CHANGED events; the server
	 * option keys passed to setOption are separate literals.
	 */
	private static final String LEARNING_REMINDER_SETTING = "learning_reminder";
	private static final String SLOW_AUDIO_SETTING = "slow_audio";
	private static final String LESSON_SOUNDS_SETTING = "lesson_sounds";
	private static final String MOTIVATION_SETTING = "motivation";
	private static final String OPTIONAL_ADAPTIVE_TESTING = "optional_adaptive_testing";

	// Popups
	SimplePopupHelper simplePopupHelper;
	InputPopupHelper inputPopupHelper;

	/**
	 * Assigned in init and reused by resetInput after a rejected code, so every retry of the popup
	 * reports back to the same ok and cancel handlers.
	 */
	private InputPopupHelper.PopupCallback promotionPopupCallback;

	private app.async.DelayedPoster weakHandler;

	/**
	 * Duration of the footer fade in milliseconds, used only when bindFooterText is called with
	 * isAnimated true.
	 */
	private static int FOOTER_ANIM_DURATION = 200;
	/**
	 * Last value measured by getCacheSize, set to 0 by deleteCache without measuring again; the
	 * deleteCache label is given cacheSize == 0 as its second argument.
	 */
	private long cacheSize;
	/**
	 * Set on a tap of the promotion row and cleared by the popup's done, fail or cancel path, so
	 * repeated taps while a popup is open do not stack a second popup.
	 */
	private boolean promotionCodeVerifyInProgress;
	/**
	 * The response handled in notifyEmailChange does not carry the requested address, so its retry
	 * resends the value kept here.
	 */
	private String lastRequestedEmail;
	LinkHelper linkHelper;

	@AfterViews
	public void init() {
		// Created here, before any other setup step.
		weakHandler = new app.async.DelayedPoster();

		simplePopupHelper = new SimplePopupHelper();

		// Records one open-settings user action each time the views are initialised.
		userActionManager.sendUserAction(UserActionType.USER_ACTION_OPEN_SETTINGS, 1);

		linkHelper = new LinkHelper(this);

		// The SDK is initialised with the application context before the ShareDialog is built on
		// top of it.
		FacebookSdk.sdkInitialize(this.getApplicationContext());

		shareDialog = new ShareDialog(this);
		// Share results come back through callbackManager, which onActivityResult feeds only from
		// its final else branch; a request code matched by an earlier branch never reaches this
		// callback.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {

				// Only a successful share is recorded on the server; once the server confirms,
				// notifyOptionWasSet updates local settings and the row.
				setOption("settings_facebook_share", true);
			}

			@Override
			public void onError(FacebookException e) {
				// The dialog text is the cause's toString, or stays empty when the exception or
				// its cause is null.
				String error = "";
				if (e != null && e.getCause() != null) {
					error = e.getCause().toString();
				}

				handleError(new DialogMessage(error,
				                              DialogMessage.DialogType.ERROR,
				                              new DialogErrorMessageAdapter()));
			}

			// A cancelled share records nothing, so the row keeps its incomplete state and can be
			// tapped again.
			@Override
			public void onCancel() {

			}
		});

		// Created before bindSettings, because the email and promotion listeners bound there call
		// it.
		inputPopupHelper = new InputPopupHelper();

		titleBar.init(this, getString(R.string.menu_settings));

		bindSettings();

		// Reads the signed-in user without a null check, so the screen expects a user to be
		// present by the time init runs.
		userIdLabel.setText(getResources().getString(R.string.settings_user_id, app.getSignedInUser().getInvitationCode()));
		// Build and version labels are filled from literals here rather than read from the
		// installed package.
		buildLabel.setText(getResources().getString(R.string.build, "4.0.78"));
		versionLabel.setText(getResources().getString(R.string.version, String.valueOf(978000)));
		// The memory row is always hidden; the cache size is still measured and shown by the
		// deleteCache row inside bindSettings.
		memoryLabel.setVisibility(View.GONE);
		memorySeparator.setVisibility(View.GONE);

		// Assigned after bindSettings has run, which still works because the promotion row's
		// listener reads this field only when tapped.
		promotionPopupCallback = new InputPopupHelper.PopupCallback() {
			@Override
			public void ok(final String input) {
				inputPopupHelper.showLoading();
				org.jdeferred.DeferredManager pipe = new org.jdeferred.impl.DefaultDeferredManager();
				// verifyPromotionCode returns immediately; done and fail fire on whichever thread
				// settles the deferred, so every view change below is posted with runOnUiThread.
				Promise<UserDTO, String, Object> promise = verifyPromotionCode(input);
				pipe.when(promise);
				promise.done(result -> {

					// The guard is cleared before the UI work, so a new code can be entered as
					// soon as the popup closes.
					promotionCodeVerifyInProgress = false;
					// A valid response can still carry a null user; the stored user and pro state
					// then stay unchanged, yet the popup still reports success.
					if (result != null) {
						app.setUser(result);
						// Broadcasts the pro status taken from the new user's payment state so
						// that listeners on ServiceBus can refresh.
						ServiceBus.triggerEvent(new ProSubscriptionEvent(result.getState().getPayment().isProStatus()));
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							inputPopupHelper.inputSuccess(SettingsActivity.this, new SimpleSuccessCallback() {
								@Override
								public void success() {

									inputPopupHelper.closeDialogs();
								}
							});
						}
					});
				})
				    .fail((FailCallback<String>) error -> {

					    promotionCodeVerifyInProgress = false;

					    runOnUiThread(new Runnable() {
						    @Override
						    public void run() {

							    // The error text is what verifyPromotionCode rejected with: the
							    // server's message, the null-response string resource, or the
							    // network cause's text, which may be empty.
							    inputPopupHelper.inputFailed(SettingsActivity.this, error, new SimpleSuccessCallback() {
								    @Override
								    public void success() {

									    // Confirming the failure reopens the input with the same
									    // callback, so the next attempt runs through ok again.
									    inputPopupHelper.resetInput(SettingsActivity.this,
									                                getResources().getString(R.string.settings_add_promotion_code_popup),
									                                promotionPopupCallback);
								    }
							    });
						    }
					    });
				    });
			}

			@Override
			public void cancel() {
				// Dismissing the popup clears the guard so the row can open it again.
				promotionCodeVerifyInProgress = false;
			}
		};

		// After a login from the embedded fragment the footer is rendered again with animation,
		// since the new user may now qualify for it.
		loginFragment.setLoginListener(new SettingsLoginFragment.SettingsLoginListener() {
			@Override
			public void onLoggedIn() {

				bindFooterText(true);
			}
		});

		// Cached settings are already on screen; this request refreshes them and triggers a second
		// bindSettings when it succeeds.
		fetchSettings();

		setEmailLabel();

	}

	/**
	 * Stores the server options on the signed-in user, persists them through updateLocalSettings
	 * and rebinds the screen. A missing user drops the response, and a failure is ignored, leaving
	 * the locally bound values in place.
	 */
	@Background
	void fetchSettings() {
		webServerService.getSettings(new Callback<OptionsDTO>
				                             () {
			@Override
			public void success(OptionsDTO optionsDTO, Response response) {
				UserDTO user = app.getSignedInUser();
				if (user != null) {
					user.setUserSettings(optionsDTO);
					userActionManager.updateLocalSettings(user);
					bindSettings();
				}
			}
			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	/**
	 * True only when the app locale string equals "hu"; onActivityResult uses it to skip sending
	 * the beta tester option. The locale must not be null.
	 */
	public boolean isHungarianUser() {
		if (app.getAppLocale().equals("hu")) {
			return true;
		}
		return false;
	}

	/**
	 * Requires app.getSignedInUser() to be non-null. A non-empty Facebook id or a non-empty Google+ id is
	 * enough.
	 */
	protected boolean loggedInWithSocialProvider() {
		// If user logged in with Facebook or Google+.
		return (app.getSignedInUser().getFacebookId() != null && !app.getSignedInUser().getFacebookId().isEmpty()) ||
				(app.getSignedInUser().getGooglePlusId() != null && !app.getSignedInUser().getGooglePlusId().isEmpty());
	}

	/**
	 * Hidden for isDktMember users. Otherwise the row is given whether the user already has a
	 * non-empty email, and a tap opens an input popup prefilled with the current address.
	 */
	private void bindAddEmailLink() {

		if (sessionManager.isDktMember()) {
			eMail.setVisibility(View.GONE);
			emailSeparator.setVisibility(View.GONE);
		} else {
			eMail.setVisibility(View.VISIBLE);
			emailSeparator.setVisibility(View.VISIBLE);

			eMail.bindLink(app.getSignedInUser().getEmail() != null && !app.getSignedInUser().getEmail().isEmpty(),
			               new View.OnClickListener() {
				               @Override
				               public void onClick(View v) {

					               inputPopupHelper.showWordInfoDialog(SettingsActivity.this, getResources().getString(R.string.settings_add_email),
					                                                   app.getSignedInUser().getEmail(), null, null, new InputPopupHelper.PopupCallback() {
								               @Override
								               public void ok(final String input) {


									               // An invalid or empty address keeps the popup open
									               // through wrongInput and sends nothing.
									               if (isValidEmail(input)) {
										               // The popup closes 500 ms later from a Timer thread
										               // posted back to the UI thread, while updateEmail
										               // starts at once in the background; any failure is
										               // reported later through handleError.
										               TimerTask task = new TimerTask() {
											               @Override
											               public void run() {
												               runOnUiThread(new Runnable() {
													               @Override
													               public void run() {
														               inputPopupHelper.closeDialogs();
													               }
												               });
											               }
										               };
										               Timer timer = new Timer();
										               timer.schedule(task, 500);

										               updateEmail(input);
									               } else {
										               inputPopupHelper.wrongInput(SettingsActivity.this);
									               }
								               }
								               @Override
								               public void cancel() {

								               }
							               });
				               }
			               });
		}

	}

	/**
	 * Hidden for isDktMember users. Otherwise a tap opens a confirmation, and only the confirm
	 * button tracks the event and calls deleteProfile.
	 */
	private void bindDeleteProfile() {

		if (sessionManager.isDktMember()) {
			deleteProfile.setVisibility(View.GONE);
			deleteProfileSeparator.setVisibility(View.GONE);
		} else {
			deleteProfileSeparator.setVisibility(View.VISIBLE);
			deleteProfile.setVisibility(View.VISIBLE);
			deleteProfile.bindLink(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					simplePopupHelper.showWordInfoDialog(SettingsActivity.this,
					                                     getResources().getString(R.string.settings_delete_profile_popup_title),
					                                     getResources().getString(R.string.settings_delete_profile_popup_message),
					                                     getResources().getString(R.string.settings_popup_delete_button),
					                                     getResources().getString(R.string.settings_popup_cancel_button),
					                                     0,
					                                     new View.OnClickListener() {
						                                     @Override
						                                     public void onClick(View v) {

							                                     // Analytics failures are caught and printed so that
							                                     // tracking can never stop the deletion.
							                                     try {
								                                     analyticsManager.trackEvent(AnalyticsManager.CTAEvent.DELETE_PROFILE);
							                                     } catch (Exception e) {
								                                     e.printStackTrace();
							                                     }

							                                     deleteProfile();
						                                     }
					                                     },
					                                     null,
					                                     false);
				}
			});
		}

	}

	/**
	 * The row's state comes from IsUserLikedOnFacebook; a tap goes through openFacebookForLike,
	 * which records the like on the server before the page opens.
	 */
	private void bindFacebookLike() {

		if (sessionManager.isDktMember()) {
			facebookLike.setVisibility(View.GONE);
			facebookLikeSeparator.setVisibility(View.GONE);
		} else {
			facebookLike.setVisibility(View.VISIBLE);
			facebookLikeSeparator.setVisibility(View.VISIBLE);

			facebookLike.bindLink(app.getSettings().IsUserLikedOnFacebook(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					openFacebookForLike();
				}
			});
		}

	}

	/**
	 * The row's state comes from isFacebookShareCompleted. When ShareDialog.canShow reports that
	 * link sharing is unavailable, a tap does nothing.
	 */
	private void bindFacebookShare() {

		if (sessionManager.isDktMember()) {
			facebookShare.setVisibility(View.GONE);
			facebookShareSeparator.setVisibility(View.GONE);
		} else {
			facebookShare.setVisibility(View.VISIBLE);
			facebookShareSeparator.setVisibility(View.VISIBLE);

			facebookShare.bindLink(app.getSettings().isFacebookShareCompleted(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ShareDialog.canShow(ShareLinkContent.class)) {

						ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
						// The shared URL is chosen by the user's learned language code.
						String url = LanguageChooserUtils.getFacebookShareUrl(SettingsActivity.this, app.getSignedInUser().getLearnedLanguageCode());
						ShareLinkContent content = builder.setContentUrl(Uri.parse(url)).build();
						shareDialog.show(content);
					}
				}
			});
		}

	}

	/**
	 * Unlike the other rows there is no separator here; only the row itself is hidden for
	 * isDktMember users.
	 */
	private void bindKnowledgeBase() {

		if (sessionManager.isDktMember()) {
			knowledgeBase.setVisibility(View.GONE);
		} else {
			knowledgeBase.setVisibility(View.VISIBLE);

			knowledgeBase.bindLink(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SimpleWebViewActivity_.intent(SettingsActivity.this).title(getResources().getString(R.string.knowledge_base_knowledge)).url(getResources().getString(R.string.knowledgeBaseLink)).start();
					overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
				}
			});
		}

	}

	/**
	 * For isDktMember users the support header is hidden along with the promotion row.
	 */
	private void bindPromotionCode() {

		if (sessionManager.isDktMember()) {
			promotionCode.setVisibility(View.GONE);
			supportHeader.setVisibility(View.GONE);
		} else {
			promotionCode.setVisibility(View.VISIBLE);
			supportHeader.setVisibility(View.VISIBLE);

			promotionCode.bindLink(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Ignores taps while a verification popup is already open;
					// promotionPopupCallback clears the flag again.
					if (!promotionCodeVerifyInProgress) {
						promotionCodeVerifyInProgress = true;

						inputPopupHelper.showWordInfoDialog(SettingsActivity.this,
						                                    getResources().getString(R.string.settings_add_promotion_code_popup),
						                                    null,
						                                    getResources().getString(R.string.add_promotion_code_button_text),
						                                    null,
						                                    promotionPopupCallback);
					}
				}
			});
		}

	}

	/**
	 * A tap marks rating as complete on the server and locally before the rating link opens, so it
	 * counts as done whatever the user does afterwards.
	 */
	private void bindRateUs() {

		if (sessionManager.isDktMember()) {
			rateUs.setVisibility(View.GONE);
			rateUsSeparator.setVisibility(View.GONE);
		} else {
			rateUs.setVisibility(View.VISIBLE);
			rateUsSeparator.setVisibility(View.VISIBLE);

			rateUs.bindLink(app.getSettings().IsRatingCompleted(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					setOption("rating_complete", true);
					app.getSettings().setRatingCompleted(true);
					linkHelper.rateUsForSettings();
				}
			});
		}

	}

	/**
	 * Opens the survey with SURVEY_RESULT_CODE; onActivityResult marks the survey complete for any
	 * result code that comes back with it.
	 */
	private void bindSurvey() {

		if (sessionManager.isDktMember()) {
			questionnaire.setVisibility(View.GONE);
			surveySeparator.setVisibility(View.GONE);
		} else {
			questionnaire.setVisibility(View.VISIBLE);
			surveySeparator.setVisibility(View.VISIBLE);

			questionnaire.bindLink(app.getSettings().IsSurveyCompleted(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					linkHelper.openSurvey(SURVEY_RESULT_CODE, resourceManager.getLanguageSurveyForSettings(SettingsActivity.this, app.getLearnedLanguageCode()));
				}
			});
		}

	}

	/**
	 * Parses the stamp as yyyy-MM-dd HH:mm:ss in the device time zone and converts the elapsed
	 * milliseconds to whole days, truncating; for example 129,600,000 ms (36 hours) gives "1".
	 * Null input or a parse failure returns null, and a stamp in the future gives a negative
	 * count.
	 */
	private String calculatePassedDays(String registrationDate) {
		if (registrationDate != null) {
			try {
				SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = parser.parse(registrationDate);

				long diffInMilliseconds = Calendar.getInstance().getTime().getTime() - date.getTime();
				return String.valueOf(TimeUnit.DAYS.convert(diffInMilliseconds, TimeUnit.MILLISECONDS));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Clears the internal and external cache directories and sets the size to 0 without measuring
	 * again; if either deletion throws, the size and label are left as they were.
	 */
	private void deleteCache() {

		try {
			File dir = getCacheDir();
			FileUtils.deleteDir(dir);
			FileUtils.deleteDir(getExternalCacheDir());

			cacheSize = 0;
			animateCacheClear();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the measured size in cacheSize as a side effect, and callers read that field right
	 * after this returns.
	 */
	private String getCacheSize() {
		cacheSize = FileUtils.getCacheSize(this);
		return FileUtils.readableFileSize(cacheSize);
	}

	/**
	 * Reformats the parsed stamp as yyyy-MM and splits it on the dash, so a stamp whose month part
	 * is 03 yields {year, 3}, with a 1-based month. Null input or a parse failure returns null.
	 */
	private int[] getDatePartials(String registrationDate) {

		if (registrationDate != null) {
			try {
				int[] splittedDate = new int[2];

				SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
				Date date = parser.parse(registrationDate);
				String newRegistrationDate = formatter.format(date);
				String[] newRegistrationDateParts = newRegistrationDate.split("-");
				splittedDate[0] = Integer.parseInt(newRegistrationDateParts[0]);
				splittedDate[1] = Integer.parseInt(newRegistrationDateParts[1]);

				return splittedDate;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Picks the month-named string for month values 1 to 12 and inserts the year as text; any
	 * other month, or a year or month that is not positive, returns null.
	 */
	private String getFormattedRegistrationDate(int partialYear, int partialMonth) {

		if (partialYear > 0 && partialMonth > 0) {
			switch (partialMonth) {
				case 1:
					return getResources().getString(R.string.settings_footer_text_january, String.valueOf(partialYear));
				case 2:
					return getResources().getString(R.string.settings_footer_text_february, String.valueOf(partialYear));
				case 3:
					return getResources().getString(R.string.settings_footer_text_march, String.valueOf(partialYear));
				case 4:
					return getResources().getString(R.string.settings_footer_text_april, String.valueOf(partialYear));
				case 5:
					return getResources().getString(R.string.settings_footer_text_may, String.valueOf(partialYear));
				case 6:
					return getResources().getString(R.string.settings_footer_text_june, String.valueOf(partialYear));
				case 7:
					return getResources().getString(R.string.settings_footer_text_july, String.valueOf(partialYear));
				case 8:
					return getResources().getString(R.string.settings_footer_text_august, String.valueOf(partialYear));
				case 9:
					return getResources().getString(R.string.settings_footer_text_september, String.valueOf(partialYear));
				case 10:
					return getResources().getString(R.string.settings_footer_text_october, String.valueOf(partialYear));
				case 11:
					return getResources().getString(R.string.settings_footer_text_november, String.valueOf(partialYear));
				case 12:
					return getResources().getString(R.string.settings_footer_text_december, String.valueOf(partialYear));
				default:
					break;
			}
		}

		return null;
	}

	/**
	 * Null or empty input is rejected before the whole sequence is matched against
	 * Patterns.EMAIL_ADDRESS.
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Reads the text through getResourcesForString, so it comes from the application's base
	 * context when app is set.
	 */
	private void setEmailLabel() {

		if (emailAddress != null) {
			if (sessionManager.isDktMember()) {
				emailAddress.setText(getResourcesForString().getString(R.string.info_email_dkt));
			} else {
				emailAddress.setText(getResourcesForString().getString(R.string.mailAdress));
			}
		}
	}

	/**
	 * student may be null, as on the RESULT_FIRST_USER path. Requires
	 * app.getSignedInUser().getClassroomInfo() to be non-null. The classroom field is overwritten with the
	 * holder's current value.
	 */
	private void startClassRoomOnboarding(Student student) {
		classRoom = ClassRoomDataHolder.getClassroomToJoin();

		ClassRoomOnboardingActivity_.intent(this)
				.classRoom(classRoom)
				.student(student)
				.isNameChooserAndLoginNeeded(app.getSignedInUser().getClassroomInfo().isNeedToShowChangeNameScreen())
				.start();
	}

	// Bindings
	void bindFooterText(final boolean isAnimated) {
		// Acts only while the footer is GONE, so a footer already shown is never rewritten. It
		// needs a signed-in user with a parseable registration date and a Facebook or Google+ id;
		// otherwise the footer stays GONE.
		if (settingsFooter.getVisibility() == View.GONE) {
			int[] splittedDate = getDatePartials(app.getSignedInUser().getRegistrationDate());

			if (splittedDate != null && loggedInWithSocialProvider()) {
				settingsFooter.setText(getString(R.string.settings_footer_text, getFormattedRegistrationDate(splittedDate[0], splittedDate[1]), calculatePassedDays(app.getSignedInUser().getRegistrationDate())));

				if (isAnimated) {
					AnimationHelper.alphaFadeInWithBlowAnimation(settingsFooter, FOOTER_ANIM_DURATION);
				} else {
					settingsFooter.setVisibility(View.VISIBLE);
				}
			} else {
				settingsFooter.setVisibility(View.GONE);
			}
		}
	}

	@UiThread void bindSettings() {

		// The three plain toggles only track analytics and write the local setting; thrown
		// tracking errors are swallowed so the setting is stored anyway.
		lessonSounds.bindToggle(app.getSettings().getLessonSoundsEnabled(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(
							AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(LESSON_SOUNDS_SETTING)
					);
				} catch (Exception e) {
				}
				app.getSettings().setLessonSoundsEnabled(isChecked);
			}
		});
		playAudioInSlowMode.bindToggle(app.getSettings().isSlowSoundPlayEnabled(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(
							AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(SLOW_AUDIO_SETTING)
					);
				} catch (Exception e) {
				}
				app.getSettings().setSlowSoundPlayEnabled(isChecked);
			}
		});
		motivationInTest.bindToggle(app.getSettings().isTestMotivationEnabled(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(
							AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(MOTIVATION_SETTING)
					);
				} catch (Exception e) {
				}
				app.getSettings().setTestMotivationEnabled(isChecked);
			}
		});

		// Shown only when a user exists, has A/B info and that info enables optional adaptive
		// testing; otherwise the toggle and its divider are hidden.
		boolean optionalAdaptiveTestingAvailable = app.getSignedInUser()!=null && app.getSignedInUser().getAbInfo()!=null && app.getSignedInUser().getAbInfo().isOptionalAdaptiveTesting();
		if (optionalAdaptiveTestingAvailable) {
			optionalAdaptiveTesting.bindToggle(app.getSettings().isOptionalAdaptiveTestingEnabled(), new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(
								AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(OPTIONAL_ADAPTIVE_TESTING)
						);
					} catch (Exception e) {
					}
					app.getSettings().setOptionalAdaptiveTestingEnabled(isChecked);
					// Unlike the other toggles, this one also sends its state to the server as 1
					// or 0.
					setOption("optional_adaptive_testing_enabled", isChecked ? 1 : 0);
				}
			});
		} else {
			optionalAdaptiveTesting.setVisibility(View.GONE);
			optionalAdaptiveTestingDivider.setVisibility(View.GONE);
		}

		// Tracks the join event, then opens the join dialog for a result handled under
		// CLASSROOM_JOIN_RESULT_CODE.
		joinToClassroom.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(AnalyticsManager.CTAEvent.CLASSROOM_JOIN_CLASS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				showManualJoinToClassroomPopup();
			}
		});
		bindPromotionCode();
		bindSurvey();
		bindRateUs();
		bindFacebookShare();
		bindFacebookLike();
		bindAddEmailLink();

		chooseLanguage.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(AnalyticsManager.CTAEvent.CHANGE_LANGUAGE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LanguagesActivity_.intent(SettingsActivity.this).fromSettings(true).start();
				overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
			}
		});
		// The sub-label shows the translated names of the learned language and the user's own
		// language.
		chooseLanguage.setSubLabel(getResources().getString(R.string.settings_selected_languages,
		                                                    SelectableLanguageRes.findTranslatedTitleById(app.getSignedInUser().getLearnedLanguageCode(), this),
		                                                    SelectableLanguageRes.findTranslatedTitleById(app.getSignedInUser().getLanguageCode(), this)));
		chooseLanguage.setSettingsIcon(SelectableLanguageRes.findIconResById(app.getSignedInUser().getLearnedLanguageCode()));
		// The dimension is rounded to whole pixels before the icon size is set.
		chooseLanguage.setSettingIconSize(Math.round(getResources().getDimension(R.dimen._17sdp)));

		dailyRoutine.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AnalyticsManager_.getInstance_(SettingsActivity.this).trackEvent(
							AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(LEARNING_REMINDER_SETTING)
					);
				} catch (Exception e) {

				}

				DailyRoutineActivity_.intent(SettingsActivity.this).start();
				overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
			}
		});

		bindKnowledgeBase();

		blog.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SimpleWebViewActivity_.intent(SettingsActivity.this).title(getResources().getString(R.string.knowledge_base_blog)).url(getResources().getString(R.string.blogLink)).start();
				overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
			}
		});

		if (sessionManager.isDktMember()) {
			privacyPolicy.setVisibility(View.GONE);
			privacyPolicySeparator.setVisibility(View.GONE);
		} else {
			privacyPolicy.setVisibility(View.VISIBLE);
			privacyPolicySeparator.setVisibility(View.VISIBLE);

			privacyPolicy.bindLink(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The privacy and terms URLs come from I18nHelper_ rather than from string
					// resources like the other web rows.
					SimpleWebViewActivity_.intent(SettingsActivity.this).title(getResources().getString(R.string.privacy_policy_title)).url(I18nHelper_.getInstance_(SettingsActivity.this).getPPLink()).start();
					overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
				}
			});
		}

		if (sessionManager.isDktMember()) {
			termsAndConditions.setVisibility(View.GONE);
			termsAndConditionsSeparator.setVisibility(View.GONE);
		} else {
			termsAndConditions.setVisibility(View.VISIBLE);
			termsAndConditionsSeparator.setVisibility(View.VISIBLE);

			termsAndConditions.bindLink(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SimpleWebViewActivity_.intent(SettingsActivity.this).title(getResources().getString(R.string.terms_and_conditions_title)).url(I18nHelper_.getInstance_(SettingsActivity.this).getTocLink()).start();
					overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
				}
			});
		}

		versionHistory.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SimpleWebViewActivity_.intent(SettingsActivity.this).title(getResources().getString(com.application.xeropan.R.string.settings_version_history)).url(getResources().getString(R.string.versionHistoryLink)).start();
				overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
			}
		});
		deleteCache.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				simplePopupHelper.showWordInfoDialog(SettingsActivity.this,
				                                     getResources().getString(R.string.settings_delete_cache_popup_title),
				                                     getResources().getString(R.string.settings_delete_cache_popup_message),
				                                     getResources().getString(R.string.settings_popup_delete_button),
				                                     getResources().getString(R.string.settings_popup_cancel_button),
				                                     0,
				                                     new View.OnClickListener() {
					                                     @Override
					                                     public void onClick(View v) {

						                                     deleteCache();
					                                     }
				                                     },
				                                     null,
				                                     false);
			}
		});
		// Java evaluates arguments left to right, so getCacheSize() updates cacheSize before
		// cacheSize == 0 is read.
		deleteCache.showTextLabel(getCacheSize(), cacheSize == 0);
		// Logging out always asks for confirmation first, and only the confirm button calls
		// clearUserAndLogOut.
		logout.bindLink(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				simplePopupHelper.showWordInfoDialog(SettingsActivity.this,
				                                     getResources().getString(R.string.settings_logout_popup_title),
				                                     getResources().getString(R.string.settings_logout_popup_message),
				                                     getResources().getString(R.string.settings_logout_popup_button),
				                                     getResources().getString(R.string.settings_popup_cancel_button),
				                                     0,
				                                     new View.OnClickListener() {
					                                     @Override
					                                     public void onClick(View v) {

						                                     clearUserAndLogOut();
					                                     }
				                                     },
				                                     null,
				                                     false);
			}
		});

		bindDeleteProfile();
		bindFooterText(false);

		if (scrollableRoot.getVisibility() == View.GONE) {
			scrollableRoot.setVisibility(View.VISIBLE);

			// Runs only on the call that first reveals the scroll view.
			loginFragment.initLineCounterManager();

			AnimationHelper.alphaFadeInAnimation(scrollableRoot, 500);
		}
	}

	/**
	 * Posted to the UI thread so the background deleteProfile callback can call it. The Runnable
	 * given to logOutManager shows a loading state unless the activity is finishing, using
	 * showXLoading on devices with a notch and a 500 ms fade of loadingView on others.
	 */
	@UiThread
	protected void clearUserAndLogOut() {
		if (logOutManager != null) {
			logOutManager.clearUserAndLogOut(this, loginFragment, new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (UiUtils.hasNotch(SettingsActivity.this)) {
							showXLoading();
						} else {
							AnimationHelper.alphaFadeInAnimation(loadingView, 500);
						}
					}
				}
			});
		}
	}

	/**
	 * Runs in the background. When the user has a time-in-lessons limit, the lesson timer is
	 * disposed before the request. Only a response that is both valid and successful logs out; any
	 * other result, or a network failure, reaches handleError with a retry that runs this whole
	 * method again, timer step included.
	 */
	@Background
	protected void deleteProfile() {

		if (app.getSignedInUser() != null && app.getSignedInUser().hasTimeInLessonsLimit()) {
			LessonTimer_.getInstance_(SettingsActivity.this).dispose();
		}

		webServerService.deleteProfile(new Callback<DeleteProfileResponseDTO>() {
			@Override
			public void success(DeleteProfileResponseDTO deleteProfileResponseDTO, Response response) {
				if (deleteProfileResponseDTO.isValid() && deleteProfileResponseDTO.isSuccess()) {
					clearUserAndLogOut();
				} else {
					String errorMessage = "";
					if (deleteProfileResponseDTO.getErrorMessage() != null) {
						errorMessage = deleteProfileResponseDTO.getErrorMessage();
					}

					handleError(new DialogMessage(errorMessage,
					                              DialogMessage.DialogType.ERROR,
					                              new DialogErrorMessageAdapter() {
						                              @Override
						                              public void onRetry() {

							                              if (!isFinishing()) {
								                              deleteProfile();
							                              }
						                              }
					                              }));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				String errorMessage = "";
				if (error != null && error.getCause() != null) {
					errorMessage = error.getCause().toString();
				}

				handleError(new DialogMessage(errorMessage,
				                              DialogMessage.DialogType.ERROR,
				                              new DialogErrorMessageAdapter() {
					                              @Override
					                              public void onRetry() {

						                              if (!isFinishing()) {
							                              deleteProfile();
						                              }
					                              }
				                              }));
			}
		});
	}

	/**
	 * Waits 300 ms on the main looper, then broadcasts the join with the classroom from the
	 * holder. Onboarding starts only when the interest chooser has not been shown yet and the user
	 * is not an isDktMember user.
	 */
	@UiThread
	void doOnSuccessFullJoin(Student student) {
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {

				classRoom = ClassRoomDataHolder.getClassroomToJoin();

				ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classRoom, false, !app.getSettings().isClassroomInterestChooserShown(), false, false));

				if (!app.getSettings().isClassroomInterestChooserShown() && !sessionManager.isDktMember()) {
					startClassRoomOnboarding(student);
				}
			}
		}, 300);

	}

	/**
	 * Prefers the application's base context resources, falling back to this activity's when app
	 * is null.
	 */
	@Override
	public Resources getResourcesForString() {
		if (app != null) {
			return app.getBaseContext().getResources();
		}

		return super.getResources();
	}

	/**
	 * A valid profile replaces the stored user and copies its email into settings. An invalid one
	 * reaches handleError, whose retry resends lastRequestedEmail if one exists.
	 */
	@UiThread
	public void notifyEmailChange(final ProfileDTO profileDTO) {
		if (profileDTO.isValid()) {
			app.setUser(profileDTO.getUser());
			app.getSettings().setEmail(profileDTO.getUser().getEmail());
		} else {
			String errorMessage = "";
			if (profileDTO.getErrorMessage() != null) {
				errorMessage = profileDTO.getErrorMessage();
			}

			handleError(new DialogMessage(errorMessage,
			                              DialogMessage.DialogType.ERROR,
			                              new DialogErrorMessageAdapter() {
				                              @Override
				                              public void onRetry() {

					                              if (!isFinishing() && lastRequestedEmail != null) {
						                              updateEmail(lastRequestedEmail);
					                              }
				                              }
			                              }));
		}
	}

	/**
	 * Nothing happens unless the response is valid. The like, rating and beta tester options also
	 * refresh the profile, so the title bar coin count updates; the share option marks its row.
	 * Other option names, such as practice_reminder, fall through with no local change.
	 */
	@UiThread
	public void notifyOptionWasSet(String option, OptionsDTO optionsDTO) {
		if (optionsDTO.isValid()) {
			switch (option) {
				case "facebook_liked":
					refreshUser();
					app.getSettings().setUserLikedOnFacebook(true);
					break;
				case "rating_complete":
					refreshUser();
					app.getSettings().setRatingCompleted(true);
					break;
				case "join_beta_tester_complete":
					refreshUser();
					app.getSettings().setJoinBetaTesterCompleted(true);
					break;
				case "settings_facebook_share":
					app.getSettings().setFacebookShareCompleted(true);
					facebookShare.completeFacebookShare();
					break;
			}
		}
	}

	/**
	 * An invalid user is ignored; a valid one replaces the stored user and refreshes the title
	 * bar's coin display.
	 */
	@UiThread
	public void notifyRefreshUser(UserDTO user) {
		if (user.isValid()) {

			app.setUser(user);
			titleBar.updateCoin(true);
		}
	}

	/**
	 * Specific request codes are tested first, and only an unmatched code reaches callbackManager.
	 * A survey result counts as complete for any result code. The beta tester option is skipped
	 * for the "hu" locale. Facebook request codes and the two fixed codes go to loginFragment. For
	 * a classroom join, RESULT_OK joins with app.getStudent(), while result code 1, which equals
	 * RESULT_FIRST_USER, starts onboarding with no student.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SURVEY_RESULT_CODE) {
			app.getSettings().setSurveyCompleted(true);
		} else if (requestCode == BETA_TESTER_RESULT_CODE) {
			if (!isHungarianUser()) {
				setOption("join_beta_tester_complete", true);
			}
		} else if (FacebookSdk.isFacebookRequestCode(requestCode) || requestCode == 6451) {
			if (loginFragment != null) {
				loginFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == CLASSROOM_JOIN_RESULT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				doOnSuccessFullJoin(app.getStudent());
			} else if (resultCode == 1) {
				startClassRoomOnboarding(null);
			}
		} else if (requestCode == 5554) {
			if (loginFragment != null) {
				loginFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Empties the scroll view and destroys the login fragment; nulling the fragment makes later
	 * forwarded results skip it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (scrollableRoot != null) {
			scrollableRoot.removeAllViews();
		}

		if (loginFragment != null) {
			loginFragment.destroy();
			loginFragment = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only REQUEST_PUSH is handled here. A grant turns the practice reminder on; a denial or
		// an empty result shows a toast and leaves the setting unchanged.
		if (requestCode == REQUEST_PUSH) {

			// An interrupted request delivers an empty result array
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPushEnabled(true);
			} else {
				Toast.makeText(SettingsActivity.this, "Permission was not granted!", Toast.LENGTH_SHORT).show();
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		if (dailyRoutine != null) {
			// The badge compares the stored goal with Goal.SKIP.ordinal(), so reordering the Goal
			// constants would change which stored value shows the badge.
			boolean badgeVisivility = app.getSettings().getChosenGoal() == Goal.SKIP.ordinal() && NotificationManagerCompat.from(this).areNotificationsEnabled();
			dailyRoutine.bindBagde(badgeVisivility);
		}
		super.onResume();
	}

	@Subscribe
	public void onUserLoggedInEvent(UserLoggedInEvent userLoggedInEvent) {
		// Only logins in the CLASSROOM context refresh the fragment's buttons and the animated
		// footer.
		if (userLoggedInEvent.getLoginContext().equals(UserLoggedInEvent.LoginContext.CLASSROOM)) {
			loginFragment.initButtons();
			bindFooterText(true);
		}
	}


	/**
	 * The like is sent to the server before the page opens, so it is recorded even if the user
	 * never likes the page.
	 */
	public void openFacebookForLike() {
		setOption("facebook_liked", true);
		linkHelper.openFacebookForLike(FACEBOOK_LIKE_RESULT_CODE);
	}

	/**
	 * Fades the label out over 300 ms, swaps in the current size (0 after deleteCache), then fades
	 * it back in over 300 ms.
	 */
	private void animateCacheClear() {
		AnimationHelper.alphaFadeOutWithBlowAnimation(deleteCache.getTextLabel(), 300, new Runnable() {
			@Override
			public void run() {
				deleteCache.showTextLabel(FileUtils.readableFileSize(cacheSize), cacheSize == 0);
				AnimationHelper.alphaFadeInWithBlowAnimation(deleteCache.getTextLabel(), 300);
			}
		});
	}

	/**
	 * Fetches the profile with the simple-user scopes. An invalid profile is dropped without
	 * notice, while a network failure offers a retry of this method.
	 */
	@Background
	public void refreshUser() {
		webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
			@Override
			public void success(ProfileDTO profileDTO, Response response) {
				if (profileDTO.isValid()) {
					notifyRefreshUser(profileDTO.getUser());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				String errorMessage = "";
				if (error != null && error.getCause() != null) {
					errorMessage = error.getCause().toString();
				}

				handleError(new DialogMessage(errorMessage,
				                              DialogMessage.DialogType.ERROR,
				                              new DialogErrorMessageAdapter() {
					                              @Override
					                              public void onRetry() {

						                              if (!isFinishing()) {
							                              refreshUser();
						                              }
					                              }
				                              }));
			}
		});
	}

	/**
	 * Wraps one name and value pair under the key "option"; for example
	 * setOption("rating_complete", true) sends {"option": {"rating_complete": "true"}}. The retry
	 * resends the same pair.
	 */
	@Background
	public void setOption(final String option, final boolean value) {

		HashMap<String, String> optionPairs = new HashMap<>();
		optionPairs.put(option, String.valueOf(value));
		HashMap<String, HashMap<String, String>> userOptions = new HashMap<>();
		userOptions.put("option", optionPairs);

		webServerService.setOption(userOptions, new Callback<OptionsDTO>() {
			@Override
			public void success(OptionsDTO optionsDTO, Response response) {
				notifyOptionWasSet(option, optionsDTO);
			}

			@Override
			public void failure(RetrofitError error) {
				String errorMessage = "";
				if (error != null && error.getCause() != null) {
					errorMessage = error.getCause().toString();
				}

				handleError(new DialogMessage(errorMessage,
				                              DialogMessage.DialogType.ERROR,
				                              new DialogErrorMessageAdapter() {
					                              @Override
					                              public void onRetry() {

						                              if (!isFinishing()) {
							                              setOption(option, value);
						                              }
					                              }
				                              }));
			}
		});
	}

	/**
	 * The local setting changes first, so a failed request leaves it on locally while handleError
	 * offers a retry.
	 */
	public void setPushEnabled(boolean on) {
		app.getSettings().setPracticeReminderEnabled(on);
		setOption("practice_reminder", on);

	}

	@Subscribe
	public void showCantJoinClassExplanation(ShowClassNotFoundExplanationPopupEvent event) {
		// Ignored when the event is null or the started flag is false, so the popup appears only
		// while this screen is active.
		if (event == null || !started) {
			return;
		}
		String title = sessionManager.isDktMember() ? getResources().getString(R.string.classroom_join_popup_error_explanation_title_for_dkt_user)
				: getResources().getString(R.string.classroom_join_popup_error_explanation_title_for_b2c_user);
		String message = sessionManager.isDktMember() ? getResources().getString(R.string.classroom_join_popup_error_explanation_message_for_dkt_user)
				: getResources().getString(R.string.classroom_join_popup_error_explanation_message_for_b2c_user);
		UXDialogManager dialogManager = new UXDialogManager.Builder().setTitle(title)
				.setMessage(message)
				.setNextButtonText(getResources().getString(R.string.ok))
				.setNextButtonListener(list -> {
					if (simplePopupHelper != null) {
						simplePopupHelper.closeDialogs();
					}
				})
				.build();

		simplePopupHelper.showUXDialog(this, dialogManager, true);
	}

	@UiThread
	public void showManualJoinToClassroomPopup() {
		// The dialog's result returns to onActivityResult under CLASSROOM_JOIN_RESULT_CODE.
		ClassroomJoinDialogActivity_.intent(this).startForResult(CLASSROOM_JOIN_RESULT_CODE);
	}

	/**
	 * Like setPushEnabled, this stores the value locally before sending
	 * follower_notifications_enabled to the server.
	 */
	public void toggleFollowNotificationEnabled(boolean on) {
		app.getSettings().setFollowerNotificationEnabled(on);
		setOption("follower_notifications_enabled", on);
	}

	@Background
	public void updateEmail(final String email) {
		// Stored before the request so that notifyEmailChange's retry can resend this address.
		lastRequestedEmail = email;
		webServerService.updateEmail(email, new Callback<ProfileDTO>() {
			@Override
			public void success(ProfileDTO profileDTO, Response response) {
				notifyEmailChange(profileDTO);
			}

			@Override
			public void failure(RetrofitError error) {
				String errorMessage = "";
				if (error != null && error.getCause() != null) {
					errorMessage = error.getCause().toString();
				}

				handleError(new DialogMessage(errorMessage,
				                              DialogMessage.DialogType.ERROR,
				                              new DialogErrorMessageAdapter() {
					                              @Override
					                              public void onRetry() {

						                              if (!isFinishing()) {
							                              updateEmail(email);
						                              }
					                              }
				                              }));
			}
		});
	}

	/**
	 * Starts the coupon redemption and returns the deferred object at once. A null response body
	 * or a network failure rejects deferredObject.
	 */
	protected Promise<UserDTO, String, Object> verifyPromotionCode(final String promotionCode) {
		final org.jdeferred.Deferred<UserDTO, String, Object> deferredObject = new org.jdeferred.impl.DeferredObject<UserDTO, String, Object>();

		webServerService.redeemCoupon(promotionCode, new Callback<RedeemCouponRestResponse>() {
			@Override
			public void success(RedeemCouponRestResponse rc, Response rsp) {

				// A valid response resolves with its user, which may be null, and an invalid one
				// rejects with the server's error message.
				if (rc != null) {
					if (rc.isValid()) {
						deferredObject.resolve(rc.getUser());
					} else {
						deferredObject.reject(rc.getErrorMessage());
					}
				} else {
					String error = getResources().getString(R.string.redeem_coupon_rest_response_is_null);

					deferredObject.reject(error);
				}
			}

			@Override
			public void failure(RetrofitError re) {
				String error = "";
				if (re != null && re.getCause() != null) {
					error = re.getCause().toString();
				}

				deferredObject.reject(error);
			}
		});

		deferredObject.promise();

		// The Deferred is itself a Promise, so callers attach done and fail to this object
		// directly.
		return deferredObject;
	}
}
