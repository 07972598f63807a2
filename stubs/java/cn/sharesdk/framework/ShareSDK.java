package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ShareSDK: gives one Platform per name, which records the shares instead of sending them. */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    /**
     * This body is empty, unlike ShareSDK's initSDK, which sets up the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) platforms.put(name, p = new Platform(name));
        return p;
    }
}
