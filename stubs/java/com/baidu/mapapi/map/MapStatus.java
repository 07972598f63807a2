package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for Baidu's MapStatus: the map's centre, zoom level and the centre's point on the view. */
public class MapStatus {

    /**
     * No rotate or overlook here, unlike Baidu's MapStatus, which also carries both.
     */
    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }
}
