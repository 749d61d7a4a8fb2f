/*
 * Loads the user's profile from the server and shows the name, photo and progress. It switches
 * among four section pages by hiding all but one. The views come from the subclass, which then
 * runs init: init places the progress, loading and league child fragments, opens the progress page
 * and starts the first load. Later loads come when the page becomes visible or a login succeeds.
 * Callbacks check isAdded before binding, so a reply that arrives after the fragment has left its
 * activity changes nothing. Picture results from the activity go through the crop and then to the
 * upload and a rebind.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.RefreshMyClassesEvent;
import com.application.xeropan.classroom.model.ShowMyClassRoomsPageEvent;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.view.SectionEmptyView;
import com.application.xeropan.classroom.view.SectionEmptyView_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.AuthFragmentClosedEvent;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.core.event.OpenLanguageChooserEvent;
import com.application.xeropan.core.event.OpenLevelChooserEvent;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.InAppNotificationsDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.profile.fragment.LeagueFragment;
import com.application.xeropan.profile.fragment.LeagueFragment_;
import com.application.xeropan.profile.fragment.MyProgressFragment;
import com.application.xeropan.profile.fragment.MyProgressFragment_;
import com.application.xeropan.profile.fragment.MyProgressLoadingFragment_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.InAppNotificationsListItemView;
import com.application.xeropan.views.InAppNotificationsListItemView_;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The profile page (page 2 of the island screen's pager): the user's name and photo, the links
 * that lead on from the profile, and its sections (my progress, league, classes, notifications),
 * one shown at a time. The progress page inside it reads from here whether the profile belongs to
 * someone other than the user.
 */
