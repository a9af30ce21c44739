/*
 * Gson model for an entry carrying text shown on screen.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class TextOnScreenKey extends BaseSummaryModel {
    @SerializedName("text")
    public String text;
}
