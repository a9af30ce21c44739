/*
 * Reports the phone's network. getConnectivityStatus classifies the active network and
 * getConnectivityStatusString names that result, while the Wi-Fi helpers ask the Wi-Fi service
 * directly. getNiceIPAddress falls back to Utilities.getIPAddress when Wi-Fi reports no address.
 */
package com.solmelin.f45powerandroid.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * What network the phone is on: 1 Wi-Fi, 2 mobile, 0 none.
 */
public class NetworkUtilities {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        // A connected network of any other type, such as Ethernet, also ends as
        // TYPE_NOT_CONNECTED, as does a missing connectivity service.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        switch (getConnectivityStatus(context)) {
            case TYPE_WIFI:
                return "WiFi";
            case TYPE_MOBILE:
                return "Mobile";
            default:
                return "None";
        }
    }

    public static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** The Wi-Fi network's name. */
    public static String getExtraNetworkInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // The SSID comes wrapped in double quotes, which are stripped, so a quoted Studio becomes
        // Studio; no connection info gives "".
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** The Wi-Fi address in dotted form, or the device's address when Wi-Fi gives none. */
    public static String getNiceIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An address of 0 means Wi-Fi has none, and then the first non-loopback IPv4 address of
        // any interface is used instead.
        int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return Utilities.getIPAddress(context);
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
