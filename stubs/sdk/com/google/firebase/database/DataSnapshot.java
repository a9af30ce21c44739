// Stand-in for Firebase Realtime Database: the JSON read at a location ("null" when empty).
package com.google.firebase.database;

public class DataSnapshot {
    private final String json;

    DataSnapshot(String json) {
        this.json = json;
    }

    public boolean exists() {
        return json != null && !json.isEmpty() && !json.equals("null");
    }
}
