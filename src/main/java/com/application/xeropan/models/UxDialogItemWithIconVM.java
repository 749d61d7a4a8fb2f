/*
 * Dialog list item holding a text and an optional drawable icon, on top of the item type kept by
 * DialogItemVM.
 */
package com.application.xeropan.models;

import androidx.annotation.DrawableRes;

public class UxDialogItemWithIconVM extends DialogItemVM {

    private String text;
    private @DrawableRes int iconRes;

    /**
     * iconRes stays 0, the int default, when no icon is given.
     */
    public UxDialogItemWithIconVM(DialogItemType typeV, String text) {
        super(typeV);
        this.text = text;
    }

    public UxDialogItemWithIconVM(DialogItemType typeV, String text, @DrawableRes int iconRes) {
        super(typeV);
        this.text = text;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setText(String text) {
        this.text = text;
    }
}
