/*
 * Gson model for a key frame entry holding a label and a duration string.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class KeyFrameKey extends BaseSummaryModel {
    @SerializedName("label")
    public String label;

    @SerializedName("duration")
    public String duration;
}
