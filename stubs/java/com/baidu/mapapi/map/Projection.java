package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's Projection: converts a point on the map view to a LatLng with the Web Mercator projection
 * (256 px tiles, 2^zoom tiles a side) around the map's centre.
 */
public class Projection {

    private final MapStatus status;

    Projection(MapStatus status) {
        this.status = status;
    }

    public LatLng fromScreenLocation(Point p) {
        double world = 256 * Math.pow(2, status.zoom);
        double cx = (status.target.longitude + 180) / 360 * world;
        double s = Math.sin(Math.toRadians(status.target.latitude));
        double cy = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
        double x = cx + p.x - status.targetScreen.x, y = cy + p.y - status.targetScreen.y;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360 - 180);
    }
}
