/*
 * Gson model for a full countdown entry with duration and color strings; the constructor presets
 * key to full_countdown.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class FullCountdownKey extends BaseSummaryModel {
    @SerializedName("duration")
    public String duration;

    @SerializedName("color")
    public String color;

    public FullCountdownKey() {
        key = "full_countdown";
    }
}
