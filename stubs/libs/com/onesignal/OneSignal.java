// Stand-in for the OneSignal push service: keeps the sent tags in memory, as there is no push service here.
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    private static final Map<String, String> TAGS = new HashMap<>();

    public static void sendTag(String key, String value) {
        synchronized (TAGS) {
            TAGS.put(key, value);
        }
    }
}
