package com.solmelin.f45powerandroid.helper.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmelin.f45powerandroid.helper.interfaces.NanoHttpdCallback;

/**
 * Hands the messages the app's HTTP server relays to the callback, and holds the offline
 * timeline that server answers with.
 */
public class NanoHttpdBroadcastReceiver extends BroadcastReceiver {
    /** The offline timeline's JSON, or {"success":"false"} when offline mode is off. */
    public static String response = "{\"success\":\"false\"}";
    public static String offlineWeekDay = "";
    private static NanoHttpdBroadcastReceiver instance;
    private NanoHttpdCallback callback;

    public static synchronized NanoHttpdBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new NanoHttpdBroadcastReceiver();
        }
        return instance;
    }

    public static String getResponse() {
        return response;
    }

    public void setCallback(NanoHttpdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a callback is set are dropped. A missing MESSAGE extra
        // reaches the callback as null.
        if (callback != null) {
            callback.onMessageReceived(intent.getStringExtra("MESSAGE"));
        }
    }
}
