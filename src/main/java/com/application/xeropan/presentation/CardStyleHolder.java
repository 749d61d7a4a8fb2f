package com.application.xeropan.presentation;

/**
 * Drawable resources that style a card: its background frame and its badge.
 */
public class CardStyleHolder {
    private int cardBackgroundRes;
    private int badgeBackgroundRes;

    public CardStyleHolder(int cardBackgroundRes, int badgeBackgroundRes) {
        this.cardBackgroundRes = cardBackgroundRes;
        this.badgeBackgroundRes = badgeBackgroundRes;
    }

    public int getCardBackgroundRes() {
        return cardBackgroundRes;
    }

    public int getBadgeBackgroundRes() {
        return badgeBackgroundRes;
    }
}
