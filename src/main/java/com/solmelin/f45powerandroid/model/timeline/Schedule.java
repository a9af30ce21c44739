/*
 * Plain holder of a scheduled workout's time, date, name and timestamp.
 */
package com.solmelin.f45powerandroid.model.timeline;

public class Schedule {

    public String time;
    public String date;
    public String workout;

    public Long timeStamp;
}
