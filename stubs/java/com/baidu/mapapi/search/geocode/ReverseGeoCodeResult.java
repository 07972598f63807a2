package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for Baidu's ReverseGeoCodeResult: the address of a point and the places android.location.Geocoder lists near it. */
public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province, city, district, street;
    }

    AddressComponent addressDetail = new AddressComponent();
    String address;
    LatLng location;
    List<PoiInfo> poiList;

    public AddressComponent getAddressDetail() { return addressDetail; }

    public String getAddress() { return address; }

    public LatLng getLocation() { return location; }

    public List<PoiInfo> getPoiList() { return poiList; }
}
