/*
 * Transfer object for a media asset: a URL and a Gson-mapped asset type, with the id inherited
 * from DTO. It can be used wherever an XAudio is expected.
 */
package com.application.xeropan.models.dto;

import androidx.annotation.NonNull;

import com.application.xeropan.core.XAudio;
import com.application.xeropan.models.enums.AssetType;
import com.google.gson.annotations.SerializedName;

public class AssetDTO extends DTO implements XAudio {

    private String url;

    @SerializedName("asset_type")
    private AssetType assetType;

    public AssetDTO() {
    }

    public AssetType getAssetType() {
        return assetType;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        // String conversion yields the URL.
        return url;
    }

    public AssetDTO(int id, String url, AssetType assetType){
        this.id = id;
        this.url = url;
        this.assetType = assetType;
    }

    /**
     * Leaves id at the inherited default of 0; use the three-argument constructor when an id is
     * known.
     */
    public AssetDTO(String url, AssetType assetType) {
        this.url = url;
        this.assetType = assetType;
    }
}
