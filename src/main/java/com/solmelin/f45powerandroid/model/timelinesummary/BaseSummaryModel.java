/*
 * Shared Gson fields for timeline summary entries: entry type key, value and total duration.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class BaseSummaryModel {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("totalDuration")
    public int totalDuration;
}
