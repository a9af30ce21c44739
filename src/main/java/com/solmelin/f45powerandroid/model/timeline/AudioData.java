/*
 * Holds audio entry links read by Gson as strings; musicDuration is filled from the JSON duration
 * key and stays text.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

public class AudioData {

    @SerializedName("cover")
    public String cover;

    @SerializedName("workout")
    public String workout;

    @SerializedName("music")
    public String music;

    @SerializedName("link")
    public String link;

    @SerializedName("duration")
    public String musicDuration;

}
