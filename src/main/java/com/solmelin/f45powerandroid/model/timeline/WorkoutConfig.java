/*
 * Holds a workout's timing settings, read by Gson as ints, plus two unannotated fields.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkoutConfig implements Serializable {

    @SerializedName("work")
    public int work;

    @SerializedName("rest")
    public int rest;

    /**
     * Names shift against the keys: sets reads rounds, repeats reads sets, and rounds reads
     * workoutrounds.
     */
    @SerializedName("rounds")
    public int sets;

    @SerializedName("sets")
    public int repeats;

    @SerializedName("workoutrounds")
    public int rounds;

    @SerializedName("workout_name")
    public String workoutName;

    public String task;
    public int runtimeSequence;

}
