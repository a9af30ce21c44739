/*
 * greenDAO entity for one row of TIMELINES, holding the whole timeline as text. TimelinesDao reads
 * and writes it through the setters and getters.
 */
package com.solmelin.f45powerandroid.model.f45powerdao;

/**
 * A timeline saved for offline mode, labelled "Week N Day M" in weekday.
 */
public class Timelines {

    /**
     * Null until inserted; TimelinesDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    /**
     * Primitive, to match the NOT NULL TIMESTAMP column; an unset value is stored as 0.
     */
    private long timestamp;
    private String hash;
    private String weekday;
    private String timeline;

    /**
     * Used where a row is filled through the setters instead of the constructor.
     */
    public Timelines() {
    }

    public Timelines(Long id, long timestamp, String hash, String weekday, String timeline) {
        this.id = id;
        this.timestamp = timestamp;
        this.hash = hash;
        this.weekday = weekday;
        this.timeline = timeline;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }
}
