package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Stand-in for Baidu's MapView: an empty view holding a BaiduMap, whose touch listener gets the view's touches. */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Without effect here: the stand-in draws no controls. */
    public void showScaleControl(boolean show) { }

    /** Without effect here: the stand-in draws no controls. */
    public void showZoomControls(boolean show) { }

    /** Without effect here: the stand-in holds no map resources to pause, resume or free. */
    public void onResume() { }

    /** Without effect here: the stand-in holds no map resources to pause, resume or free. */
    public void onPause() { }

    /** Without effect here: the stand-in holds no map resources to pause, resume or free. */
    public void onDestroy() { }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) map.touchListener.onTouch(event);
        return true;
    }
}
