/*
 * Gson-mapped radio service reply: operation name, success flag, error list, per-track entries and
 * a user flag. Each field reads the JSON key named in its annotation.
 */
package com.solmelin.f45powerandroid.model.f45fm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FMRadioRequestResponse {

    @SerializedName("operation")
    @Expose
    public String operation;
    @SerializedName("success")
    @Expose
    public Boolean success;
    /**
     * Both lists start null and stay null when the JSON omits their keys, so callers must check
     * before iterating.
     */
    @SerializedName("errors")
    @Expose
    public List<String> errors = null;
    @SerializedName("data")
    @Expose
    public List<Data> data = null;
    @SerializedName("userData")
    @Expose
    public Boolean userData;

    /**
     * One reply entry pairing a track with liked and likes values, all kept as strings.
     */
    public class Data {

        @SerializedName("track")
        @Expose
        public String track;
        @SerializedName("liked")
        @Expose
        public String liked;
        @SerializedName("likes")
        @Expose
        public String likes;

    }

}
