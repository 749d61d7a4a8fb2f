/*
 * Enum with two constants and nothing else declared on it.
 */
package com.application.xeropan.dkt.model;

public enum DktStateParam {
    DKT_REDIRECT, DKT_REDIRECT_TO_ASSIGNMENT;
}
