package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One second of a workout timeline: what the TVs show (key), the timer mode and set, and the
 * countdown it belongs to.
 */
public class TimelineEntryModel implements Serializable {

    @SerializedName("key")
    public String key;

    @SerializedName("mode")
    public String mode;

    @SerializedName("value")
    public String value;

    /**
     * Numeric fields are 0 when the key is missing.
     */
    @SerializedName("set")
    public int set;

    @SerializedName("countdown")
    public int countdown;

    @SerializedName("countdown_duration")
    public int countdown_duration;

    @SerializedName("progress")
    public int progress;

    @SerializedName("landscape_image")
    public String landscape_image;
}
