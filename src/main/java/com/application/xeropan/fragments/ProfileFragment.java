package com.application.xeropan.fragments;

import androidx.fragment.app.Fragment;

/**
 * The profile page; the progress page inside it reads from here whether the profile belongs to
 * someone other than the user.
 */
public class ProfileFragment extends Fragment {

    protected boolean isFriendProfile;

    public boolean isFriendProfile() {
        return isFriendProfile;
    }
}
