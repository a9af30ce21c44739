/*
 * Gson model of a studio's stations for one workout day, plus a step that turns each station's
 * alternative list into a flat cycle of exercise ids. After parsing, callers run
 * setExerciseAlternativeMapping to fill alternateExercises from exercise_id and
 * alternate_exercises. Until then that field holds whatever the JSON gave it, usually null.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * A studio's stations for one workout day: which exercise each station uses, in which order, and
 * the alternatives it may switch to.
 */
public class ExercisesRelationModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("workout_id")
    public String workout_id;

    @SerializedName("data")
    public List<ExerciseRelation> data;

    /**
     * Gives every station with alternatives the cycle its alternates button walks: the station's
     * own exercise first, then each alternative.
     */
    public void setExerciseAlternativeMapping() {
        // With no station list there is nothing to map, and nothing is changed.
        if (data == null) {
            return;
        }
        for (ExerciseRelation relation : data) {
            // A station with a null or empty list gets null, so a second run clears any cycle left
            // over from earlier data.
            if (relation.alternate_exercises == null || relation.alternate_exercises.length == 0) {
                relation.alternateExercises = null;
                continue;
            }
            // One slot more than the alternatives, for the station's own exercise. For example,
            // exercise_id "7" with alternatives "12" and "15" gives ["7","12","15"].
            relation.alternateExercises = new String[relation.alternate_exercises.length + 1];
            relation.alternateExercises[0] = relation.exercise_id;
            for (int i = 0; i < relation.alternate_exercises.length; i++) {
                relation.alternateExercises[i + 1] = relation.alternate_exercises[i].exerciseId;
            }
        }
    }

    public static class ExerciseRelation {
        @SerializedName("id")
        public String id;

        @SerializedName("franchisee_id")
        public String franchisee_id;

        @SerializedName("exercise_id")
        public String exercise_id;

        @SerializedName("alternative_exercise_id")
        public String alternative_exercise_id;

        @SerializedName("use_alternative_exercise")
        public String use_alternative_exercise;

        @SerializedName("order")
        public String order;

        @SerializedName("notes")
        public String notes;

        @SerializedName("alternate_exercises")
        public Exercise[] alternate_exercises;

        /**
         * Has no SerializedName; setExerciseAlternativeMapping fills it after parsing.
         */
        public String[] alternateExercises;

        @Override
        public String toString() {
            // Prints the derived cycle, not the raw alternate_exercises array, and leaves out
            // franchisee_id and notes.
            return "ExerciseRelation{id=" + id + ", exercise_id=" + exercise_id + ", alternative_exercise_id="
                    + alternative_exercise_id + ", use_alternative_exercise=" + use_alternative_exercise
                    + ", order=" + order + ", alternateExercises=" + Arrays.toString(alternateExercises) + "}";
        }

        public static class Exercise {
            @SerializedName("exercise_id")
            public String exerciseId;

            @SerializedName("alternative_exercise")
            public String alternative_exercise;
        }
    }
}
