/*
 * Gson model for an image entry with a duration, an image name and landscape and portrait image
 * fields; the constructor presets key to image.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class ImageKey extends BaseSummaryModel {
    @SerializedName("duration")
    public String duration;

    @SerializedName("imageName")

    public String imageName;
    @SerializedName("landscape_image")
    public String landscape_image;
    @SerializedName("portrait_image")
    public String portrait_image;

    public ImageKey() {
        key = "image";
    }
}
