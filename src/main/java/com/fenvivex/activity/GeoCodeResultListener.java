/*
 * Receives geocoder results for BaiduMapSelectLocationActivity and writes them straight into its
 * fields. Forward results are only checked and then dropped. A successful reverse result sets the
 * activity's address description, rebuilds infoList with a current-location entry followed by any
 * nearby POIs, resets the adapter and hides the progress view. A failed reverse result shows a
 * toast and leaves the list unchanged.
 */
package com.fenvivex.activity;

import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

class GeoCodeResultListener implements OnGetGeoCoderResultListener {

    final BaiduMapSelectLocationActivity activity;

    GeoCodeResultListener(BaiduMapSelectLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            activity.showToast("出错了");
            return;
        }
        // 获取地理位置描述
        ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();

        activity.currentAddressDesc.setProvinceDesc(component.province);
        activity.currentAddressDesc.setCityDesc(component.city);
        activity.currentAddressDesc.setDistrictDesc(component.district);
        // The street becomes the base detail, and getLocationInfo later appends the chosen POI
        // name to it.
        activity.currentAddressDesc.setDetail(component.street);

        PoiInfo thisLocation = new PoiInfo();
        thisLocation.address = result.getAddress();
        thisLocation.location = result.getLocation();
        // This marker name lets getLocationInfo recognise the bare location row and add no name
        // for it.
        thisLocation.name = "[位置]";

        // 清空原有的列表数据
        activity.infoList.clear();
        // The current location always becomes row 0, and setSelection(0) scrolls back to it.
        activity.infoList.add(thisLocation);

        if (result.getPoiList() != null) {
            activity.infoList.addAll(result.getPoiList());
        }

        activity.adapter.addList(activity.infoList);
        activity.listView.setSelection(0);

        activity.progressBarContainer.setVisibility(View.GONE);
    }
}
