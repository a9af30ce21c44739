/*
 * One slideshow image entry read by Gson; image is filled from landscape_image, and a missing
 * duration leaves 0.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Slideshow implements Serializable {

    @SerializedName("landscape_image")
    public String image;

    @SerializedName("duration")
    public int duration;

    @SerializedName("key")
    public String key;

}
