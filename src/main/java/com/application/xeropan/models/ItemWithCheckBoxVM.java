package com.application.xeropan.models;

/**
 * A checkbox row of a popup with a vertical main button.
 */
public class ItemWithCheckBoxVM {
}
