package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson model of a studio's timeline: the studio's settings and program in json, the TVs it knows
 * (ip in the older format, ip_list in the newer) and the hash the controller compares.
 */
public class TimelineModel {

    @SerializedName("hash")
    public String hash;

    /**
     * 0 when the key is missing.
     */
    @SerializedName("currenttimestamp")
    public long currenttimestamp;

    @SerializedName("from_local")
    public boolean from_local;

    @SerializedName("apk_name")
    public String apk_name;

    /**
     * Either list may be absent and left null, so readers check both.
     */
    @SerializedName("ip")
    public ScreenTimestampModel[] ip;

    /** Screens by screen key ("0" is the timer), each with every address it reported. */
    @SerializedName("ip_list")
    public Map<String, IpListScreen[]> ip_list;

    @SerializedName("json")
    public Json json;

    @Override
    public String toString() {
        // Only hash and timestamp, so a log line stays short.
        return "TimelineModel{hash=" + hash + ", currenttimestamp=" + currenttimestamp + "}";
    }

    /**
     * Gson turns the keys of schedules into Long and those of timeline into Integer. One
     * non-numeric key fails the whole parse. A second without an entry makes get return null.
     */
    public static class Json {
        @SerializedName("franchisee")
        public FranchiseeModel franchisee;

        @SerializedName("week")
        public String week;

        @SerializedName("weekday")
        public String weekday;

        /**
         * 0 when the key is missing.
         */
        @SerializedName("current_workout_id")
        public int current_workout_id;

        @SerializedName("workout_config")
        public WorkoutConfig workout_config;

        /** Class start times in epoch seconds mapped to "time|workout|date". */
        @SerializedName("schedules")
        public LinkedHashMap<Long, String> schedules;

        /** One entry per second of the workout. */
        @SerializedName("timeline")
        public Map<Integer, TimelineEntryModel> timeline;

        @SerializedName("workout_info")
        public List<WorkOutInfo> workout_info;

        /** Album data by date (yyyy-MM-dd). */
        @SerializedName("audioData")
        public Map<String, List<AudioData>> audioData;

        @SerializedName("tv_dependencies")
        public TvDependencies tv_dependencies;

        public static class WorkOutInfo {
            @SerializedName("name")
            public String name;

            @SerializedName("logo")
            public Logo logo;

            public static class Logo {
                @SerializedName("large")
                public String large;
            }
        }

        public static class TvDependencies {
            @SerializedName("exp_list")
            public ExpList exp_list;

            public static class ExpList {
                /** A JSON document of feature switches, e.g. tv_authentication. */
                @SerializedName("description")
                public String description;
            }
        }
    }

    public static class IpListScreen {
        @SerializedName("id")
        public int id;

        @SerializedName("ip")
        public String ip;

        @SerializedName("timestamp")
        public long timestamp;

        /**
         * Gson keeps this initial value when the key is absent.
         */
        @SerializedName("authStatus")
        public String authStatus = "none";
    }
}
