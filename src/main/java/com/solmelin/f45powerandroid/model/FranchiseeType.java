/*
 * Gson maps one franchisee type entry onto this class, including its name, abbreviation, slug, tab
 * and scheduling flags, date range, week, order and base week. Numbers and flags are kept as
 * strings.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

public class FranchiseeType {
    @SerializedName("id")
    public String id;
    @SerializedName("type_name")
    public String typeName;
    @SerializedName("abbr")
    public String abbr;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("schedulable")
    public String schedulable;

      @SerializedName("slug")
    public String slug;
    @SerializedName("display_tab")
    public String displayTab;
    @SerializedName("set_global")
    public String setGlobal;
    /**
     * The start and end dates are Object, so Gson decides their runtime type from the JSON value.
     * A JSON null leaves them null.
     */
    @SerializedName("date_start")
    public Object dateStart;
    @SerializedName("date_end")
    public Object dateEnd;
    @SerializedName("week")
    public String week;
    @SerializedName("order")
    public String order;
    @SerializedName("base_week")
    public String baseWeek;
}
