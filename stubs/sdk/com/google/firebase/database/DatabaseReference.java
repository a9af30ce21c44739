// Stand-in for Firebase Realtime Database: a location read once over HTTP as <url>.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class DatabaseReference {
    private final String url;
    private final Set<ValueEventListener> listeners = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    DatabaseReference(String url) {
        this.url = url;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        final Handler main = new Handler(Looper.getMainLooper());
        // Firebase keeps a value listener attached and calls onDataChange again on each later
        // change; this stub fetches the location once on a new thread and calls back at most once.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url + ".json").openConnection();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                final String json = out.toString("UTF-8").trim();
                main.post(() -> {
                    if (listeners.contains(listener)) {
                        listener.onDataChange(new DataSnapshot(json));
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (listeners.contains(listener)) {
                        listener.onCancelled(new DatabaseError(e.getMessage()));
                    }
                });
            }
        }).start();
        return listener;
    }

    /** A removed listener hears nothing more from this location. */
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
