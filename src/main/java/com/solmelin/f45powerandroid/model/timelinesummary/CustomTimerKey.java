/*
 * Gson model for a custom timer summary entry, adding a data index, pod and superset counts, and
 * break, station and lap settings held as strings.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class CustomTimerKey extends BaseSummaryModel {
    /**
     * Integer and Boolean fields are boxed, so they stay null when the JSON lacks them.
     */
    @SerializedName("data_index")
    public Integer dataIndex;
    @SerializedName("pods")
    public Integer pods;
    @SerializedName("supersets")
    public Integer supersets;
    @SerializedName("break_between")
    public String breakBetween;
    @SerializedName("stations")
    public String stations;
    @SerializedName("laps")
    public String laps;
    @SerializedName("break_duration")
    public String breakDuration;
    @SerializedName("same_lap_timings")
    public Boolean sameLapTimings;
}
