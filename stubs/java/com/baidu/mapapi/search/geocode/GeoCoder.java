/*
 * Unlike Baidu's GeoCoder, no Baidu service is asked: at most 10 addresses are requested, an
 * IOException is reported as NETWORK_ERROR, and a null or empty answer is reported as
 * RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's GeoCoder: reverse geocoding through android.location.Geocoder (SDKInitializer.getGeocoder),
 * the result delivered on the main looper. The first address describes the point; every address found becomes a
 * nearby PoiInfo.
 */
public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(search(option.location));
            }
        });
        return true;
    }

    /** Results not yet delivered are dropped. */
    public void destroy() {
        listener = null;
    }

    private static ReverseGeoCodeResult search(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = point;
        List<Address> list = null;
        try {
            list = SDKInitializer.getGeocoder(SDKInitializer.getContext()).getFromLocation(point.latitude, point.longitude, 10);
        } catch (IOException e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            return result;
        }
        if (list == null || list.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        Address a = list.get(0);
        result.addressDetail.province = a.getAdminArea();
        result.addressDetail.city = a.getLocality();
        result.addressDetail.district = a.getSubLocality();
        result.addressDetail.street = a.getThoroughfare();
        result.address = a.getAddressLine(0);
        result.poiList = new ArrayList<>();
        for (Address place : list) {
            PoiInfo poi = new PoiInfo();
            poi.name = place.getFeatureName();
            poi.address = place.getAddressLine(0);
            poi.location = place.hasLatitude() && place.hasLongitude() ? new LatLng(place.getLatitude(), place.getLongitude()) : point;
            result.poiList.add(poi);
        }
        return result;
    }
}
