/*
 * Serializable Gson model pairing a station number, as text, with an exercise name.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StationModel implements Serializable {

    @SerializedName("stationNumber")
    public String stationNumber;
    @SerializedName("exerciseName")
    public String exerciseName;

}
