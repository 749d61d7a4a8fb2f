package com.application.xeropan.profile.controller;

/**
 * Implemented by the profile pager; a page tells it when its views are bound.
 */
public interface ProfilePageProvider {
    void viewBindingFinished(String tag);
}
