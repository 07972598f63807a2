/*
 * Hosts the main tab screen and ties it to location fixes and push events. init shows
 * MainTabSegment and starts the location client. Each fix that has country, province, city and
 * district sends a search request, and a successful reply stores the address field as the current
 * address. onCreate registers a receiver for the click and array push actions; it updates stored
 * user data and tells the segment to refresh or jump, and onDestroy undoes both the registration
 * and the location listener. A back press goes first to the segment's message center and otherwise
 * needs a second press within two seconds to leave to the desktop.
 */
package com.fenvivex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvivex.HetSitApp;
import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.AddressDesc;
import com.fenvivex.datamodel.PushMessage;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PushMessageType;
import com.fenvivex.segment.MainTabSegment;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.util.ToastUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends BaseSegmentActivity{

	/**
	 * Extra key holding the serialized PushMessage in both push broadcasts.
	 */
	public static final String MESSAGE_CONTENT = "mssageContent";
	/**
	 * Action for pushes that arrive; the receiver updates stored counters and refreshes the
	 * segment.
	 */
	public static final String PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_ARRAY = "array";
	/**
	 * Action for a tapped push; the receiver asks the segment to jump to the screen for its type.
	 */
	public static final String PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_CLICK = "click";
	
	private View mainSegmentsContentView;

	private MainTabSegment segment = new MainTabSegment();
	private LocationClient mLocationClient;
	

	/**
	 * Static double-back state shared with mHandler; it is true from the first back press until
	 * either the second press or the two-second reset.
	 */
	static boolean isExit = false;
	/**
	 * Message code that mHandler matches to clear isExit.
	 */
	static int exitCode = 1234;
	
	@Named(name = "address")
	Address address;
	
	/**
	 * On success the address field is saved as the current address. On failure the dialog gets a
	 * null detail when the result itself is null.
	 */
	private DefaultObjectTaskCallback callback = new DefaultObjectTaskCallback() {
		
		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
		}
		
		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			if (networkResult != null && networkResult.isSuccess()) {
				Properties.saveCurrentAddress(address);
			} else {
				showTitleTipsDialog("获取位置错误", networkResult != null ? networkResult.getDetail() : null);
			}
		} 
		
	};

	public MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	protected void init() {
		// Shows the segment inside mainSegmentsContentView and adds the search button to the title
		// bar.
		segment.appear(this, mainSegmentsContentView.getId());
		super.addTitleImageFunction(R.drawable.main_home_search_selector, new BaseActivity.OnTitleWidgetClickCallback() {
			
			@Override
			public void onClick(View v, int index) {
				AppHelper.showSearchActivity(MainActivity.this);
			}
		});

		HetSitApp.setMainActivity(this);
        // The listener is registered and the options set before start, so the first fix already
        // uses them.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener( myListener );
        setLocationOption();
        mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLogInfo();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppHelper.cleanAllOtherActivities(this);
		super.onCreate(savedInstanceState);
		// The null check keeps the receiver from being registered twice on the same instance;
		// onDestroy unregisters it.
		if (receiveBroadCast == null) {
			receiveBroadCast = new ReceivePushBroadCast();
			IntentFilter filter = new IntentFilter(PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_CLICK);
			filter.addAction(PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_ARRAY);
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag exists from API 33 on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
			else registerReceiver(receiveBroadCast, filter);
		}
	}
	
	@Override
	public AppHelper.AcitivityType getType() {
		return AppHelper.AcitivityType.MainActivity;
	}

	@Override
	protected String getTitleText() {
		return "宠物源";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press goes to exit and is consumed; repeats from a held
		// key, and all other keys, go to the default handling.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	
	@Override
	protected void onTitleLeftButtonClick() {
		showToast("拉出个人中心");
	}
	
	/**
	 * If closeMessageCenter returns true, the segment uses up the press and the exit state is
	 * untouched. Otherwise the first press sets isExit and schedules its reset after 2000 ms, and
	 * a press before that message arrives clears isExit and goes to the desktop.
	 */
	private void exit() {
		if (!segment.closeMessageCenter()) {
			if (!isExit) {
				isExit = true;
				ToastUtils.showToast(this, "再按一次返回到桌面");
				mHandler.sendEmptyMessageDelayed(exitCode, 2000);
			} else {
				isExit = false;
				AppHelper.backToDesktop(this);
			}
		}
	}

	/**
	 * Static, and it only resets the static isExit flag, so it keeps no reference to the activity.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == exitCode) {
				isExit = false;
			}
		}
	};
	
	/**
	 * Static copy-on-write list: iterating it works on a snapshot and never throws
	 * ConcurrentModificationException, even if entries are added meanwhile.
	 */
	public static List<String> logList = new CopyOnWriteArrayList<String>();

	public void refreshLogInfo() {
		String txt = "";
		for (String s : logList) {
			txt = txt + s + "\n\n";
		}
	}


	@Override
	protected int getContentLayoutId() {
		return R.layout.main_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate, then detaches and stops the location client
		// before the base teardown.
		unregisterReceiver(receiveBroadCast);
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		segment.disappear();
	}
	private ReceivePushBroadCast receiveBroadCast;
	public class ReceivePushBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Both actions carry the push under MESSAGE_CONTENT; each intent is checked against
			// each action in turn.
			PushMessage push = (PushMessage) intent.getSerializableExtra(MESSAGE_CONTENT);
			if (intent.getAction().equals(PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_ARRAY)) {
				// A terminal update only sets the new-version flag; a follower push raises the
				// stored user's fan count by one, for example from 7 to 8.
				if(push.getType() == PushMessageType.TERMINAL_UPDATE){
					Properties.saveHasNewVersion(true);
				}
				
				if(push.getType() == PushMessageType.SOMEONE_FOLLOW_ME && Properties.getUser()!=null){
					int count = Properties.getUser().getFansCount();
					Properties.getUser().setFansCount(++count);
				}
				
				// When logged in, every arriving push refreshes the segment; when logged out, only
				// a system activity push refreshes the platform activity count.
				if (Properties.getUser()!=null) {
					segment.freshDataByMessage();
				}else{
					if(push.getType() == PushMessageType.SYSTEM_ACTIVITY){
						segment.freshPlatformActivityNumWhenUnlogin();
					}
				}
				
			}
			
			// A tapped push jumps by its type, whether or not a user is logged in.
			if(intent.getAction().equals(PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_CLICK)){
				segment.jumpByMessageType(push.getType());
			}
		}
	}
	

    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Requires country, province, city and district, while street may be blank and still
			// goes into AddressDesc. A complete fix sends the city search with the arguments 0 and
			// 1 and reports back through callback.
			String country = location.getCountry();
			String province = location.getProvince();
			String city = location.getCity();
			String district = location.getDistrict();
			String street = location.getStreet();
			if (TextUtils2.isBlank(country) || TextUtils2.isBlank(province) || TextUtils2.isBlank(city) || TextUtils2.isBlank(district)) {
				showToast("无法获取当前位置，打开GPS及连接上Wifi试试？");
			} else {
				AddressDesc desc = new AddressDesc(province, city, district, street);
				NetworkExecutor.executeForm(MainActivity.this, MainActivity.this,
						RequestFactory.searchPetsByCityRequest(desc, 0, 1), Object.class, null, callback);
			}
		}

        public void onReceivePoi(BDLocation poiLocation) {

        }
        
	}
    
	/**
	 * 开启GPS
	 */
	private void setLocationOption() {		
		// Turns on GPS, requests address type "all" and disables the cache before handing the
		// option to the client; init calls this before start.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setPriority(2);
		option.setPriority(1);//设置定位优先级
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}
}
