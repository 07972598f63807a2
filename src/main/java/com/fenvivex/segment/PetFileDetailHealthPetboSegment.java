/*
 * Shows a pet's health labels as a grid and marks each label that has a matching health video
 * post. `refreshData` starts a two-step chain. It first fetches the label list into
 * `healthLabels`; only after that succeeds does `healthLabelNetworkCallback` fetch one page of
 * health petbos into `petbos`. `refreshNetworkCallback` then builds the grid adapter from both
 * lists. Tapping the container opens a list screen with the raw petbo JSON that the second request
 * stored.
 */
package com.fenvivex.segment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.datamodel.Petbo;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.util.Logger;
import com.fenvivex.view.NoScrollGridView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;

/**
 * 健康宠博片段
 */
public class PetFileDetailHealthPetboSegment extends BaseSegment {
	/**
	 * Page size of the petbo request: at most 15 entries starting at `dataStart`.
	 */
	private static final int DATA_MAX = 15;
	/**
	 * Set by `refreshNetworkCallback`: true only when the fetched petbo count equals the label
	 * count, for example 4 labels and 4 petbos.
	 */
	boolean isNoNullHealthLabel;

	@Named(name = "total")
	private int total;
	@ViewMapClickable
	private FrameLayout healthPetboLinearLayout;
	private FrameLayout emptyContainerView;
	NoScrollGridView healthPetboGridView;
	
	GridViewAdapter adapter;
	
	int dataStart = 0;
	boolean isFirstLoadData = true;
	
	@TypeMarker
	Petbos petbos = new Petbos();
	
	/**
	 * Target of the petbo request. The parsed list drives the grid thumbnails, and `petboListJson`
	 * is passed unchanged to the list screen.
	 */
	class Petbos{
		@FieldFlag
		@Named(name="petbos")
		ArrayList<Petbo> petboList;
		
		@Named(name="")
		JsonNode petboListJson;
	}
	
	@TypeMarker
	HealthLabels healthLabels = new HealthLabels();
	
	/**
	 * Target of the label request; its list becomes the grid adapter's data and decides how many
	 * cells are shown.
	 */
	class HealthLabels{
		@FieldFlag
		@Named(name="labels")
		@ParamMarker
		ArrayList<Labels> healthLabelList;
		
		@InheritedActionMarker
		private void fun(){
			Logger.warn(tag, "@JsonOnMapMethodsdfsdfdsf");
		}
	}
	
	 
	long petId;
	Boolean isMine;
	
	
	public boolean isNoNullHealthLabel() {
		return isNoNullHealthLabel;
	}

	/**
	 * `petId` selects whose labels and petbos are requested, and `isMine` is forwarded to the list
	 * screen on tap.
	 */
	public PetFileDetailHealthPetboSegment(long petId, Boolean isMine) {
		super(DisappearPattern.INHERENT);
		this.petId = petId;
		this.isMine = isMine;
	}

