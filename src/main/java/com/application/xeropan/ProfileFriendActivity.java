/*
 * Shows another user's profile from the userDTO extra and lets the viewer follow or unfollow them.
 * A follow click asks the server for the opposite of the current state. On success it takes the
 * state from the server's reply, relabels the button and posts a FriendFollowEventFromProfile with
 * the position, the user id and openFrom, so the list the profile was opened from can update its
 * row. A failure shows an error dialog whose retry repeats the click.
 */
package com.application.xeropan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.FriendFollowEventFromProfile;
import com.application.xeropan.models.ProfileFriendVM;
import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The profile of another user. It is told where it was opened from and the user's position in
 * that list, so a follow change made here can be matched to the list's row.
 */
@EActivity(R.layout.activity_profile_friend)
public class ProfileFriendActivity extends XActivity {

    /**
     * The screen the profile was opened from.
     */
    public enum OpenFrom {
        NOTIFICATIONS,
        CONTACTS
    }

    @Extra
    OpenFrom openFrom;
    /**
     * Index of this user in the list named by openFrom; it is only passed on in the follow event.
     */
    @Extra
    int position;
    @Extra
    UserDTO userDTO;
    /**
     * Starting state from the caller, replaced by the server's answer after each successful
     * request.
     */
    @Extra
    boolean following;

    @ViewById
    TextView friendName;
    @ViewById
    TextView friendDetails;
    @ViewById
    View friendPro;
    @ViewById
    Button followButton;

    @AfterViews
    void init() {
        // Without a user the texts stay as laid out, but the follow button is still labelled.
        if (userDTO != null) {
            ProfileFriendVM profile = userDTO.buildProfileFragmentVM();
            friendName.setText(profile.getName());
            // The three format arguments are level, score and stars, in that order.
            friendDetails.setText(getString(R.string.friend_profile_details, profile.getLevel(), profile.getScore(), profile.getStars()));
            friendPro.setVisibility(profile.isPro() ? View.VISIBLE : View.GONE);
        }
        bindFollow();
    }

    private void bindFollow() {
        followButton.setText(following ? R.string.contacts_following : R.string.contacts_follow);
    }

    @Click
    void followButton() {
        if (userDTO == null) {
            return;
        }
        // Sends the inverse of the current state: when following is true the request unfollows,
        // and when it is false the request follows.
        webServerService.followFriend(userDTO.getId(), !following, new Callback<ContactDTO>() {
            @Override
            public void success(ContactDTO contact, Response response) {
                // The server's reply decides the state rather than the requested value.
                following = contact.getActionButton().isFollowing();
                bindFollow();
                // Carries the new state, so receivers learn the outcome rather than the request.
                ServiceBus.triggerEvent(new FriendFollowEventFromProfile(following, position, userDTO.getId(), openFrom));
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(new DialogMessage(error.getMessage(), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // following is unchanged after a failure, so the retry sends the same
                        // request again.
                        followButton();
                    }
                }));
            }
        });
    }
}
