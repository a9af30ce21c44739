/*
 * Gson model for a single video entry with a duration, a video name and landscape and portrait
 * video fields; the constructor presets key to video.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class VideoOnScreenKey extends BaseSummaryModel {
    @SerializedName("duration")
    public String duration;

    @SerializedName("videoName")
    public String videoName;

    @SerializedName("landscape_video")
    public String landscape_video;

    @SerializedName("portrait_video")
    public String portrait_video;

    public VideoOnScreenKey() {
        key = "video";
    }
}
