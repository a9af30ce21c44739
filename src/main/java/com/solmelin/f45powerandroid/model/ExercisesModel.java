/*
 * Gson model of the exercise catalogue answer: a success flag and one ExerciseModel per exercise,
 * each field mapped from its snake_case JSON key.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The exercise catalogue.
 */
public class ExercisesModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("data")
    public List<ExerciseModel> data;

    /**
     * A non-static inner class, so each instance belongs to the enclosing ExercisesModel. Every
     * field except the numeric id is kept as a String.
     */
    public class ExerciseModel {
        @SerializedName("id")
        public int id;

        @SerializedName("exercise")
        public String exercise;

        @SerializedName("equipment")
        public String equipment;

        /**
         * The JSON key muscle_group maps to muscleGroup; the other fields keep their JSON names.
         */
        @SerializedName("muscle_group")
        public String muscleGroup;

        @SerializedName("explanation_time")
        public String explanation_time;

        @SerializedName("notes")
        public String notes;

        @SerializedName("filename")
        public String filename;

        @SerializedName("newvideo")
        public String newvideo;

        @SerializedName("status")
        public String status;

        @SerializedName("timestamp")
        public String timestamp;

        @SerializedName("alternative_exercise")
        public String alternative_exercise;

        @SerializedName("alternative_exercise_id")
        public String alternative_exercise_id;
    }
}
