package com.application.xeropan.invite.logic;

import com.application.xeropan.models.dto.ContactListType;

/**
 * A row of the invite contact list; the type tells which row layout shows it.
 */
public interface ContactListItemVM {
    ContactListType getListItemType();
}
