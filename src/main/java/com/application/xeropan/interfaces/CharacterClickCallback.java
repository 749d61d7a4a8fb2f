/*
 * Single callback receiving the clicked character as a String.
 */
package com.application.xeropan.interfaces;

public interface CharacterClickCallback {
    void onCharacterClicked(String character);
}
