package com.solmelin.f45powerandroid.model;

/**
 * One row of the settings list; action names what a tap on it does.
 */
public class SettingItem {
    public String title;
    public String value;
    /**
     * Defaults to empty rather than null.
     */
    public String description = "";
    public String action;
    public String color;
    public boolean enabled;
    /**
     * Has no setter, so the tag is fixed at construction.
     */
    private String tag;

    public SettingItem(String title, String value, String action, String tag) {
        this.title = title;
        this.value = value;
        this.action = action;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
