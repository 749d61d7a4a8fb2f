/*
 * Lists three user actions; declaration order fixes their ordinals, 0 to 2.
 */
package com.application.xeropan.models.enums;

public enum UserActionType {
    USER_ACTION_OPEN_PRO_FUNCTION_POPUP, USER_ACTION_OPEN_SETTINGS, USER_ACTION_PURCHASE_CANCEL;
}
