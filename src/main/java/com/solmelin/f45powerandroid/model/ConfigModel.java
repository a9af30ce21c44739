/*
 * Gson maps a configuration response onto this class: the usual envelope fields plus hashid, an ip
 * map, week, weekday and notes. When week or weekday are missing from the JSON, they stay 0.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ConfigModel implements Serializable {

    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public String data;
    @SerializedName("errors")
    public String errors;
    @SerializedName("userData")
    public boolean userData;
    @SerializedName("operation")
    public String operation;

    @SerializedName("hashid")
    public String hashid;
    /**
     * JSON object keys are always strings, so Gson parses each one into an Integer. A non-numeric
     * key makes deserialisation fail.
     */
    @SerializedName("ip")
    public Map<Integer,String> ip;
    @SerializedName("week")
    public int week;
    @SerializedName("weekday")
    public int weekday;
    @SerializedName("notes")
    public String notes;
}
