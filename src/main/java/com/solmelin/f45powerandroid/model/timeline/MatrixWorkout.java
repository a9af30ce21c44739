/*
 * Maps a JSON response wrapping one workout: the outer fields carry the operation name, success
 * flag, error text and base URL, while the nested Data holds the workout's timing, video and note
 * fields as strings, and its ExerciseRelation list ties exercises to station numbers and order.
 * Lombok's @ToString builds toString from the outer fields only; the nested classes keep Object's
 * toString, so data prints as class name and hash.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class MatrixWorkout
{

    @SerializedName("operation")
    public String operation;
    /**
     * Names the nested MatrixWorkout.Data, which shadows the package's top-level Data inside this
     * class.
     */
    @SerializedName("data")
    public Data data;
    /**
     * Primitive, so a response without the key reads as false.
     */
    @SerializedName("success")
    public boolean success;
    @SerializedName("errors")
    public String errors;
    @SerializedName("userData")
    public String userData;
    @SerializedName("apiBaseUrl")
    public String apiBaseUrl;

    /**
     * Non-static inner class, so code creating one directly needs an enclosing instance, as in
     * outer.new Data().
     */
    public class Data {

        @SerializedName("id")
        public String id;
        @SerializedName("program_id")
        public String programId;
        @SerializedName("franchisee_type")
        public String franchiseeType;
        @SerializedName("franchisee_type_id")
        public String franchiseeTypeId;
        @SerializedName("timeline")
        public String timeline;
        @SerializedName("year")
        public String year;
        @SerializedName("week")
        public String week;
        @SerializedName("weekday")
        public String weekday;
        @SerializedName("workout_name")
        public String workoutName;
        @SerializedName("circuit_movement")
        public String circuitMovement;
        @SerializedName("movement_vid_id")
        public String movementVidId;
        /**
         * WorkoutConfig reads the same work, rest, rounds, sets and workoutrounds keys as ints;
         * here they stay strings.
         */
        @SerializedName("work")
        public String work;
        @SerializedName("rest")
        public String rest;
        @SerializedName("workoutrounds")
        public String workoutrounds;
        @SerializedName("rounds")
        public String rounds;
        @SerializedName("sets")
        public String sets;
        @SerializedName("movement_image_filename")
        public String movementImageFilename;
        @SerializedName("notes")
        public String notes;
        @SerializedName("private_notes")
        public String privateNotes;
        @SerializedName("workout_information_video_mp4")
        public String workoutInformationVideoMp4;
        @SerializedName("workout_information_video_thumbnail")
        public String workoutInformationVideoThumbnail;
        @SerializedName("session_vid_id")
        public String sessionVidId;
        @SerializedName("session_video_mp4")
        public String sessionVideoMp4;
        @SerializedName("session_video_thumbnail")
        public String sessionVideoThumbnail;
        @SerializedName("status")
        public String status;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("approved_by_name")
        public String approvedByName;
        /**
         * Stays null, not empty, when the key is missing, so check for null before iterating.
         */
        @SerializedName("exercise_relations")
        public List<ExerciseRelation> exerciseRelations = null;
    }

    public class ExerciseRelation {

        @SerializedName("id")
        public String id;
        @SerializedName("workout_id")
        public String workoutId;
        @SerializedName("exercise_id")
        public String exerciseId;
        @SerializedName("alternative_exercise_id")
        public String alternativeExerciseId;
        /**
         * Station number and order are strings, so sorting them as text puts "10" before "2".
         */
        @SerializedName("station_number")
        public String stationNumber;
        /**
         * Kept per relation as a string; FranchiseeModel carries its own useAlternativeExercise,
         * and nothing here combines the two.
         */
        @SerializedName("use_alternative_exercise")
        public String useAlternativeExercise;
        @SerializedName("order")
        public String order;
        @SerializedName("notes")
        public String notes;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("status")
        public String status;
        @SerializedName("franchisee_id")
        public String franchiseeId;
        @SerializedName("update_flag")
        public String updateFlag;
    }
}
