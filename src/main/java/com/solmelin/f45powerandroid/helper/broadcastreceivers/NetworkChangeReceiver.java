/*
 * Turns connectivity-change broadcasts into calls on a listener given at construction. Each
 * broadcast reads a status code and a status string from NetworkUtilities and the active network,
 * then logs the action. Only CONNECTIVITY_ACTION broadcasts reach the listener, and when no
 * network is active it gets fixed placeholder values instead.
 */
package com.solmelin.f45powerandroid.helper.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.NetworkUtilities;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    OnNetworkChange networkChange;

    /**
     * Implemented by whoever constructs the receiver; the second argument carries a
     * ConnectivityManager network type, not a separate wifi flag.
     */
    public interface OnNetworkChange {
        void onNetworkChange(int status, int wifiStatus, String internetStatus);
    }

    public NetworkChangeReceiver(OnNetworkChange network) {
        this.networkChange = network;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int status = NetworkUtilities.getConnectivityStatus(context);
        String internetStatus = NetworkUtilities.getConnectivityStatusString(context);
        NetworkInfo activeNet = conn.getActiveNetworkInfo();
        Log.e(getClass().getSimpleName(), "network receiver: status=" + status + " action : " + intent.getAction());
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (activeNet != null) {
                networkChange.onNetworkChange(status, activeNet.getType(), internetStatus);
            } else {
                // No active network: status 0, type -1 and an empty string stand in for the
                // utility values read above.
                networkChange.onNetworkChange(0, -1, "");
            }
        }
    }
}
