/*
 * Shows eight home function buttons and routes each tap to a pet search and to the matching entry
 * of the function list. initView starts the home platform request. The icon and text fields carry
 * index-based names that pair function N with list entry N-1. onWidgetClick does nothing while
 * items is null or empty. Otherwise the first button only forwards its entry, and the other
 * buttons open a search by pet type, by current address or by purpose, then pass the matching
 * entry to showHomeFunction, which acts only on WAP targets.
 */
package com.fenvivex.segment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.HomeFunction;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.TaskCallback;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetPurposeType;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;

/**
 * 名称：MainHomeFunctionSegment.java <br>
 * 描述：平台首页功能按钮<br>
 */
public class MainHomeFunctionSegment extends BaseSegment {

	/**
	 * The index in each name equals the widget number minus one, the same index onWidgetClick
	 * reads from items for that widget.
	 */
	@Named(name = "[0]/pic")
	private ImageView function1ImageView;
	
	@Named(name = "[1]/pic")
	private ImageView function2ImageView;
	
	@Named(name = "[2]/pic")
	private ImageView function3ImageView;
	
	@Named(name = "[3]/pic")
	private ImageView function4ImageView;
	
	@Named(name = "[4]/pic")
	private ImageView function5ImageView;
	
	@Named(name = "[5]/pic")
	private ImageView function6ImageView;
	
	@Named(name = "[6]/pic")
	private ImageView function7ImageView;
	
	@Named(name = "[7]/pic")
	private ImageView function8ImageView;
	
	@Named(name = "[0]/desc")
	private TextView function1TextView;
	
	@Named(name = "[1]/desc")
	private TextView function2TextView;
	
	@Named(name = "[2]/desc")
	private TextView function3TextView;
	
	@Named(name = "[3]/desc")
	private TextView function4TextView;
	
	@Named(name = "[4]/desc")
	private TextView function5TextView;
	
	@Named(name = "[5]/desc")
	private TextView function6TextView;
	
	@Named(name = "[6]/desc")
	private TextView function7TextView;
	
	@Named(name = "[7]/desc")
	private TextView function8TextView;
	
	/**
	 * onWidgetClick matches these widgets by their R.id values.
	 */
	@ViewMapClickable
	private View function1Widget;
	
	@ViewMapClickable
	private View function2Widget;
	
	@ViewMapClickable
	private View function3Widget;
	
	@ViewMapClickable
	private View function4Widget;
	
	@ViewMapClickable
	private View function5Widget;
	
	@ViewMapClickable
	private View function6Widget;
	
	@ViewMapClickable
	private View function7Widget;
	
	@ViewMapClickable
	private View function8Widget;
	
	/**
	 * Function list whose entries onWidgetClick reads by fixed indexes 0 to 7.
	 */
	@Named(name = "")
	@FieldFlag
	private ArrayList<HomeFunction> items;

	public MainHomeFunctionSegment() {
		super(DisappearPattern.INHERENT);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.main_home_function_segment;
	}

	@Override
	public void onWillShow() {
		super.onWillShow();
	}

	public void refreshData() {
		sendNetworkRequestOnSegment(RequestFactory.homePlatformRequest(), 
				new TaskCallback<Object>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostResultFormServer(NetworkResult result, Object targetObject) {

					}

					@Override
					public void onProgressUpdate(ProgressStep progressStep) {
						
					}

					@Override
					public void onCancelTask() {
						
					}

					// Returns true when the cached result is more than 3,600,000 ms old, and false
					// otherwise.
					@Override
					public boolean onGetResultFromCacheOnAsynchronousThread(long startRequestTime,
							long cacheAchiveTime, NetworkResult result, Object targetObject) {
						// 缓存一小时，过期则从服务器请求数据
						long currentTime = System.currentTimeMillis();
						if (currentTime - cacheAchiveTime > 1 * 60 * 60 * 1000) {
							return true;
						} else {
							return false;
						}
					}

					@Override
					public void onPostResultFromCache(NetworkResult result, Object targetObject) {

					}

				}, 
				true);
	}

	@Override
	protected void onWidgetClick(View widget) {
		// Guards only against an empty list; each case below still reads a fixed index, so a tap
		// on function8Widget, for example, needs at least 8 entries.
		if (items == null || items.size() == 0) {
			return;
		}
		switch (widget.getId()) {
		// The first button only forwards its entry and opens no search.
		case R.id.function1Widget:
			showHomeFunction(items.get(0));
			break;
		case R.id.function2Widget:{
			// Searches by pet type with no address, passing the type name and number as given.
			PetType petType = new PetType("猫", 2);
			AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), null, petType);
			showHomeFunction(items.get(1));
			break;
		}case R.id.function3Widget:{
			PetType petType = new PetType("狗", 1);
			AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), null, petType);
			showHomeFunction(items.get(2));
			break;
		}case R.id.function4Widget:{
			PetType petType = new PetType("龟", 3);
			AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), null, petType);
			showHomeFunction(items.get(3));
			break;
		}case R.id.function5Widget:
			if(Properties.getCurrentAddress() != null){
				AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), Properties.getCurrentAddress(), null);
				showHomeFunction(items.get(4));
			}else{
				getBaseSegmentActivity().showToast("无法获取当前位置");
			}
			break;
		case R.id.function6Widget:{
			// Buttons 6 to 8 search by purpose, built from the enum's description and value.
			PetPurpose petfunc = new PetPurpose(PetPurposeType.SALE.getDesc(), PetPurposeType.SALE.getValue());
			AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), petfunc);
			showHomeFunction(items.get(5));
			break;
		}
		case R.id.function7Widget:{
			PetPurpose petfunc = new PetPurpose(PetPurposeType.BREEDING.getDesc(), PetPurposeType.BREEDING.getValue());
			AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), petfunc);
			showHomeFunction(items.get(6));
			break;
		}
		case R.id.function8Widget:{
			PetPurpose petfunc = new PetPurpose(PetPurposeType.BREAST_FED.getDesc(), PetPurposeType.BREAST_FED.getValue());
			AppHelper.showSearchPetFileResultList(getBaseSegmentActivity(), petfunc);
			showHomeFunction(items.get(7));
			break;
		}
		default:
			break;
		}
	}
	
	

	/**
	 * Acts only on WAP targets, opening a web view titled with the description; any other target
	 * is ignored.
	 */
	private void showHomeFunction(HomeFunction function) {
		switch (function.getTargetView()) {
		case WAP:
			AppHelper.showWapActivity(getBaseSegmentActivity(), function.getDesc(), function.getUrl());
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView(View contentView) {

		refreshData();
	}
}
