package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context for the map and search stand-ins,
 * and gives the one android.location.Geocoder per application that the location and search stand-ins ask (so a run
 * or test can set its answers).
 */
public class SDKInitializer {

    private static Context context;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Geocoder getGeocoder(Context c) {
        if (geocoderContext != c.getApplicationContext()) {
            geocoderContext = c.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }
}