@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends XFragment implements ProfilePageProvider {

    /**
     * The login panel is kept under this tag in the child fragment manager. showNotifications, the
     * delayed removal and onActivityResult all look it up by this tag, which is also how a second
     * panel is kept from being added.
     */
    public static final String NOTIFICATIONS_LOGIN_TAG = "notifications_login_fragment";
    /**
     * The value the photo popup hands back for the camera; any other value takes the gallery path.
     */
    private static final int SOURCE_CAMERA = 0;
    /** A little longer than the login panel's collapse. */
    private static final int LOGIN_PANEL_CLOSE_TIME = 500;

    protected boolean isFriendProfile;

    @ViewById
    protected ImageView profileImage;
    @ViewById
    protected TextView profileName;
    @ViewById
    protected FrameLayout myProgressContainer;
    @ViewById
    protected FrameLayout myProgressLoadingContainer;
    @ViewById
    protected View myProgressPage;
    @ViewById
    protected View leaguePage;
    @ViewById
    protected LinearLayout leagueEmptyContainer;
    @ViewById
    protected LinearLayout classRoomsPage;
    @ViewById
    protected LinearLayout notificationsPage;
    @ViewById
    protected LinearLayout notificationsList;

    @Bean
    protected WebServerService webServerService;

    /**
     * Created in init. bindProfile hands each loaded profile to the progress fragment, and
     * showLeague hands the server's league to the league fragment.
     */
    protected MyProgressFragment myProgressFragment;
    protected LeagueFragment leagueFragment;
    protected SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

    public boolean isFriendProfile() {
        return isFriendProfile;
    }

    @AfterViews
    protected void init() {
        myProgressFragment = MyProgressFragment_.builder().build();
        leagueFragment = LeagueFragment_.builder().build();
        // commitAllowingStateLoss does not throw when the activity has already saved its state;
        // the placement is then left out of the saved state.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.myProgressContainer, myProgressFragment)
                .replace(R.id.myProgressLoadingContainer, MyProgressLoadingFragment_.builder().build())
                .replace(R.id.leagueContainer, leagueFragment)
                .commitAllowingStateLoss();
        // Opens on the progress page. The loading container stays visible until
        // viewBindingFinished hides it.
        showMyProgress();
        loadProfile();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment, so events can also arrive while the views
        // are gone. This is why onRefreshMyClassesEvent and onAuthFragmentClosedEvent test their
        // views for null.
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a fragment that is being
        // destroyed.
        ServiceBus.unregister(this);
        super.onDestroy();
    }

    /**
     * The pager makes the page visible: its data is fetched again, so it shows the server's state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // profileName is null before the views are bound and after onDestroyView, so a hint given
        // then starts no load; init makes the first load itself.
        if (isVisibleToUser && profileName != null) {
            loadProfile();
        }
    }

    /**
     * The subclass runs this on a background thread. The reply comes back through the callback,
     * whose success goes on to bindProfile on the UI thread.
     */
    @Background
    public void loadProfile() {
        webServerService.getProfileWithScopes(ProfileScopes.getForLanguageProgress(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                bindProfile(profile);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure after the fragment has detached, or with no XActivity, shows no
                // dialog.
                if (!isAdded() || getXActivity() == null) {
                    return;
                }
                // The dialog shows the text of the error's cause, or an empty string when there is
                // no error or no cause.
                String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                        new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                // Retries only while attached. Each retry is a fresh loadProfile,
                                // so a second failure opens a new dialog.
                                if (isAdded()) {
                                    loadProfile();
                                }
                            }
                        }));
            }
        });
    }

    @UiThread
    public void bindProfile(ProfileDTO profile) {
        // A reply for a detached fragment, or a profile without a user, changes neither the app's
        // user nor the views.
        if (!isAdded() || profile == null || profile.getUser() == null) {
            return;
        }
        // The user is stored on the app first; then the name, photo and progress are bound from
        // the same profile.
        app.setUser(profile.getUser());
        bindUser(profile.getUser().getName(), profile.getUser().getProfileImageUrl());
        myProgressFragment.bind(profile);
    }

    /**
     * Also called from the name chooser's callback, possibly after the views are gone. A null name
     * field then skips both the name and the photo.
     */
    protected void bindUser(String name, String imageUrl) {
        if (profileName == null) {
            return;
        }
        // A null or empty name falls back to profile_no_name, so "" shows that text rather than a
        // blank.
        profileName.setText(name == null || name.isEmpty() ? getString(R.string.profile_no_name) : name);
        // A null or empty URL leaves the image already shown.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(getContext()).load(imageUrl).into(profileImage);
        }
    }

    /**
     * The progress page has bound its views: the loading page gives way to it.
     */
    @Override
    public void viewBindingFinished(String tag) {
        // Only the progress page's tag counts; any other tag, or a call after the views are gone,
        // changes nothing.
        if (MyProgressFragment.TAG.equals(tag) && myProgressLoadingContainer != null) {
            myProgressLoadingContainer.setVisibility(View.GONE);
        }
    }

    // region sections

    @Click
    void myProgressTab() {
        showMyProgress();
    }

    @Click
    void leagueTab() {
        showLeague();
    }

    @Click
    void classRoomsTab() {
        showClassRooms();
    }

    @Click
    void notificationsTab() {
        showNotifications();
    }

    /**
     * Exactly one of the four pages stays visible, and a view outside the array would hide all
     * four. None of the four is checked for null, so all of them must be bound.
     */
    private void showSection(View section) {
        for (View page : new View[]{myProgressPage, leaguePage, classRoomsPage, notificationsPage}) {
            page.setVisibility(page == section ? View.VISIBLE : View.GONE);
        }
    }

    public void showMyProgress() {
        showSection(myProgressPage);
    }

    /**
     * The league of the user's first class: the leaderboard page is handed the server's league.
     */
    public void showLeague() {
        showSection(leaguePage);
        // Only the first class in the holder's list decides the league. With no class, the empty
        // note is shown and no request is sent.
        List<ClassRoomDTO> classRooms = ClassRoomDataHolder.getClassRooms();
        if (classRooms == null || classRooms.isEmpty()) {
            showEmptySection(leagueEmptyContainer, R.string.profile_league_empty);
            return;
        }
        // Removes the empty note left by an earlier call before the new request goes out.
        leagueEmptyContainer.removeAllViews();
        webServerService.getLeagueForClassroom(classRooms.get(0).getCode(), new Callback<LeagueDTO>() {
            @Override
            public void success(LeagueDTO league, Response response) {
                if (isAdded()) {
                    leagueFragment.clearAndRebindUi(league);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    // A failed request shows the same note as having no class.
                    showEmptySection(leagueEmptyContainer, R.string.profile_league_empty);
                }
            }
        });
    }

    public void showClassRooms() {
        showSection(classRoomsPage);
        // Rebuilt from the holder's list on each visit to the section.
        bindClassRooms(ClassRoomDataHolder.getClassRooms());
    }

    /**
     * A login recommendation heads the notifications while the user has no account; it closes
     * with AuthFragmentClosedEvent.
     */
    public void showNotifications() {
        showSection(notificationsPage);
        Fragment login = getChildFragmentManager().findFragmentByTag(NOTIFICATIONS_LOGIN_TAG);
        // The panel is added only when none sits under the tag yet and the signed-in user asks for
        // one. Repeated visits therefore keep a single panel, and with no signed-in user none is
        // added.
        if (login == null && app.getSignedInUser() != null && app.getSignedInUser().shouldDisplayAuth()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.notificationsLoginContainer, AuthFragment_.builder().build(), NOTIFICATIONS_LOGIN_TAG)
                    .commitAllowingStateLoss();
        }
        // Notifications are loaded on every visit, with or without the panel.
        loadNotifications();
    }

    /**
     * The user's notifications that the server holds, a row each, newest first.
     */
    private void loadNotifications() {
        webServerService.getInAppNotifications(new Callback<InAppNotificationsWrapperDTO>() {
            @Override
            public void success(InAppNotificationsWrapperDTO notifications, Response response) {
                // notificationsList is null once the views are gone.
                if (!isAdded() || notificationsList == null) {
                    return;
                }
                // A null or empty list shows the empty note instead of rows.
                if (notifications.getNotifications() == null || notifications.getNotifications().isEmpty()) {
                    showEmptySection(notificationsList, R.string.profile_notifications_empty);
                    return;
                }
                // The previous rows are removed first, so repeated visits never double the list;
                // rows follow the server's order.
                notificationsList.removeAllViews();
                for (InAppNotificationsDTO notification : notifications.getNotifications()) {
                    InAppNotificationsListItemView item = InAppNotificationsListItemView_.build(getContext());
                    item.bind(notification);
                    notificationsList.addView(item);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded() && notificationsList != null) {
                    showEmptySection(notificationsList, R.string.profile_notifications_empty);
                }
            }
        });
    }

    private void bindClassRooms(List<ClassRoomDTO> classRooms) {
        // Does nothing once the views are gone.
        if (classRoomsPage == null) {
            return;
        }
        classRoomsPage.removeAllViews();
        if (classRooms == null || classRooms.isEmpty()) {
            showEmptySection(classRoomsPage, R.string.profile_classes_empty);
            return;
        }
        for (ClassRoomDTO classRoom : classRooms) {
            // Each row is inflated with the page as parent for its layout params but not attached,
            // then added once its text and click are set. A click opens the class pager for that
            // row's class.
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_profile_class_row, classRoomsPage, false);
            item.setText(classRoom.getName());
            item.setOnClickListener(view -> ClassRoomPagerActivity_.intent(getActivity()).classRoom(classRoom).start());
            classRoomsPage.addView(item);
        }
    }

    /**
     * Used alike by the league, classes and notifications sections: whatever the container held is
     * replaced by one empty view carrying the given string.
     */
    private void showEmptySection(LinearLayout container, int note) {
        container.removeAllViews();
        SectionEmptyView emptyView = SectionEmptyView_.build(getContext());
        container.addView(emptyView);
        emptyView.bind(getString(note));
    }

    @Subscribe
    public void onShowMyClassRoomsPageEvent(ShowMyClassRoomsPageEvent event) {
        showClassRooms();
    }

    @Subscribe
    public void onRefreshMyClassesEvent(RefreshMyClassesEvent event) {
        // Rebinds only while the class page is showing; a hidden page is rebuilt anyway when
        // showClassRooms opens it.
        if (classRoomsPage != null && classRoomsPage.getVisibility() == View.VISIBLE) {
            bindClassRooms(ClassRoomDataHolder.getClassRooms());
        }
    }

    /**
     * The login panel of the notifications collapses: once collapsed, it leaves the page unless a
     * login it started is running (a failed login opens it again).
     */
    @Subscribe
    public void onAuthFragmentClosedEvent(AuthFragmentClosedEvent event) {
        if (notificationsPage == null) {
            return;
        }
        // The check waits LOGIN_PANEL_CLOSE_TIME milliseconds, then looks the panel up again,
        // since it may have been removed, or the fragment detached, in the meantime.
        notificationsPage.postDelayed(() -> {
            // A detached fragment yields null, which fails the instanceof test, so nothing is
            // removed.
            Fragment login = isAdded() ? getChildFragmentManager().findFragmentByTag(NOTIFICATIONS_LOGIN_TAG) : null;
            if (login instanceof AuthFragment && !((AuthFragment) login).loginInProgress) {
                getChildFragmentManager().beginTransaction().remove(login).commitAllowingStateLoss();
            }
        }, LOGIN_PANEL_CLOSE_TIME);
    }

    @Subscribe
    public void onLoginAttemptEvent(LoginAttemptEvent event) {
        // Only a successful attempt reloads the profile; any other state, or a null event, is
        // ignored.
        if (event != null && LoginAttemptEvent.State.SUCCESS.equals(event.getState())) {
            loadProfile();
        }
    }

    // endregion

    // region links

    @Click
    void settingsButton() {
        // CLASSROOM_JOIN_RESULT_CODE is the request code the settings result comes back with.
        SettingsActivity_.intent(getActivity()).startForResult(SettingsActivity.CLASSROOM_JOIN_RESULT_CODE);
    }

    @Click
    void wordLearnerButton() {
        ExpressionLearnerActivity_.intent(getActivity()).start();
    }

    @Click
    void languagesButton() {
        // Opening the chooser is left to whoever listens on ServiceBus.
        ServiceBus.triggerEvent(new OpenLanguageChooserEvent());
    }

    @Click
    void levelButton() {
        ServiceBus.triggerEvent(new OpenLevelChooserEvent(true));
    }

    @Click
    void changeNameButton() {
        // The name chooser exists only on GameActivity; anywhere else the click does nothing. The
        // chosen name is shown at once, together with the signed-in user's current image URL.
        if (getActivity() instanceof GameActivity) {
            ((GameActivity) getActivity()).showNameChooser(name -> bindUser(name, app.getSignedInUser().getProfileImageUrl()));
        }
    }

    // endregion

    // region photo

    @Click({R.id.profileImage, R.id.changePhotoButton})
    void changePhoto() {
        // The popup decides between camera and gallery; either result comes back through
        // onActivityResult.
        simplePopupHelper.showSelectProfileImagePopup(getActivity(), source -> {
            XActivity activity = getXActivity();
            // The activity may be gone by the time the popup answers.
            if (activity == null) {
                return;
            }
            if (source == SOURCE_CAMERA) {
                activity.takePicture();
            } else {
                activity.pickFromGallery();
            }
        });
    }

    /**
     * The island screen hands on the gallery, camera and crop results: a picked or taken picture
     * goes to the crop, the cropped one is uploaded; the partner's sign-in goes to the login of
     * the notifications.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The identity provider's result is handled before the RESULT_OK check, so the login panel
        // also sees cancellations. With no panel, the result is dropped.
        if (requestCode == BaseLoginFragment.IDP_REQUEST_CODE) {
            Fragment login = getChildFragmentManager().findFragmentByTag(NOTIFICATIONS_LOGIN_TAG);
            if (login != null) {
                login.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        XActivity activity = getXActivity();
        // Photo results count only when OK, so a cancelled pick, capture or crop ends here.
        if (resultCode != Activity.RESULT_OK || activity == null) {
            return;
        }
        // From the gallery, the picked URI goes to the crop; from the camera, the URI the activity
        // keeps for the photo goes to the crop.
        if (requestCode == XActivity.GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
            activity.launchImageCrop(data.getData());
        } else if (requestCode == XActivity.REQUEST_IMAGE_CAPTURE && activity.getCurrentPhotoUri() != null) {
            activity.launchImageCrop(activity.getCurrentPhotoUri());
        } else if (requestCode == UCrop.REQUEST_CROP && data != null && UCrop.getOutput(data) != null) {
            uploadProfileImage(UCrop.getOutput(data));
        }
    }

    @Background
    void uploadProfileImage(Uri image) {
        // The loading layer fades in over 200 at 0.5 alpha. The subclass posts the call to the UI
        // thread, since this method runs in the background.
        showFullScreenLoading(200, 0.5f);
        // The file is opened from the URI's path as a JPEG, so the crop output has to be a local
        // file.
        webServerService.updateProfileImage(new TypedFile("image/jpeg", new File(image.getPath())), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                // The layer is hidden on both outcomes, before the attach check, so it does not
                // stay up after a late reply.
                hideFullScreenLoading(null, false);
                bindProfile(profile);
            }

            @Override
            public void failure(RetrofitError error) {
                hideFullScreenLoading(null, false);
                if (!isAdded() || getXActivity() == null) {
                    return;
                }
                String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                        new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (isAdded()) {
                                    // A retry uploads the same URI again.
                                    uploadProfileImage(image);
                                }
                            }
                        }));
            }
        });
    }

    // endregion
}
