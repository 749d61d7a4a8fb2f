package com.application.xeropan;

import android.widget.TextView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.UserDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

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
        NOTIFICATIONS
    }

    @Extra
    OpenFrom openFrom;
    @Extra
    int position;
    @Extra
    UserDTO userDTO;

    @ViewById
    TextView friendName;

    @AfterViews
    void init() {
        if (userDTO != null) {
            friendName.setText(userDTO.getName());
        }
    }
}
