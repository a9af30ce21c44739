/*
 * Mutable row model for one TV. Its fields are public and also read through the accessors.
 */
package com.solmelin.f45powerandroid.model;

/**
 * One row of the TV status screen.
 */
public class TVStatusItem {
    public boolean isActive;
    public String name;
    public String ip;
    public int screenId;
    /**
     * Boxed, starting at 0 rather than null.
     */
    public Long timestamp = 0L;
    /**
     * Starts at "none", matching the default of IpListScreen.authStatus.
     */
    public String authStatus = "none";
    public boolean isAuthing;
    public int updates;

    public TVStatusItem(boolean isActive, String name, String ip, int screenId) {
        this.isActive = isActive;
        this.name = name;
        this.ip = ip;
        this.screenId = screenId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getName() {
        return name;
    }
}
