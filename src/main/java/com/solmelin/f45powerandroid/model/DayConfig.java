/*
 * Holds one calendar day for display: a Calendar plus a day label, a date label and a timestamp
 * string, all read and written through plain accessors.
 */
package com.solmelin.f45powerandroid.model;

import java.util.Calendar;

public class DayConfig {
    private Calendar calendar;
    private String formatted_day_label;
    private String formatted_date_label;
    private String calendarTimestamp;

    /**
     * The calendar starts at the current time in the default time zone and locale. The strings
     * start empty, so toString prints "" rather than null until a setter stores null.
     */
    public DayConfig() {
        calendar = Calendar.getInstance();
        formatted_day_label = "";
        formatted_date_label = "";
        calendarTimestamp = "";
    }

    /**
     * The calendar is left out of this output, so two objects with equal labels but different
     * dates print the same.
     */
    public String toString() {
        return "DayConfig(formatted_day_label=" + this.getFormatted_day_label() + ", formatted_date_label=" + this.getFormatted_date_label() + ", calendarTimestamp=" + this.getCalendarTimestamp() + ")";
    }

    /**
     * Returns the stored instance itself, so a caller that mutates it also changes this object.
     */
    public Calendar getCalendar() {
        return this.calendar;
    }

    /**
     * Stores the reference without copying it, and null is accepted.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public String getFormatted_day_label() {
        return this.formatted_day_label;
    }

    public void setFormatted_day_label(String formatted_day_label) {
        this.formatted_day_label = formatted_day_label;
    }

    public String getFormatted_date_label() {
        return this.formatted_date_label;
    }

    public void setFormatted_date_label(String formatted_date_label) {
        this.formatted_date_label = formatted_date_label;
    }

    public String getCalendarTimestamp() {
        return this.calendarTimestamp;
    }

    public void setCalendarTimestamp(String calendarTimestamp) {
        this.calendarTimestamp = calendarTimestamp;
    }
}
