/*
 * Media asset inside lesson content: asset type, URL, optional YouTube video id and start/end
 * times, read from JSON under Gson names. It is exposed as an XAudio through its URL. It can also
 * be built from a TestAssetDTO, which supplies all of these fields, or from an AssetDTO, which
 * supplies only id and url.
 */
package com.application.xeropan.models.content;

import androidx.annotation.NonNull;

import com.application.xeropan.core.XAudio;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.models.tests.TestAssetDTO;
import com.google.gson.annotations.SerializedName;

public class ContentAssetModel extends ContentModel implements XAudio {

    @SerializedName("asset_type")
    AssetType assetType;

    String url;

    @SerializedName("youtube_video_id")
    String youtubeVideoId;

    /**
     * start_time and end_time are kept as plain ints and stay 0 when absent or not copied.
     */
    @SerializedName("start_time")
    int startTime;

    @SerializedName("end_time")
    int endTime;

    public ContentAssetModel(){ }

    public AssetType getAssetType() {
        return assetType;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

    @NonNull
    @Override
    public String toString() {
        // String conversion yields the URL.
        return url;
    }

    public ContentAssetModel(TestAssetDTO dto){
        setId(dto.getId());
        setAssetType(dto.getAssetType());
        setUrl(dto.getUrl());
        setStartTime(dto.getStartTime());
        setEndTime(dto.getEndTime());
        setYoutubeVideoId(dto.getYoutubeVideoId());
    }

    /**
     * AssetDTO's asset type is not copied, so assetType stays null, times stay 0 and
     * youtubeVideoId stays null.
     */
    public ContentAssetModel(AssetDTO dto){
        setId(dto.getId());
        setUrl(dto.getUrl());
    }
}
