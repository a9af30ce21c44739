/*
 * Holds a video entry read by Gson; unlike Video, name maps to videoName, and it adds display text
 * and number.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

public class Videos {

    @SerializedName("name")
    public String videoName;

    @SerializedName("video")
    public String video;

    @SerializedName("displaytext")
    public String displaytext;

    @SerializedName("displaynumber")
    public String displaynumber;

}
