/*
 * Top-level timeline record read by Gson; timeline maps integer keys to entries, and Gson converts
 * each JSON key to Integer, failing on non-numeric keys.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Data implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("timeline")
    public Map<Integer, TimelineEntryModel> timeline;

}
