package com.application.xeropan.dkt;

/**
 * Why a DKT redirect could not be completed.
 */
public enum DktRedirectError {
    AUTH_ERROR
}
