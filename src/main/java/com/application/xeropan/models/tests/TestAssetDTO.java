package com.application.xeropan.models.tests;

import com.application.xeropan.models.dto.AssetDTO;
import com.google.gson.annotations.SerializedName;

/**
 * The asset of a test; a video or audio may be cut to start_time..end_time.
 */
public class TestAssetDTO extends AssetDTO {

    @SerializedName("youtube_video_id")
    private String youtubeVideoId;

    @SerializedName("start_time")
    private int startTime;

    @SerializedName("end_time")
    private int endTime;

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }
}
