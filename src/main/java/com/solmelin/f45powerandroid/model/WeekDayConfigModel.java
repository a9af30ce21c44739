/*
 * Gson maps the week/day timeline response onto this class. Each entry in data carries a week, a
 * weekday, a workout name and a timeline string.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeekDayConfigModel implements Serializable {
    @SerializedName("success")
    public Boolean success;
    /**
     * Starts as an empty list, so a response without "data" yields no entries. An explicit JSON
     * null still replaces it with null.
     */
    @SerializedName("data")
    public List<WeekDayModel> data = new ArrayList<>();
    @SerializedName("errors")
    public Object errors;
    @SerializedName("userData")
    public Boolean userData;
    @SerializedName("operation")
    public Object operation;

    public class WeekDayModel implements Serializable {
        @SerializedName("week")
        public String week;

        @SerializedName("weekday")
        public String weekday;
        /**
         * Reads the JSON key "workoutUrl" into a field named workoutName.
         */
        @SerializedName("workoutUrl")
        public String workoutName;

        @SerializedName("timeline")
        public String timeline;

        @Override
        public String toString() {
            // The leading "" forces string concatenation, and any null field prints as "null".
            return "" + week + " " + weekday + " " + workoutName + " " + timeline;
        }


    }

}
