/*
 * Media kinds of an asset, mapped from lowercase server strings by their SerializedName values.
 */
package com.application.xeropan.models.enums;

import com.google.gson.annotations.SerializedName;

public enum AssetType {
    @SerializedName("audio")
    AUDIO,
    @SerializedName("image")
    IMAGE,
    @SerializedName("video")
    VIDEO,
    @SerializedName("youtube")
    YOUTUBE
}
