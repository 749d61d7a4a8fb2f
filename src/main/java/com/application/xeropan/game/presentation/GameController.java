package com.application.xeropan.game.presentation;

/**
 * The screens the bottom bar of the island screen can switch to. The island screen implements it
 * and hands it to BottomBarView.bind.
 */
public interface GameController {

    /**
     * Returns whether the tap was fully handled here.
     */
    boolean showIsland();

    void showLibrary();

    void showMap();

    void showMyClasses();

    void showProfile();

    void showProfileAndNotifications();

    void showShop();
}
