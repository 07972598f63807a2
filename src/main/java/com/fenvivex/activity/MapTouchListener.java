/*
 * On each finger lift over the map, reverse-geocodes the point at the map status's target screen
 * position. It then shows the activity's progress view until GeoCodeResultListener hides it. Other
 * touch actions are ignored, so one geocode runs per gesture.
 */
package com.fenvivex.activity;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

class MapTouchListener implements BaiduMap.OnMapTouchListener {

    final BaiduMapSelectLocationActivity activity;

    MapTouchListener(BaiduMapSelectLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouch(MotionEvent event) {

        // 获取屏幕中点的经纬度

        if (event.getAction() == MotionEvent.ACTION_UP) {

            Point point = activity.baiduMap.getMapStatus().targetScreen;
            LatLng target = activity.baiduMap.getProjection().fromScreenLocation(point);
            // 以屏幕中点的经纬度逆向地理编码获取对应的地理位置描述
            activity.geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(target));
            activity.progressBarContainer.setVisibility(View.VISIBLE);
        }
    }
}
