package com.application.xeropan.models;

/**
 * Dialog row showing a level.
 */
public class UxDialogItemLevel extends DialogItemVM {

    public UxDialogItemLevel(DialogItemType typeV) {
        super(typeV);
    }
}
