/*
 * Started service that runs an embedded HTTP server through NanoHttpdManager on a fixed port and
 * rebroadcasts each message it reports as an Intent. The server is built on the first start
 * command, and later starts reuse it. onDestroy stops it and clears the field, so a later start
 * builds a new one.
 */
package com.solmelin.f45powerandroid.helper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.interfaces.NanoHttpdCallback;
import com.solmelin.f45powerandroid.helper.services.nanohttpd.NanoHttpdManager;

import java.io.IOException;

public class NanoHttpdService extends Service {

    private static final String TAG = "NanoHTTPDService";
    private static volatile NanoHttpdService _instance;
    private NanoHttpdManager mNanoHttpdManager;

    public static synchronized NanoHttpdService getInstance() {
        if (_instance == null) {
            _instance = new NanoHttpdService();
        }
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Repeat start commands skip construction, so one service instance holds at most one
        // manager.
        if (mNanoHttpdManager == null) {
            try {
                mNanoHttpdManager = new NanoHttpdManager(getApplicationContext(), 12345, new NanoHttpdCallback() {
                    @Override
                    public void onMessageReceived(String message) {
                        Intent intent = new Intent();
                        // Receivers must register for this exact action string and read the text
                        // from the "MESSAGE" extra.
                        intent.setAction("NanoHttpdBroadcastReceiver");
                        intent.putExtra("MESSAGE", message);
                        sendBroadcast(intent);
                    }
                });
                mNanoHttpdManager.start();
            } catch (IOException ioe) {
                // If the constructor throws, the field stays null and the next start tries again;
                // if start() throws, the field is already set and no retry happens.
                ioe.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Shutting down " + getClass().getName());
        if (mNanoHttpdManager != null) {
            mNanoHttpdManager.stop();
            mNanoHttpdManager = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
