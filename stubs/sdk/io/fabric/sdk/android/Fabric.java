// Stand-in for the Fabric SDK (not served): nothing initialises it, so it reports false.
package io.fabric.sdk.android;

public class Fabric {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
