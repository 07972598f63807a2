package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for Baidu's PoiInfo: a named place near a searched point. */
public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
