/*
 * Lets the user share an invite text that carries their invitation code, and search for learners
 * by name. Search results are kept in one list that bindContacts turns into rows, and each row's
 * position in that list is what follow and openProfile carry. Follow replies, and follow changes
 * reported back from a profile opened here, replace the entry at that position and rebuild every
 * row.
 */
package com.application.xeropan;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.FriendFollowEventFromProfile;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.models.dto.ContactsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Inviting friends: the invite message with the user's invitation code is shared through any app
 * the user picks. Learners already on the app are found by name; a row follows or unfollows its
 * learner, and its name opens their profile.
 */
@EActivity(R.layout.activity_contacts)
public class ContactsActivity extends XActivity {

    @Bean
    ResourceManager resourceManager;

    @ViewById
    EditText searchInput;
    @ViewById
    LinearLayout contactList;

    /**
     * Mirrors the rows in contactList, with index i as the i-th row, so a position stays valid
     * only until the next search replaces the list.
     */
    private final List<ContactDTO> contacts = new ArrayList<>();

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        // The title is set only when the base activity has a title bar.
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.contacts_title));
        }
    }

    @Click(R.id.inviteButton)
    void inviteClicked() {
        // With nobody signed in there is no invitation code, so the button does nothing.
        if (app.getSignedInUser() == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, resourceManager.getContactShareMessage(this, app.getSignedInUser().getInvitationCode()));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.contacts_title)));
    }

    @Click
    void searchButton() {
        final String name = searchInput.getText().toString().trim();
        // Blank or whitespace-only input sends no request and keeps the current rows.
        if (name.isEmpty()) {
            return;
        }
        webServerService.searchFriends(name, new Callback<ContactsDTO>() {
            @Override
            public void success(ContactsDTO found, Response response) {
                contacts.clear();
                contacts.addAll(found.getContacts());
                bindContacts();
            }

            @Override
            public void failure(RetrofitError error) {
                // Retry runs searchButton again, which reads the input again, so it searches for
                // the current text rather than the text that failed.
                showError(error, () -> searchButton());
            }
        });
    }

    private void bindContacts() {
        contactList.removeAllViews();
        // The empty view is added before the loop; with no contacts the loop adds nothing, so only
        // that view shows.
        if (contacts.isEmpty()) {
            contactList.addView(LayoutInflater.from(this).inflate(R.layout.view_contacts_none, contactList, false));
        }
        for (int i = 0; i < contacts.size(); i++) {
            final int position = i;
            final ContactDTO contact = contacts.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.view_contact_row, contactList, false);
            TextView name = row.findViewById(R.id.contactName);
            name.setText(contact.getName());
            name.setOnClickListener(v -> openProfile(contact, position));
            Button follow = row.findViewById(R.id.contactFollowButton);
            // A missing action button counts as not following, so that row offers to follow.
            boolean following = contact.getActionButton() != null && contact.getActionButton().isFollowing();
            follow.setText(following ? R.string.contacts_following : R.string.contacts_follow);
            // Sends the opposite of the state shown when the rows were bound.
            follow.setOnClickListener(v -> follow(contact.getUserId(), !following, position));
            contactList.addView(row);
        }
    }

    private void follow(final int userId, final boolean follow, final int position) {
        webServerService.followFriend(userId, follow, new Callback<ContactDTO>() {
            @Override
            public void success(ContactDTO contact, Response response) {
                // Drops replies that no longer match. For example, a follow sent for position 3
                // changes no row if a new search has since left only 2 contacts, or if a different
                // user now sits at that position.
                if (position < contacts.size() && contacts.get(position).getUserId() == userId) {
                    contacts.set(position, contact);
                    bindContacts();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, () -> follow(userId, follow, position));
            }
        });
    }

    /** As a notification opens a friend's profile: with the profile the server gives. */
    private void openProfile(final ContactDTO contact, final int position) {
        webServerService.getFriendProfile(contact.getUserId(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                // The following flag is the row's state at the moment of the click, not anything
                // in the fetched profile.
                ProfileFriendActivity_.intent(ContactsActivity.this).openFrom(ProfileFriendActivity.OpenFrom.CONTACTS)
                        .position(position).userDTO(profile.getUser())
                        .following(contact.getActionButton() != null && contact.getActionButton().isFollowing()).start();
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, () -> openProfile(contact, position));
            }
        });
    }

    /** A follow changed on the profile that a row opened: the row shows it. */
    @Subscribe
    public void onFriendFollowEventFromProfile(FriendFollowEventFromProfile event) {
        // Same position and user check as in follow, so an event from another screen, or for a
        // list that has since been replaced, is ignored.
        if (event.getOpenFrom() == ProfileFriendActivity.OpenFrom.CONTACTS && event.getPosition() < contacts.size()
                && contacts.get(event.getPosition()).getUserId() == event.getUserId()) {
            // The event's state is sent to the server again, and the row is updated from the
            // server's reply, not from the event.
            follow(event.getUserId(), event.isFollow(), event.getPosition());
        }
    }

    private void showError(RetrofitError error, final Runnable retry) {
        // The dialog shows the Retrofit error's message, and its retry runs the given Runnable,
        // repeating the same request.
        handleError(new DialogMessage(error.getMessage(), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                retry.run();
            }
        }));
    }
}
