/*
 * Callback handed to NanoHttpdManager to receive message strings.
 */
package com.solmelin.f45powerandroid.helper.interfaces;

public interface NanoHttpdCallback {
    void onMessageReceived(String message);
}
