/*
 * Lets the user pick a place on a map: it tracks the device location, reverse-geocodes a point,
 * and lists the address plus nearby points of interest. The first location fix, and every finger
 * lift on the map through MapTouchListener, starts a reverse geocode. GeoCodeResultListener then
 * fills currentAddressDesc and infoList and hides the progress view. The user ticks one row in
 * NearbyPlaceListAdapter, and the title-bar confirm action calls send, which returns a
 * LocationInfo under RESULT_KEY with RESULT_OK. The map, location client, geocoder and broadcast
 * receiver are set up in onStart and released in onStop.
 */
package com.fenvivex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.AddressDesc;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapSelectLocationActivity extends BaseActivity {

    private static final String TAG = BaiduMapSelectLocationActivity.class.getSimpleName();

    /**
     * Extra key under which callers read the chosen LocationInfo from the result Intent.
     */
    public static final String RESULT_KEY = "location";

    private MapView mapView;
    BaiduMap baiduMap;

    @Override
    protected int getContentLayoutId() {
        return R.layout.baidu_map_select_location_activity;
    }

    @Override
    protected void init() {

        // Title-bar confirm action; send refuses to finish until a row is ticked.
        addTitleTextFunction("确定", new OnTitleWidgetClickCallback() {
            @Override
            public void onClick(View v, int index) {

                send();
            }
        });

        initList();
    }

    @Override
    protected void onWidgetClick(View v) {

    }

    @Override
    protected String getTitleText() {
        return "选择定位";
    }

    NearbyPlaceListAdapter adapter;
    ListView listView;

    /**
     * The adapter gets the same list object that GeoCodeResultListener later clears, refills and
     * passes back through addList.
     */
    private void initList() {

        infoList = new ArrayList<>();
        adapter = new NearbyPlaceListAdapter(getLayoutInflater(), infoList);
        listView.setAdapter(adapter);
    }

    /**
     * 准备定位
     */
    private LocationClient locationClient = null;
    /**
     * Cleared on the first fix and never set back. After onStop and onStart the camera is not
     * re-centred, and only map touches trigger new geocodes.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    GeoCoder geoCoder = null;

    private void initGeoCoder() {
        // 创建地理编码检索实例
        geoCoder = GeoCoder.newInstance();
        // 设置地理编码检索监听者
        geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);

    }

    private void initBaiduMap() {
        this.mapView.showScaleControl(true);
        this.mapView.showZoomControls(false);

        baiduMap = this.mapView.getMap();

        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20));

        baiduMap.setOnMapTouchListener(touchListener); // 地图手势监听事件

        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * A new client is made on every onStart because onStop stops the old one. The listener it
     * registers drives the first-fix geocode.
     */
    private void initLocationClient() {

        // 定位初始化
        this.locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new MyBDLocationListner());
        locationClient.setLocOption(getLocationOption());
        locationClient.start();
    }

    private LocationClientOption getLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // With a non-zero scan span the client keeps reporting fixes. Each fix updates the
        // location layer, but only the first moves the camera.
        option.setScanSpan(5000);
        return option;
    }

    private class MyBDLocationListner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Ignores fixes that carry no data or arrive when no map view is held.
            if (location == null || mapView == null) {
                return;
            }

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng pos = new LatLng(latitude, longitude);// 获取地址位置
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(pos);
                baiduMap.animateMapStatus(update);

                // 发起反编码的检索
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(pos));
            }
        }
    }

    /**
     * 注册广播
     */
    private SDKReceiver receiver;

    /**
     * Listens for the two error actions handled by SDKReceiver. The receiver object is replaced on
     * every onStart and unregistered in onStop.
     */
    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        receiver = new SDKReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag exists from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, iFilter);
    }

    /**
     * initBaiduMap runs before initLocationClient so that baiduMap is set when the location
     * listener writes location data to it.
     */
    @Override
    public void onStart() {
        super.onStart();

        registerReceiver();
        initBaiduMap();
        initLocationClient();
        initGeoCoder();
    }

    /**
     * Releases what onStart created, so each start and stop pair registers and unregisters the
     * receiver exactly once.
     */
    @Override
    public void onStop() {

        super.onStop();

        this.locationClient.stop();
        this.geoCoder.destroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    /**
     * Forwards the lifecycle to mapView: onResume runs after the superclass call, while onPause
     * and onDestroy run before it.
     */
    @Override
    public void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 完成
     */
    final void send() {

        // With no ticked row it shows a toast and stays open. addList clears the tick whenever a
        // new geocode result arrives, so the user must pick again after moving the map.
        PoiInfo info = this.adapter.getSlecetPoiInfo();

        if (info == null) {
            Toast.makeText(this, "请从列表中勾选一个位置", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent it = new Intent();
        it.putExtra(RESULT_KEY, getLocationInfo(info));
        this.setResult(RESULT_OK, it);
        finish();
    }

    /**
     * Fills the location only when the POI has coordinates. The address is currentAddressDesc
     * itself, not a copy.
     */
    private LocationInfo getLocationInfo(PoiInfo info) {

        LocationInfo data = new LocationInfo();

        Location location = new Location();

        if (info.location != null) {
            location.setLatitude(info.location.latitude);
            location.setLongitude(info.location.longitude);
            data.setLocation(location);
        }

        AddressDesc addressDesc = currentAddressDesc;

        // Appends the POI name to the street detail. For example, detail "X Road" with POI "Y
        // Mall" gives "X RoadY Mall", while the "[位置]" row made for the bare location adds
        // nothing.
        addressDesc.setDetail(new StringBuilder(String.valueOf(currentAddressDesc.getDetail())).append(info.name.equals("[位置]") ? "" : info.name).toString());

        data.setAddressDesc(addressDesc);

        return data;
    }

    /**
     * The touch and geocode listeners are separate classes holding this activity, and they read
     * and write its package-visible fields directly.
     */
    private BaiduMap.OnMapTouchListener touchListener = new MapTouchListener(
            this);

    TextView textView;
    /**
     * Filled by GeoCodeResultListener from the latest reverse geocode and consumed by
     * getLocationInfo.
     */
    AddressDesc currentAddressDesc = new AddressDesc();

    private OnGetGeoCoderResultListener onGetGeoCoderResultListener = new GeoCodeResultListener(
            this);

    List<PoiInfo> infoList;

    /**
     * Shown by MapTouchListener when a geocode starts, and hidden by GeoCodeResultListener on a
     * successful result.
     */
    View progressBarContainer;
    Button confirmButton;

    /**
     * Maps the two SDK error actions to toasts; any other action is ignored.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Toast.makeText(context,
                        "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
                        Toast.LENGTH_SHORT).show();
            } else if (s
                    .equals("network error")) {
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds at most one selected PoiInfo, and rows compare against it with equals to draw the
     * check mark.
     */
    class NearbyPlaceListAdapter extends BaseAdapter {

        private List<PoiInfo> list;
        private LayoutInflater inflater;

        public NearbyPlaceListAdapter(LayoutInflater inflater, List<PoiInfo> list) {
            this.list = list;
            this.inflater = inflater;
        }

        /**
         * Resets the selection before swapping lists, so a tick never points at an entry from an
         * earlier result.
         */
        public void addList(List<PoiInfo> list) {

            selectItem = null;
            this.list = list;
            notifyDataSetChanged();
        }

        PoiInfo selectItem;

        public PoiInfo getSlecetPoiInfo() {
            return selectItem;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PoiInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder mHolder;

            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_nearby_place, parent, false);
                mHolder = new MyViewHolder();
                mHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.tv_address = (TextView) convertView
                        .findViewById(R.id.tv_address);
                mHolder.iv_select = (ImageView) convertView
                        .findViewById(R.id.iv_select);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MyViewHolder) convertView.getTag();
            }

            PoiInfo poiInfo = list.get(position);

            mHolder.tv_name.setText(poiInfo.name);
            mHolder.tv_address.setText(poiInfo.address);

            if (poiInfo.equals(selectItem)) {
                mHolder.iv_select
                        .setImageResource(R.drawable.icon_check_box_selected);
            } else {
                mHolder.iv_select
                        .setImageResource(android.R.color.transparent);
            }

            // The click listener is replaced on every bind because a recycled row may now show a
            // different PoiInfo.
            mHolder.ll.setOnClickListener(new OnItemClickListener(getItem(position)));
            return convertView;
        }

        class OnItemClickListener implements View.OnClickListener {

            PoiInfo poiInfo;

            OnItemClickListener(PoiInfo poiInfo) {
                this.poiInfo = poiInfo;
            }

            @Override
            public void onClick(View v) {
                // Writes through the activity's adapter field, which is this same adapter, then
                // redraws so the old tick clears and the new one shows.
                adapter.selectItem = this.poiInfo;
                NearbyPlaceListAdapter.this.notifyDataSetChanged();
            }
        }

        private class MyViewHolder {
            LinearLayout ll;
            TextView tv_name;
            TextView tv_address;
            ImageView iv_select;
        }
    }
}
