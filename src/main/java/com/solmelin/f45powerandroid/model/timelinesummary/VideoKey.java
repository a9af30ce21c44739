/*
 * Gson model for a video list entry: a title and an array of summaries, each with name, video and
 * duration strings; the constructor presets key to videos.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class VideoKey extends BaseSummaryModel {

    public VideoKey() {
        key = "videos";
    }

    @SerializedName("title")
    public String title;

    @SerializedName("videos")
    public VideoSummary[] videos;

    public class VideoSummary {
        @SerializedName("name")
        public String name;

        @SerializedName("video")
        public String video;

        @SerializedName("duration")
        public String duration;
    }
}
