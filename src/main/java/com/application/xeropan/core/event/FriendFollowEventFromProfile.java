/*
 * Event reporting a follow or unfollow of a user. It carries the list position the action came
 * from and, optionally, where the profile screen was opened from.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.ProfileFriendActivity;

public class FriendFollowEventFromProfile extends Event {
    boolean follow;
    int position;

    public ProfileFriendActivity.OpenFrom getOpenFrom() {
        return openFrom;
    }

    ProfileFriendActivity.OpenFrom openFrom;
    int userId;

    public int getPosition() {
        return position;
    }
    public int getUserId() {
        return userId;
    }


    public boolean isFollow() {
        return follow;
    }

    /**
     * This constructor leaves openFrom null, so receivers reading getOpenFrom must allow for that.
     */
    public FriendFollowEventFromProfile(boolean follow, int position, int userId){
        this.follow = follow;
        this.position = position;
        this.userId = userId;
    }

    public FriendFollowEventFromProfile(boolean follow, int position, int userId, ProfileFriendActivity.OpenFrom openFrom){
        this.follow = follow;
        this.position = position;
        this.userId = userId;
        this.openFrom = openFrom;
    }
}