	private DefaultObjectTaskCallback healthLabelNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// A null result is treated the same as success, so the petbo page is still requested
			// in that case.
			if (networkResult == null || networkResult.isSuccess()) {
				// The petbo request is chained here so that both lists are present when
				// `refreshNetworkCallback` builds the adapter.
				sendNetworkRequestOnSegment(RequestFactory.petbosRequest(petId, PetboType.HEALTH.getValue(), dataStart, DATA_MAX), petbos, refreshNetworkCallback, isFirstLoadData);
			}
		}
	};
	
	DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			if (networkResult == null || networkResult.isSuccess()) {
				// A new adapter is built on every successful refresh. It reads `petbos` live in
				// `getView`, so it must be created after that field is filled.
				adapter = new GridViewAdapter(healthLabels.healthLabelList);
				healthPetboGridView.setAdapter(adapter);
				// Example: with 3 labels and 2 petbos the flag is false, even though both matching
				// cells show thumbnails.
				if(petbos.petboList != null && petbos.petboList.size() == healthLabels.healthLabelList.size()){
					isNoNullHealthLabel = true;
				}else{
					isNoNullHealthLabel = false;
				}
			}
		}
	};
	
	@Override
	protected int getContentViewLayoutId() {

		return R.layout.pet_file_detail_health_pebo_segment;
	}

	@Override
	public void onWillShow() {
		super.onWillShow();
	}

	/**
	 * 按宠物类型刷新健康标签，类型为空时显示空视图
	 */
	public void refreshData(PetType petType) {
		// The pet type only switches between the grid and the empty view; the request itself uses
		// only `petId`.
		if (petType != null) {
			emptyContainerView.setVisibility(View.GONE);
			healthPetboGridView.setVisibility(View.VISIBLE);
			sendNetworkRequestOnSegment(RequestFactory.petboHealthLabelRequest(petId), healthLabels, healthLabelNetworkCallback);
		} else {
			emptyContainerView.setVisibility(View.VISIBLE);
			healthPetboGridView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onWidgetClick(View view) {
		Logger.info(tag, "进来");
		switch (view.getId()) {
		case R.id.healthPetboLinearLayout:
			Logger.info(tag, "健康宠博传递JSON---->"+ petbos.petboListJson);
			// The click is forwarded only when ownership is known and the petbo JSON has arrived.
			if (isMine != null && petbos.petboListJson != null) {
				AppHelper.showPetFileDetailHealthPetboListActivity(getBaseSegmentActivity(), isMine, petbos.petboListJson, new ActivityResultCallback() {
					public void onResultCallback(int requestCode, int resultCode, Intent data) {
						getBaseSegmentActivity();
					}
				});
			}
			break;
		}

	}

	@Override
	protected void initView(View view) {

		// This listener opens the list screen directly, without the null checks made in
		// `onWidgetClick`.
		healthPetboLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info(tag, "健康宠博传递JSON---->"+ petbos.petboListJson);
				AppHelper.showPetFileDetailHealthPetboListActivity(getBaseSegmentActivity(), isMine, petbos.petboListJson, new ActivityResultCallback() {
					public void onResultCallback(int requestCode, int resultCode, Intent data) {
						getBaseSegmentActivity();
					}
				});
			}
		});
		
		// Disabling the grid stops its cells from taking touches.
		healthPetboGridView.setClickable(false);
		healthPetboGridView.setPressed(false);
		healthPetboGridView.setEnabled(false);
		
	}
	
	/**
	 * One cell per health label. A cell shows the label text, plus the screenshot of any petbo
	 * whose health label code matches.
	 */
	class GridViewAdapter extends BaseAdapter {
		
		private ArrayList<Labels> list;
		
		public GridViewAdapter(ArrayList<Labels> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseSegmentActivity()).inflate(R.layout.pet_file_health_petbo_imageview_item, null);
			}

			ImageView screenshotImageView = (ImageView) convertView.findViewById(R.id.screenshotImageView);
			// Recycled cells are reset to the empty icon before any matching petbo replaces the
			// image.
			screenshotImageView.setBackgroundResource(R.drawable.icon_pet_file_empty);
			ImageView playImageView = (ImageView) convertView.findViewById(R.id.playImageView);
			TextView heathPetboLabelTextView= (TextView) convertView.findViewById(R.id.heathPetboLabelTextView);
			heathPetboLabelTextView.setText(list.get(position).getLabelDesc());
			
			if(petbos.petboList != null){
				// Every petbo is compared with this label. Each match issues another display call
				// on the same image view and makes the play icon visible.
				for (int i = 0; i < petbos.petboList.size(); i++) {
					if(list.get(position) != null && petbos.petboList.get(i).getHealthLabel() != null && list.get(position).getLabelCode() == petbos.petboList.get(i).getHealthLabel().getLabelCode()){
						Logger.info(tag, "LabelCode:" + list.get(position).getLabelCode());
						ImageLoader2.display(PetFileDetailHealthPetboSegment.this,screenshotImageView, petbos.petboList.get(i).getPetboVideoScreenshot());
						playImageView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			return convertView;
		}
	}
	
}
