/*
 * Gson model for an image countdown entry with a duration and landscape image string; the
 * constructor presets key to image_countdown.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class ImageCountdownKey extends BaseSummaryModel {
    @SerializedName("duration")
    public String duration;

    @SerializedName("landscape_image")
    public String landscapeImage;

    public ImageCountdownKey() {
        key = "image_countdown";
    }
}
