package com.application.xeropan.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.ChatBotActivity;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.AlreadyClassMemberEvent;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ClassroomServiceTimeoutEvent;
import com.application.xeropan.classroom.model.InvalidInvitationTokenEvent;
import com.application.xeropan.classroom.model.OpenClassroomConversationEvent;
import com.application.xeropan.classroom.model.StudentLimitExceededEvent;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.event.BugReportEvent;
import com.application.xeropan.core.event.ClosePurchaseCancelPopup;
import com.application.xeropan.core.event.PushNotificationReceived;
import com.application.xeropan.core.event.RestartApplicationEvent;
import com.application.xeropan.core.event.SendEmailEvent;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.dkt.view.DktRedirectView;
import com.application.xeropan.dkt.view.DktRedirectView_;
import com.application.xeropan.fragments.SlideUpShopFragment_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.interfaces.StatusBarColorCallback;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.push.PushNotification;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ErrorCommand;
import com.application.xeropan.utils.ErrorDialogHelper;
import com.application.xeropan.utils.ExceptionHandler;
import com.application.xeropan.utils.FileUtils;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.PulseLoadingView_;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity
public class XActivity extends AppCompatActivity implements ShopProvider {

    /**
     * These request codes share onActivityResult and onRequestPermissionsResult with subclasses.
     * Any new code must not reuse them.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 747;
    public static final int GALLERY_REQUEST_CODE = 745;
    public static final int PERMISSIONS_REQUEST_READ_STORAGE = 746;
    public static final int PERMISSION_REQUEST_CAMERA = 748;
    private static final int PERMISSION_REQUEST_READ_STORAGE_ERROR_POPUP = 2145;

    private enum StorageRequestedFor {CAMERA, GALLERY}
    private StorageRequestedFor storageRequestedFor;

    @App
    public XeropanApplication app;

    @Bean
    protected SessionManager sessionManager;

    @Bean
    public WebServerService webServerService;

    @Bean
    public XAudioManager audioManager;

    @Extra
    public int notificationIdFromPush;

    @Bean
    public NotificationHelper notificationHelper;

    @Bean
    public ClassRoomWebServerService classRoomWebServerService;

    @Bean
    public ClassRoomChatWebServerService classRoomChatService;

    @Bean
    public ErrorDialogHelper errorDialogHelper;

    @Bean
    public UserActionManager userActionManager;

    protected boolean started;
    private boolean isFirstInitDone = false;

    private long startTime = 0L;
    protected boolean backPressEnabled = true;
    protected boolean classroomOpened = false;
    protected boolean navigateToClassroomEnabled = true;
    protected boolean hasOffboardingPopup = false;

    protected NotificationDTO pendingNavigateToClassroomNotification = null;

    private View shopContainer;

    protected UxShopFragment shopFragment;
    protected boolean shopScreenActive;
    protected com.facebook.CallbackManager callbackManager;

    private BroadcastReceiver mMessageReceiver;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    protected SimplePopupHelper simplePopupHelper;

    // loading
    protected PulseLoadingView loadingView;

    protected LessonTimer lessonTimer;

    @InstanceState
    protected boolean cameraLaunched;

    @InstanceState
    protected String currentPhotoPath;

    protected DktRedirectView dktRedirectView;

    protected StatusBarColorCallback statusBarColorCallback;

    @Extra("chat_push_id_key")
    public int chatPushId;

    @Extra("notification_id_key")
    public int pushNotificationId;

    @Extra
    public int notchHeight;

    protected ProPopUpFactory.Type requiredPopUpType;

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique part to the prefix, so two captures in the same second get
        // different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void finishWithOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    protected void closeShopScreen() {
        // Back presses are ignored while the shop hides. shopClosed, run from the hide callback,
        // turns them back on.
        backPressEnabled = false;
        getShop().hideShopScreen(shopContainer, new SimpleSuccessCallback() {
            @Override
            public void success() {
                shopClosed();
                if (statusBarColorCallback != null)
                    statusBarColorCallback.changeColor(R.color.ux_tab_bar_background);
            }
        });
    }

    public void initShopFragmentForProPopup(View shopContainer) {
        initShopFragment(shopContainer, ProvideFor.PRO_POPUP);
    }

    public void initShopFragmentForSalesPopup(View shopContainer) {
        initShopFragment(shopContainer, ProvideFor.FULL_SCREEN_SALES_POPUP);
    }

    public void initShopFragment(View shopContainer, ProvideFor provideFor) {
        // Only one shop fragment exists at a time. forceClearShop must null it before a new one
        // can be built, and a null container is ignored.
        if (shopFragment == null && shopContainer != null) {
            this.shopContainer = shopContainer;
            shopFragment = SlideUpShopFragment_.builder().build();
            shopFragment.setShopProvider(this, provideFor);
            shopFragment.setDismissCallback(() -> {
                if (XActivity.this instanceof ContentActivity)
                    setStatusBarColor(R.color.white);

                if (shopIsOnScreen())
                    closeShopScreen();
            });
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(shopContainer.getId(), shopFragment);
            fragmentTransaction.commit();
            if (this instanceof ContentActivity)
                setStatusBarColor(R.color.shop_bg_start_color);
        }
    }

    public void initAndShowProPopup(ProPopUpFactory.Type popUpType, View shopContainer) {
        initAndShowProPopup(popUpType, shopContainer, null);
    }

    /** Shows the pro popup of the lesson's type in shopContainer; none when no type matches. */
    public void showProPopupOfLesson(LessonDTO lesson, View shopContainer) {
        ProPopUpFactory.Type type = ProPopUpFactory.getProPopupTypeByLessonType(lesson);
        if (type != null) {
            initAndShowProPopup(type, shopContainer);
        }
    }

