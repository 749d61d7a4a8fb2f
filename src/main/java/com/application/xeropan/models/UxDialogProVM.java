/*
 * Dialog item model with a title, a subtitle, and either a drawable icon or an image URL. Each
 * constructor sets one combination of these, and the fields it skips keep their defaults.
 */
package com.application.xeropan.models;

import androidx.annotation.DrawableRes;

public class UxDialogProVM extends DialogItemVM {

    /**
     * -1 marks "no drawable". Only the constructor taking iconRes and setIconRes replace it; every
     * other constructor keeps -1.
     */
    private @DrawableRes int iconRes = -1;
    private String title;
    private String subTitle;
    private String imageUrl;

    public UxDialogProVM(DialogItemType typeV, @DrawableRes int iconRes, String title, String subTitle) {
        super(typeV);
        this.iconRes = iconRes;
        this.title = title;
        this.subTitle = subTitle;
    }

    public UxDialogProVM(DialogItemType typeV, String title, String subTitle) {
        super(typeV);
        this.title = title;
        this.subTitle = subTitle;
    }

    /**
     * The only way to set imageUrl, since the class has no setter for it.
     */
    public UxDialogProVM(DialogItemType typeV, String title, String subTitle, String imageUrl) {
        super(typeV);
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
    }

    /**
     * Only the item type is set; title and subtitle stay null until their setters run.
     */
    public UxDialogProVM(DialogItemType typeV) {
        super(typeV);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
