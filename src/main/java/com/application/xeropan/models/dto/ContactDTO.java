/*
 * Contact entry for the invite list, filled from JSON or by constructors that each set only a
 * subset of fields. JSON can supply name, email, phone, name hint, first and last name, user id,
 * profile image and an action button. It always reports CONTACT_ITEM as its list item type. The
 * boolean constructor creates placeholder entries.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.invite.logic.ContactListItemVM;
import com.google.gson.annotations.SerializedName;

public class ContactDTO implements ContactListItemVM {

    private String name;

    private String email;

    private String phone;

    @SerializedName("name_hint")
    private String nameHint;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("profile_image")
    private String profileImageUrl;

    /**
     * Marks a placeholder entry; it is set only through the boolean constructor or setSkeleton.
     */
    private boolean isSkeleton;

    @SerializedName("action_button")
    private ContactActionButtonDTO actionButton;

    /**
     * Fills the split name fields and contact details; name and actionButton stay null and userId
     * stays 0.
     */
    public ContactDTO(String firstName, String lastName, String email, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
    }

    public ContactActionButtonDTO getActionButton() {
        return actionButton;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public ContactListType getListItemType() {
        return ContactListType.CONTACT_ITEM;
    }

    public String getName() {
        return name;
    }

    public String getNameHint() {
        return nameHint;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isSkeleton() {
        return isSkeleton;
    }

    public void setActionButton(ContactActionButtonDTO actionButton) {
        this.actionButton = actionButton;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameHint(String nameHint) {
        this.nameHint = nameHint;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setSkeleton(boolean skeleton) {
        isSkeleton = skeleton;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Identifies the contact by user id; email, phone and the split name fields stay null.
     */
    public ContactDTO(String name, int userId, ContactActionButtonDTO actionButton) {
        this.name = name;
        this.userId = userId;
        this.actionButton = actionButton;
    }

    /**
     * Identifies the contact by email; userId stays 0 and phone stays null.
     */
    public ContactDTO(String name, String email, ContactActionButtonDTO actionButton) {
        this.name = name;
        this.email = email;
        this.actionButton = actionButton;
    }

    /**
     * Every other field stays null or 0, so only the skeleton flag carries meaning.
     */
    public ContactDTO(boolean isSkeleton) {
        this.isSkeleton = isSkeleton;
    }
}