    /**
     * Starts the lesson. A locked lesson, or one of a free user whose lesson time is up, opens the
     * pro popup of its type in shopContainer instead.
     */
    protected void startLessonOrShowProPopup(LessonManager lessonManager, final LessonDTO lesson, int requestCode, View shopContainer) {
        lessonManager.startLesson(this, lesson, requestCode, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                showProPopupOfLesson(lesson, shopContainer);
            }

            @Override
            public void onLessonStarted() {
            }
        });
    }

    public void initAndShowFullScreenSalesPopup(View shopContainer) {
        if (getShop() != null) {
            getShop().handleFullScreenSalesPopupWithoutUserRefresh();
        } else {
            initShopFragmentForSalesPopup(shopContainer);
        }
    }

    public void initAndShowProPopup(ProPopUpFactory.Type popUpType, View shopContainer, String productId) {
        if (getShop() != null) {
            getShop().showProPopup(this, popUpType, productId);
        } else {
            // The popup type waits here until the new fragment reports readiness.
            // shopReadyAndConnected shows it and clears the field.
            requiredPopUpType = popUpType;
            initShopFragmentForProPopup(shopContainer);
        }
    }

    public void clearNotificationIdFromPush() {
        // reset after pending push done
        notificationIdFromPush = 0;
    }

    public void addNotifications(List<Promise> succs) {
        Promise[] ss = new Promise[succs.size()];
        succs.toArray(ss);
        org.jdeferred.DeferredManager promiseOfAllPromise = new org.jdeferred.impl.DefaultDeferredManager();

        // An empty list returns before anything is combined, so onDone never runs without results.
        if (ss.length == 0)
            return;

        promiseOfAllPromise.when(ss).then(new org.jdeferred.DoneCallback<org.jdeferred.multiple.MultipleResults>() {
            @Override
            public void onDone(org.jdeferred.multiple.MultipleResults result) {
                for (int i = 0; i < result.size(); i++) {
                    Object res = result.get(i).getResult();
                    // forward only the successfully downloaded notification that was opened from the push
                    if (res instanceof NotificationDTO
                            && (((NotificationDTO) res).getErrors() == null || ((NotificationDTO) res).getErrors().size() == 0)
                            && ((NotificationDTO) res).getId() == pushNotificationId) {
                        Intent intent = new Intent("pushEvent");
                        intent.putExtra("push", (NotificationDTO) res);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    }
                }
            }
        });
    }

    @UiThread
    public void checkNotifications() {
        // when push show, process notification events
        if (app.getSignedInUser() != null && app.getSettings().getChatPushes() != null && app.getSettings().getChatPushes().size() != 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            List<PushNotification> chatPushNotifications = app.getSettings().getChatPushes();
            for (int i = 0; i < chatPushNotifications.size(); ++i) {
                if (chatPushNotifications.get(i) != null && chatPushNotifications.get(i).getGeneratedId() == chatPushId) {
                    Intent intent = new Intent("pushEvent");
                    intent.putExtra("push", chatPushNotifications.get(i));
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }
            }

            app.getSettings().storeChatPush(null);
        }

        // when push show, process notification events
        if (app.getSignedInUser() != null && app.getSettings().getPushNotifications() != null && app.getSettings().getPushNotifications().size() != 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            ArrayList<Integer> pushNotificationIds = app.getSettings().getPushNotifications();
            fetchPushMessages(pushNotificationIds);

            app.getSettings().storePushNotifications(null);
        }
    }

    @Background
    public void fetchPushMessages(ArrayList<Integer> pushNotificationIds) {
        List<Promise> successList = new ArrayList<>();
        // Ids of 0 or less are skipped. A null id throws on unboxing and is dropped by the catch,
        // as is any per-id failure, so the other ids still download.
        for (Integer id : pushNotificationIds) {
            try {
                if (id > 0) {
                    Promise promise = downloadNotification(id);
                    successList.add(promise);
                }
            } catch (Exception ex) {

            }
        }

        addNotifications(successList);
    }

    private Promise downloadNotification(int id) {
        final Deferred deffered = new org.jdeferred.impl.DeferredObject();

        Callback<NotificationDTO> callback = notificationCallback(deffered);
        WebServerService_.getInstance_(this).getNotification(id, callback);

        deffered.promise();

        return deffered;
    }

    private Callback<NotificationDTO> notificationCallback(final Deferred deffered) {
        // Failures resolve with null, like successes, so one failed download cannot keep the
        // combined wait in addNotifications from finishing.
        return new Callback<NotificationDTO>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                deffered.resolve((Object) null);
            }

            @Override
            public void success(NotificationDTO genericDTO, Response response) {

                deffered.resolve(genericDTO);
            }
        };
    }

    protected void navigateToClassroomPage(NotificationDTO notification) {
        // While navigation is disabled, only the latest notification is kept. A newer one
        // overwrites the pending one.
        if (navigateToClassroomEnabled)
            navigateToClassroom(notification, notification.getClassroomTeacherImageUrl() != null ? 2 : 0);
        else
            pendingNavigateToClassroomNotification = notification;
    }

    private void navigateToClassroom(NotificationDTO notification, int openMode) {
        // check if class rooms is empty or if we have an id
        if (ClassRoomDataHolder.getClassRooms() == null || ClassRoomDataHolder.getClassRooms().isEmpty() || notification.getClassRoomId() == null || ClassRoomDataHolder.getClassRoomById(notification.getClassRoomId()) == null)
            return;

        // Setting this flag blocks further classroom navigation from pushes until onStop clears
        // it.
        classroomOpened = true;
        ClassRoomPagerActivity_.intent(this).classRoom(ClassRoomDataHolder.getClassRoomById(notification.getClassRoomId())).startingPage(openMode).openedFromIsland(true).start();
    }

    /**
     * How many times endTutorial sends the pair again after a failure before it reports the
     * failure to its callback.
     */
    private static final int END_TUTORIAL_RETRIES = 3;
    private int endTutorialRetryCount;

    @Background
    public void endTutorial(Callback<ProfileDTO> notifyCallback) {

        org.jdeferred.DeferredManager promiseOfAllPromise = new org.jdeferred.impl.DefaultDeferredManager();
        // Both requests run together. Unless result 0 is a ProfileDTO and result 1 is an
        // OptionsDTO, both are sent again, up to END_TUTORIAL_RETRIES times; then the callback gets
        // a failure. Failures arrive as null, so a failure on either side resends the pair.
        promiseOfAllPromise.when(updateProfileOnServerTutorialComplete(), setTutorialFlowEndOption()).then(new org.jdeferred.DoneCallback<org.jdeferred.multiple.MultipleResults>() {


            @Override
            public void onDone(org.jdeferred.multiple.MultipleResults result) {
                // Result order follows argument order: index 0 is the profile update and index 1
                // is the option.
                if (result.get(0).getResult() instanceof ProfileDTO && result.get(1).getResult() instanceof OptionsDTO) {
                    endTutorialRetryCount = 0;
                    if (notifyCallback != null) {
                        notifyCallback.success((ProfileDTO) result.get(0).getResult(), null);
                    }
                } else if (endTutorialRetryCount++ < END_TUTORIAL_RETRIES) {
                    endTutorial(notifyCallback);
                } else {
                    endTutorialRetryCount = 0;
                    if (notifyCallback != null) {
                        notifyCallback.failure(null);
                    }
                }

            }
        });

    }

    public Promise setTutorialFlowEndOption() {
        final Deferred deffered = new org.jdeferred.impl.DeferredObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tutorial_flow_end", String.valueOf(true));

        HashMap<String, HashMap<String, String>> params = new HashMap<String, HashMap<String, String>>();
        params.put("option", map);

        // Failure passes null to the deferred instead of an error. Whoever waits on it must check
        // the result's type.
        Callback<OptionsDTO> callback = new Callback<OptionsDTO>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                deffered.resolve((Object) null);
            }

            @Override
            public void success(OptionsDTO genericDTO, Response response) {

                deffered.resolve(genericDTO);
            }
        };

        webServerService.setOption(params, callback);

        deffered.promise();

        return deffered;
    }

    public Promise updateProfileOnServerTutorialComplete() {
        final Deferred deffered = new org.jdeferred.impl.DeferredObject();

        Callback<ProfileDTO> callback = new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                deffered.resolve((Object) null);
            }

            @Override
            public void success(ProfileDTO genericDTO, Response response) {

                deffered.resolve(genericDTO);
            }
        };
        webServerService.updateTutorialComplete(callback);


        deffered.promise();

        return deffered;
    }

    protected void shopClosed() {
        shopScreenActive = false;
        backPressEnabled = true;
    }

    @Override
    public void shopReadyAndConnected(ProvideFor provideFor) {
        switch (provideFor) {
            case TIMER:
            case ADVERTISEMENT:
                showShop();
                break;
            case PRO_POPUP:
                getShop().showProPopup(this, requiredPopUpType);
                requiredPopUpType = null;
                break;
            case FULL_SCREEN_SALES_POPUP:
                getShop().handleFullScreenSalesPopupWithoutUserRefresh();
                break;
            default:
                break;
        }
    }

    protected boolean shopIsOnScreen() {
        return getShop() != null && shopScreenActive;
    }

    protected boolean hasTimeInLessonsLimit() {
        return app.getSignedInUser() != null ? app.getSignedInUser().hasTimeInLessonsLimit() : false;
    }

    @Override
    public void onBackPressed() {
        if (!backPressEnabled)
            return;

        if (shopIsOnScreen()) {
            closeShopScreen();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void showShop() {
        // This guard stops a second show while the shop is already active, and covers the case
        // where no fragment exists yet.
        if (getShop() == null || shopScreenActive)
            return;

        shopScreenActive = true;

        getShop().showShopScreen(shopContainer);

        if (statusBarColorCallback != null)
            statusBarColorCallback.changeColor(R.color.shop_bg_start_color);

    }

    public String getEmailForSupport() {
        if (sessionManager.isDktMember()) {
            return getResources().getString(R.string.info_email_dkt);
        }

        return getResources().getString(R.string.Info_Email);
    }

    public String getAppVersion() {
        Date buildDate = new Date(1662621541393L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm:ss", Locale.US);
        String formattedDate = format.format(buildDate);

        return getResources().getString(R.string.build, "4.0.78") + " (" + formattedDate + ")\n";
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        return Build.VERSION.SDK_INT + " (" + release + ")";
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The match is case-sensitive. Manufacturer "X" and model "X 10" give "X 10", while model
        // "Y1" gives "X Y1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public String getProStatus() {
        if (sessionManager.isDktMember()) {
            return Html.fromHtml(getResources().getString(R.string.Lesson_ReportBug_Error_Pro_Status)).toString();
        }

        // Non-DKT members get an empty status line in the report body.
        return "";
    }

    public String getUserIdForReport() {
        // This returns the invitation code, or "0" when no user is loaded.
        return String.valueOf(app.getSignedInUser() != null ? app.getSignedInUser().getInvitationCode() : 0);
    }

    public void handleError(final DialogMessage dialogMessage) {
        // While an error dialog is open or the app is restarting, the callbacks are queued instead
        // of stacking a second dialog. execute maps to onRetry, undo to onCancel and reportBug to
        // onErrorReport.
        if (errorDialogHelper.isShowing() || app.isRestarting()) {
            ErrorCommand errorCommand = new ErrorCommand() {
                @Override
                public void execute() {
                    if (dialogMessage != null && dialogMessage.getCallback() != null) {
                        dialogMessage.getCallback().onRetry();
                    }
                }

                @Override
                public void undo() {
                    if (dialogMessage != null && dialogMessage.getCallback() != null) {
                        dialogMessage.getCallback().onCancel();
                    }
                }

                @Override
                public void reportBug() {
                    if (dialogMessage != null && dialogMessage.getCallback() != null) {
                        dialogMessage.getCallback().onErrorReport();
                    }
                }
            };
            errorDialogHelper.addPendingErrorCommand(errorCommand);
        } else {
            showErrorDialog(dialogMessage);
        }
    }

    private void showErrorDialog(final DialogMessage dialogMessage) {
        if (errorDialogHelper != null)
            errorDialogHelper.showUxErrorDialog(this, dialogMessage, new NotificationHelper.ErrorDialogCallback() {

                @Override
                public void onRetry() {
                    if (dialogMessage != null && dialogMessage.getCallback() != null) {
                        dialogMessage.getCallback().onRetry();
                    }
                }

                @Override
                public void onErrorReport() {
                    if (dialogMessage != null && dialogMessage.getCallback() != null) {
                        dialogMessage.getCallback().onErrorReport();
                    }
                }

                @Override
                public void onCancel() {
                    if (dialogMessage != null && dialogMessage.getCallback() != null) {
                        dialogMessage.getCallback().onCancel();

                    }
                }
            });
    }

    @SuppressLint("IntentReset")
    public void pickFromGallery() {
        // The pending action is recorded before the permission check so onRequestPermissionsResult
        // can resume it. It is cleared once permission is held, so a later grant does not replay
        // it.
        storageRequestedFor = StorageRequestedFor.GALLERY;
        if (!isStoragePermissionGrantedForGallery())
            return;

        storageRequestedFor = null;

        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.setType("image/*");
        pickImageIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/jpg"});

        pickImageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(pickImageIntent, GALLERY_REQUEST_CODE);
    }

    public void takePicture() {
        // Storage is checked first, then the camera. Each grant re-enters this method, so the
        // intent is built only after both permissions are held.
        storageRequestedFor = StorageRequestedFor.CAMERA;
        if (!isStoragePermissionGrantedForGallery() || !isStoragePermissionGrantedForCamera())
            return;

        storageRequestedFor = null;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                String errorMessage = ex.getCause() != null ? ex.getCause().toString() : "";
                handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing())
                            takePicture();
                    }
                }));
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // This authority string must match a provider declared for the app.
                // getCurrentPhotoUri uses the same string, so the URIs agree.
                Uri photoURI = FileProvider.getUriForFile(this, "com.application.xeropan.fileprovider", photoFile);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

                    // This is saved in instance state and cleared in onActivityResult for
                    // REQUEST_IMAGE_CAPTURE, so it is true only while the camera app is in front.
                    cameraLaunched = true;
                }

            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register event bus
        ServiceBus.register(this);
        simplePopupHelper = new SimplePopupHelper();

        // Prepares the facebook instance
        callbackManager = com.facebook.CallbackManager.Factory.create();

        // This receiver is registered with the "pushEvent" filter in onResume and removed in
        // onPause. Only a resumed activity reacts to push broadcasts.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Chat pushes are acted on only by SplashActivity and GameActivity. Other
                // activities ignore them.
                if (intent.getExtras().getSerializable("push") != null && intent.getExtras().getSerializable("push") instanceof PushNotification) {
                    if (XActivity.this instanceof SplashActivity) {
                        ((SplashActivity) XActivity.this).setClassroomIdToOpen(((PushNotification) intent.getExtras().getSerializable("push")).classroomId);
                        ServiceBus.triggerEvent(new OpenClassroomConversationEvent(((PushNotification) intent.getExtras().getSerializable("push")).classroomId));
                    } else if (XActivity.this instanceof GameActivity) {
                        ((GameActivity) XActivity.this).setClassRoomIdToOpen(((PushNotification) intent.getExtras().getSerializable("push")).classroomId);
                        ServiceBus.triggerEvent(new OpenClassroomConversationEvent(((PushNotification) intent.getExtras().getSerializable("push")).classroomId));
                    }
                }

                if (intent.getSerializableExtra("push") instanceof NotificationDTO) {
                    Log.d("LOCAL_BRAODCAST", "catched!");
                    NotificationDTO notification = (NotificationDTO) intent.getSerializableExtra("push");
                    if (notification != null && notification.getType() != null) {
                        if (notification.getType().equals(NotificationType.NEW_LESSON)
                                || notification.getType().equals(NotificationType.CHURN_PUSH)) {
                            if (XActivity.this instanceof GameActivity) {
                                ((GameActivity) XActivity.this).getBottomBar().libraryClick();
                            }
                        } else if (notification.getType().equals(NotificationType.SALES_PUSH)) {
                            if (XActivity.this instanceof GameActivity) {
                                ((GameActivity) XActivity.this).getBottomBar().shopClick();
                            }
                        } else if (notification.getType().equals(NotificationType.CLASSROOM_NOTIFICATION)) {
                            // A classroom is opened only by a started activity that has not
                            // already opened one. classroomOpened is reset in onStop.
                            if (started && !classroomOpened) {
                                navigateToClassroomPage(notification);
                            }
                        } else if (notification.getType().hasNotificationInApp()) {
                            showNotification(notification);
                        }
                    }
                }
            }
        };

        // for bug reports (dumps)
        exceptionHandler = new ExceptionHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        // for bug reports (dumps)
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        audioManager.clearPlayerList();
        // force garbage collection
        System.gc();
        ServiceBus.unregister(this);
        if (errorDialogHelper != null) {
            errorDialogHelper.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        XeropanApplication.activityPaused();
        // This becomes true at the first pause and is never reset, so it marks an activity that
        // has been paused at least once.
        isFirstInitDone = true;
        audioManager.stopAll();
        notificationHelper.stopNotifications();
        Log.d("LOCAL_BRAODCAST", "UNregister");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        timeMeasureEnd();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XeropanApplication.activityResumed();
        ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), null, getResources().getColor(R.color.xeropanLogoBlue));
        setTaskDescription(taskDesc);

        timeMeasureStart();

        Log.d("LOCAL_BRAODCAST", "register");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("pushEvent"));

        showPushes();
    }

    private void timeMeasureStart() {
        startTime = System.currentTimeMillis();
    }

    protected void timeMeasureEnd() {
        // Integer seconds, truncated. For example, resumed at 10,000 ms and paused at 75,500 ms
        // gives 65.
        long diff = (System.currentTimeMillis() - startTime) / 1000;
        ((XeropanApplication) getApplication()).saveTimeInApp(diff);
    }

    @UiThread
    public void showNotification(NotificationDTO notifications) {
        if (notifications != null && notifications.getType() != null) {
            // CEO messages bypass the notification queue and are shown only by a GameActivity
            // whose island fragment exists. Everything else goes to the front of the queue.
            if (!notifications.getType().equals(NotificationType.CEO_MESSAGE)) {
                notifications.setIsPush(true);
                notificationHelper.addMessageToFistPlace(notifications);
                notificationHelper.showMessage(XActivity.this, true);
            } else {
                if (XActivity.this instanceof GameActivity && ((GameActivity) XActivity.this).getIslandFragment() != null)
                    ((GameActivity) XActivity.this).getIslandFragment().showRefreshedCeoMessage(notifications);
            }
        }
    }

    @UiThread
    public void showPushes() {
        // GameActivity passes false to showMessage. All other activities pass true.
        if (XActivity.this instanceof GameActivity) {
            notificationHelper.showMessage(XActivity.this, false);
        } else {
            notificationHelper.showMessage(XActivity.this, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        // These flags are reset here so a restarted activity accepts classroom navigation again.
        classroomOpened = false;
    }

    /**
     * color is a resource id, not a color value.
     */
    public void setStatusBarColor(int color) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }

    @AfterViews
    public void setupBase() {
        Log.d("SETUP_BASE", "called");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // SplashActivity skips the stored-push check here.
        if (!(this instanceof SplashActivity)) {
            checkNotifications();
        }

    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The locale must be applied here, before the activity's resources exist, to affect them.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(updateBaseContextLocale(baseContext)));
    }

    protected Context updateBaseContextLocale(Context baseContext) {
        Settings settings = new Settings(baseContext);
        String savedLanguage = settings.getLanguage();
        // With no saved language, the system locale is left in place.
        if (savedLanguage == null) {
            return baseContext;
        }

        Locale locale = new Locale(savedLanguage);
        // This changes the default locale for the whole process, not just this activity.
        Locale.setDefault(locale);

        // From N on, a new configured context is returned. Older versions mutate the existing
        // resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(baseContext, locale);
        }

        return updateResourcesLocaleLegacy(baseContext, locale);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // A null view is ignored.
        if (v == null)
            return;

        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public Uri getCurrentPhotoUri() {
        return currentPhotoPath != null ? FileProvider.getUriForFile(this, "com.application.xeropan.fileprovider", new File(currentPhotoPath)) : null;
    }

    @UiThread
    public void showFullScreenLoading(int fadeAnimDuration, float transparentBgInterval) {
        Log.d("X_LOADING", "show " + toString());
        // An existing view is reused and only its alpha and fade duration are updated. No second
        // view is built.
        if (loadingView == null) {
            loadingView = PulseLoadingView_.build(this, fadeAnimDuration, transparentBgInterval);
        } else {
            loadingView.setAlpha(transparentBgInterval);
            loadingView.setFadeInAnimDuration(fadeAnimDuration);
        }
    }

    @UiThread
    public void hideFullScreenLoading() {
        hideFullScreenLoading(null, false);
    }

    @UiThread
    public void showFullScreenLoading() {
        showFullScreenLoading(200, 0.5F);
    }

    public void showXLoading(int fadeAnimDuration) {
        showXLoading(fadeAnimDuration, 1.0F);
    }

    public PulseLoadingView getLoadingView() {
        return loadingView;
    }

    public void showXLoading() {
        showXLoading(200);
    }

    public void showXLoading(int fadeAnimDuration, float transparentBgInterval) {
        showFullScreenLoading(fadeAnimDuration, transparentBgInterval);
    }

    @UiThread
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, boolean isShowOtherLoadingAfter) {
        Log.d("X_LOADING", "hide " + toString());
        if (loadingView != null) {
            loadingView.hide(callback, isShowOtherLoadingAfter);

            // The reference is dropped so the next show builds a fresh view. With no view present,
            // the callback runs at once, so callers are always answered.
            loadingView = null;
        } else if (callback != null) {
            callback.onDone();
        }
    }

    public void hideXLoading(final PulseLoadingView.DoneCallback callback) {
        hideXLoading(callback, true);
    }

    public void showExitLayer() {
        // When a loading view already exists, only its pulse animation is stopped.
        if (loadingView == null)
            loadingView = PulseLoadingView_.build(this, false);
        else
            loadingView.stopPulseAnim();
    }

    public void hideExitLayer() {
        hideXLoading();
    }

    public void hideXLoading() {
        // This passes true for isShowOtherLoadingAfter, unlike hideFullScreenLoading() without
        // arguments, which passes false.
        hideXLoading(null, true);
    }

    @UiThread
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, boolean isShowOtherLoadingAfter) {
        hideFullScreenLoading(callback, isShowOtherLoadingAfter);
    }

    public void launchImageCrop(Uri original) {
        String imageFilePath = FileUtils.getFileName(original, XActivity.this);

        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setCircleDimmedLayer(true);
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setToolbarTitle(getResources().getString(R.string.image_crop_title));

        // The cropped image is written to the cache directory under the original's file name. A
        // later crop of the same name overwrites it.
        Uri destination = Uri.fromFile(new File(getCacheDir(), imageFilePath));
        UCrop uCrop = UCrop.of(original, destination);
        // The crop aspect ratio is fixed at 1:1.
        uCrop.withAspectRatio(1f, 1f);
        uCrop.withOptions(options);
        uCrop.start(XActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result passes through callbackManager, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            cameraLaunched = false;
        }

    }

    public void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // With nothing focused, a detached View is used. Its window token is null.
        if (view == null) {
            view = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onPushNotificationReceived(PushNotificationReceived event) {
        Log.d("GCM_", "catched! " + getClass().getName());
        // A push reaching a stopped activity is ignored. The started activity shows it.
        if (started) {
            Log.d("GCM_", "start to process in:  " + getClass().getName());
            showNotification(event.getNotification());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_STORAGE: {
                // A denial only hides the loading view. storageRequestedFor stays set, and nothing
                // else runs.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (storageRequestedFor != null) {
                        switch (storageRequestedFor) {
                            case CAMERA:
                                takePicture();
                                break;
                            case GALLERY:
                                pickFromGallery();
                                break;
                        }

                    }

                } else {
                    hideFullScreenLoading(null, false);
                }
                return;
            }
            case PERMISSION_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a camera grant, takePicture re-checks storage, so the full
                    // camera-plus-storage condition still holds.
                    takePicture();
                } else {
                    hideFullScreenLoading(null, false);
                }
                return;
            }
            case PERMISSION_REQUEST_READ_STORAGE_ERROR_POPUP: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendEmailWithScreenshot(this instanceof ChatBotActivity);
                }
                return;
            }
        }

    }

    public boolean isStoragePermissionGrantedForGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before M, permissions are granted at install, so true is returned without a check. A
            // false return means a request was just made, and the caller must wait for
            // onRequestPermissionsResult.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
                return false;
            }

            return true;
        }

        return true;
    }

    public boolean isStoragePermissionGrantedForCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                return false;
            }

            return true;
        }

        return true;
    }

    public void setShopFragment(UxShopFragment shopFragment) {
        this.shopFragment = shopFragment;
    }

    public void forceClearShop() {
        if (shopFragment != null) {
            // onDispose runs before removal, and the field is nulled so initShopFragment can build
            // a new fragment.
            shopFragment.onDispose();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(shopFragment);
            fragmentTransaction.commitAllowingStateLoss();
            shopFragment = null;
        }
    }

    public com.facebook.CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setBackPressEnabled(boolean backPressEnabled) {
        this.backPressEnabled = backPressEnabled;
    }

    @Override
    public UxShopFragment getShop() {
        return shopFragment;
    }

    public UxShopFragment getShopFragment() {
        return shopFragment;
    }

    public TitleBar getTitleBar() {
        return (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onPurchaseCancelClosePopupEvent(ClosePurchaseCancelPopup event) {
        if (getShop() != null) {
            getShop().clearPurchaseCancelPopup();
        }

    }

    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * This overload sends the option and ignores both success and failure.
     */
    public void setOption(final String paramName, final String paramValue) {
        Callback<OptionsDTO> callback = new Callback<OptionsDTO>() {


            @Override
            public void failure(RetrofitError retrofitError) {

            }

            @Override
            public void success(OptionsDTO genericDTO, Response response) {
            }
        };

        setOption(paramName, paramValue, callback);
    }

    @Background
    public void setOption(final String paramName, final int value, Callback<OptionsDTO> notifyCallback) {
        setOption(paramName, String.valueOf(value), notifyCallback);
    }

    @Background
    public void setOption(final String paramName, final String paramValue, Callback<OptionsDTO> notifyCallback) {
        // Values are wrapped under the "option" key. For example, setOption("a", 3) sends
        // {"option": {"a": "3"}}.
        HashMap<String, String> options = new HashMap<>();
        options.put(paramName, paramValue);

        HashMap<String, HashMap<String, String>> options_ = new HashMap<String, HashMap<String, String>>();
        options_.put("option", options);
        webServerService.setOption(options_, notifyCallback);
    }

    public void setOption(final String paramName, final int paramValue) {
        Callback<OptionsDTO> callback = new Callback<OptionsDTO>() {
            @Override
            public void failure(RetrofitError retrofitError) {

            }

            @Override
            public void success(OptionsDTO genericDTO, Response response) {
            }
        };

        setOption(paramName, String.valueOf(paramValue), callback);
    }

    public void setRequiredPopUpType(ProPopUpFactory.Type requiredPopUpType) {
        this.requiredPopUpType = requiredPopUpType;
    }

    public boolean isFirstInitDone() {
        return isFirstInitDone;
    }

    public Resources getResourcesForString() {
        if (app != null)
            return app.getBaseContext().getResources();

        return getResources();
    }

    @UiThread
    public void showDktRedirectScreen() {
        if (dktRedirectView == null)
            dktRedirectView = DktRedirectView_.build(this);
    }

    public boolean isStarted() {
        return started;
    }

    public int getNotificationIdFromPush() {
        return notificationIdFromPush;
    }

    public void hideDktRedirectView() {
        if (dktRedirectView != null) {
            dktRedirectView.hide();
            dktRedirectView = null;
        }
    }

    protected void sendEmailWithScreenshot(boolean isChatBot) {
        try {
            try {
                // Analytics failures are swallowed so the report email is still offered.
                AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.ERROR_REPORT);
            } catch (Exception ex) {
            }

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // This installs an empty VM policy for the whole process, replacing any policy set
            // earlier.
            StrictMode.setVmPolicy(builder.build());

            Intent sendEmail = new Intent(Intent.ACTION_SEND);
            sendEmail.setType("text/html");
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getLessonReportBugEmail()});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(isChatBot ? R.string.Chatbot_ReportBug_Subject : R.string.Lesson_ReportBug_Subject));
            sendEmail.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", takeScreenshotAndGetFile()));
            String body = getResources().getString(R.string.Lesson_ReportBug_Body, getDeviceName(), getAndroidVersion(), getAppVersion(), getUserIdForReport(), getProStatus(), getUserRegistrationDate());
            // The error text is appended only while an error dialog is on screen, which ties the
            // report to that error.
            if (errorDialogHelper.isShowing()) {
                body = body.concat(getResources().getString(R.string.popup_error_report_reason, errorDialogHelper.getErrorMessage()));
            }
            sendEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            startActivity(Intent.createChooser(sendEmail, getResources().getString(R.string.Lesson_ReportBug_IntentChooser)));

        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.Lesson_ReportBug_Error), Toast.LENGTH_LONG).show();
        }
    }

    public void sendEmail() {
        try {

            try {
                AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.ERROR_REPORT);
            } catch (Exception ex) {
            }

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent sendEmail = new Intent(Intent.ACTION_SEND);

            sendEmail.setType("text/html");
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailForSupport()});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Lesson_ReportBug_Subject));
            // Unlike sendEmailWithScreenshot, this uses the support address, attaches no
            // screenshot and passes no registration date to the body template.
            sendEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.Lesson_ReportBug_Body, getDeviceName(), getAndroidVersion(), getAppVersion(), getUserIdForReport(), getProStatus())));
            startActivity(Intent.createChooser(sendEmail, getResources().getString(R.string.Lesson_ReportBug_IntentChooser)));

        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.Lesson_ReportBug_Error), Toast.LENGTH_LONG).show();
        }
    }

    public SimplePopupHelper getSimplePopupHelper() {
        return simplePopupHelper;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onAlreadyClassMemberEvent(AlreadyClassMemberEvent alreadyClassMemberEvent) {
        // The started check keeps the popup on the visible activity. Without it, every created
        // activity subscribed to the bus would show it.
        if (!started) {
            return;
        }

        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.popup_classroom_already_member_title), getResources().getString(R.string.popup_classroom_already_member_description), getResources().getString(R.string.popup_classroom_already_member_button_label), null, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simplePopupHelper.closeDialogs();
            }
        }, null, false);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onInvalidInvitationTokenEvent(InvalidInvitationTokenEvent invalidInvitationTokenEvent) {
        if (!started) {
            return;
        }

        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.popup_classroom_invalid_invitation_token_title), getResources().getString(R.string.popup_classroom_invalid_invitation_token_description), getResources().getString(R.string.popup_classroom_invalid_invitation_token_button_label), null, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simplePopupHelper.closeDialogs();
            }
        }, null, false);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onClassroomServiceTimeoutEvent(ClassroomServiceTimeoutEvent classroomServiceTimeoutEvent) {
        if (!started) {
            return;
        }

        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.popup_classroom_service_timeout_title), getResources().getString(R.string.popup_classroom_service_timeout_description), getResources().getString(R.string.popup_classroom_service_timeout_button_label), null, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simplePopupHelper.closeDialogs();
            }
        }, null, false);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onStudentLimitExceededEvent(StudentLimitExceededEvent studentLimitExceededEvent) {
        if (!started) {
            return;
        }

        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.popup_classroom_student_limit_title))
                .setMessage(getResourcesForString().getString(R.string.popup_classroom_student_limit_description, studentLimitExceededEvent.getPlaceholder()))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_titleBottomPadding)))
                .setNextButtonText(getResourcesForString().getString(R.string.popup_classroom_student_limit_button_label))
                .setNextButtonListener(view -> {
                    simplePopupHelper.closeDialogs();
                    // leave the onboarding when the class is full
                    if (XActivity.this instanceof ClassRoomOnboardingActivity) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setCancelCallback(() -> {
                    if (XActivity.this instanceof ClassRoomOnboardingActivity) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_nextButtonTopMargin)))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, dialogManager, true);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onStudentNotFoundEvent(StudentNotFoundEvent studentNotFoundEvent) {
        if (!started) {
            return;
        }

        // The local student data is cleared even when no user is loaded. The membership flag and
        // the join/leave event apply only when a user exists.
        app.clearStudent();
        UserDTO user = app.getSignedInUser();
        if (user != null) {
            user.setClassroomMember(false);
            app.setUser(user);
            ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(false, true, false));
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSendEmailEvent(SendEmailEvent sendEmailEvent) {
        sendEmail();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onBugReportEvent(BugReportEvent bugReportEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // This uses its own request code, so a grant leads to the email report and not to the
            // camera or gallery flow.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_STORAGE_ERROR_POPUP);
        } else {
            sendEmailWithScreenshot(this instanceof ChatBotActivity);
        }
    }

    protected byte[] takeScreenshot() {
        View decorView = getWindow().getDecorView().getRootView();
        decorView.setDrawingCacheEnabled(true);

        // This copies the drawing cache before caching is switched off, because the cached bitmap
        // is released with it. The copy stays valid for scaling.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        decorView.setDrawingCacheEnabled(false);

        // The image is scaled to fit within 800 x 800 before encoding. PNG is lossless, so the
        // quality value of 50 has no effect.
        Bitmap resizedBitmap = UiUtils.scaleBitmap(bitmap, 800, 800);
        bitmap.recycle();


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
        resizedBitmap.recycle();
        byte[] byteArray = stream.toByteArray();


        return byteArray;
    }

    protected File takeScreenshotAndGetFile() throws Exception {

        Window mWindow = getWindow();
        View mView = mWindow.getDecorView().findViewById(android.R.id.content);

        mView.setDrawingCacheEnabled(true);
        Bitmap bmp = mView.getDrawingCache();

        File mTempFileDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tmp");
        if (!mTempFileDirectory.exists()) {
            mTempFileDirectory.mkdir();
        }
        // The name is fixed, so each report overwrites the previous screenshot. Only the content
        // view is captured, not the system bars.
        File mFullBitmapFile = new File(mTempFileDirectory, "screenshot.jpg");
        FileOutputStream stream = new FileOutputStream(mFullBitmapFile);
        // Compression has to happen before the drawing cache is disabled. Disabling it releases
        // the cached bitmap that bmp points to.
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        } finally {
            stream.close();
        }
        mView.setDrawingCacheEnabled(false);

        return mFullBitmapFile;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onRestartApplicationEvent(RestartApplicationEvent restartApplicationEvent) {
        // This is set before the restart so that handleError queues any errors raised during the
        // restart instead of opening a dialog.
        app.setRestarting(true);
        restartApp(restartApplicationEvent.getLanguageCode());
    }

    @UiThread
    protected void restartApp(String languageCode) {
        app.setContentLanguage(languageCode);

        // The 200 ms delay lets the current UI thread work finish before the new task starts and
        // the process is killed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.intent(app.getBaseContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                // The process exits right after the splash start is posted, so anything not
                // persisted is lost. This is why setContentLanguage runs before the delayed task.
                Runtime.getRuntime().exit(0);
            }
        }, 200);
    }

    public void showNotification(NotificationDTO notifications, View.OnClickListener wrapUpListener, View.OnClickListener clueListener) {
        notificationHelper.showMessage(XActivity.this, notifications, wrapUpListener, clueListener);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private String getUserRegistrationDate() {
        // "N/A" stands in for the date when no user is loaded.
        return app.getSignedInUser() != null ? app.getSignedInUser().getRegistrationDate() : "N/A";
    }

    private String getLessonReportBugEmail() {
        if (sessionManager.isDktMember()) {
            return getResources().getString(R.string.info_email_dkt);
        }

        return getResources().getString(R.string.Lesson_ReportBug_Email);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // The base context's configuration is taken over, but the incoming uiMode is kept, so
            // night-mode overrides still apply.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
