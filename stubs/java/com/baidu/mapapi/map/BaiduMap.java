package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's BaiduMap: keeps the map's centre and zoom (no tiles and no location layer are drawn) and
 * passes the view's touches to the touch listener.
 */
public class BaiduMap {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;
    OnMapTouchListener touchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) zoom = Math.max(3, Math.min(21, update.zoom));
        if (update.target != null) target = update.target;
    }

    /** Applied at once: the stand-in draws no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public Projection getProjection() {
        return new Projection(getMapStatus());
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Without effect here: the stand-in draws no location layer. */
    public void setMyLocationEnabled(boolean enabled) { }

    /** Without effect here: the stand-in draws no location layer. */
    public void setMyLocationData(MyLocationData data) { }
}
