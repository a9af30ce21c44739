/*
 * Wraps a response whose data key holds a JSON array, which Gson reads into an ArrayList of
 * WorkoutData entries.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.solmelin.f45powerandroid.model.WorkoutData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkoutAll implements Serializable {

    @SerializedName("operation")
    public String operation;

    @SerializedName("data")
    public ArrayList<WorkoutData> data;

}
