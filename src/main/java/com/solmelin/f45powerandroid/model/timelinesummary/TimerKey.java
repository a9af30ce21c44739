/*
 * Gson model for a timer entry with work, rest, sets and repeats as strings plus a playbook
 * description override; the constructor presets key to timer.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class TimerKey extends BaseSummaryModel {
    public TimerKey() {
        key = "timer";
    }

    @SerializedName("work")
    public String work;

    @SerializedName("rest")
    public String rest;

    @SerializedName("sets")
    public String sets;

    @SerializedName("repeats")
    public String repeats;

    @SerializedName("overwrite_playbook_description")
    public String overwrite_playbook_description;
}
