package com.application.xeropan.models.dto;

/**
 * The kind of a row in the contact list.
 */
public enum ContactListType {
    CONTACT_ITEM
}
