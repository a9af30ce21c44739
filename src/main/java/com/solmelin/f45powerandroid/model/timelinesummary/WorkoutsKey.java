/*
 * Gson model for a workouts entry with exercise count and per-exercise duration as strings; the
 * constructor presets key to workouts.
 */
package com.solmelin.f45powerandroid.model.timelinesummary;

import com.google.gson.annotations.SerializedName;

public class WorkoutsKey extends BaseSummaryModel {
    @SerializedName("number_of_exercises")
    public String numberOfExercises;
    @SerializedName("duration_per_exercise")
    public String durationPerExercise;

    public WorkoutsKey() {
        key = "workouts";
    }
}
