// Stand-in for the Fabric Crashlytics SDK (not served): prints what it is given.
package com.crashlytics.android;

public class Crashlytics {
    public static void log(String message) {
        System.err.println("Crashlytics: " + message);
    }

    public static void logException(Throwable throwable) {
        System.err.println("Crashlytics exception: " + throwable);
    }
}
