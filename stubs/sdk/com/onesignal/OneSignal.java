// Stand-in for the OneSignal push SDK (its dependencies are not served): keeps the tags it is sent.
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    private static final Map<String, String> TAGS = new HashMap<>();

    public static void sendTag(String key, String value) {
        TAGS.put(key, value);
    }

    public static String getTag(String key) {
        return TAGS.get(key);
    }
}
