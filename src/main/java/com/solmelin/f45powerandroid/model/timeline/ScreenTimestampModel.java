package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * One TV of the older "ip" list: its screen id, its address and when it last reported.
 */
public class ScreenTimestampModel {

    @SerializedName("screen_id")
    public String screen_id;

    @SerializedName("screen_ip")
    public String screen_ip;

    @SerializedName("timestamp")
    public long timestamp;

    @Override
    public String toString() {
        return screen_id + "|" + screen_ip + "|" + timestamp;
    }
}
