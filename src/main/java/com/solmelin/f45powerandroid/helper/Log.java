/*
 * Stands in for android.util.Log with the same call shapes. Verbose, info and debug calls are
 * discarded. Warning and error calls report to Firebase Crashlytics as non-fatal exceptions. The
 * tag is never sent, and showLog is not read here.
 */
package com.solmelin.f45powerandroid.helper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Log {

    public static boolean showLog = true;

    public static void v(String tag, String msg){
    }
    public static void v(String tag, String msg, Throwable tr){
    }
    public static void i(String tag, String msg){
    }
    public static void i(String tag, String msg, Throwable tr){
    }
    public static void d(String tag, String msg) {
    }
    public static void d(String tag, String msg, Throwable tr) {
    }
    public static void e(String tag, String msg){
        // Without a Throwable, the message is wrapped in a new Exception so Crashlytics gets a
        // stack trace that starts here.
        FirebaseCrashlytics.getInstance().recordException(new Exception(msg) );
    }
    public static void e(String tag, String msg, Throwable tr){
        // With a Throwable, only tr is recorded and msg is dropped.
        FirebaseCrashlytics.getInstance().recordException(tr );
    }

    public static void w(String tag, String msg){
        FirebaseCrashlytics.getInstance().recordException(new Exception(msg) );
    }
    public static void w(String tag, String msg, Throwable tr){
        FirebaseCrashlytics.getInstance().recordException(tr );
    }
}
