/*
 * Holds a named video reference and its duration, both read by Gson as strings; duration needs
 * parsing before arithmetic.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable{

    @SerializedName("name")
    public String name;

    @SerializedName("video")
    public String video;

    @SerializedName("duration")
    public String duration;

}
