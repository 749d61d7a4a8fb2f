package com.application.xeropan.utils;

import org.androidannotations.annotations.EBean;

/**
 * Google contacts of a login screen. The screens do not read contacts yet.
 */
@EBean
public class GoogleContactsManager {
}
