/*
 * Edits the user's location in one of two exclusive ways: a province/city/district chosen in a
 * selector screen (currentAddress) or a point picked on a map (currentLocationInfo), together with
 * a free-text detail. Choosing one kind of value clears the other. The text watcher records any
 * later edit of the detail box in currentDetail. The commit button and the exit confirmation both
 * depend on whether any of these three values is set. upload turns the pending state, or the
 * stored values when only the detail changed, into one edit-location or edit-address request.
 * uploadCallback copies the returned location and address into the stored user and closes the
 * screen.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.AddressDesc;
import com.fenvivex.datamodel.AddressInfo;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.LocationInfo;
import com.fenvivex.datamodel.User;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

/**
 * 
 * @Description: 我的地址(准确的定位地址)
 */
public class MyFileModifyAddressActivity extends BaseActivity {
	private ImageView locationImageView;

	@ViewMapClickable
	private View locationWidget;

	EditText detailEditText;
	private TextView locationTextView;
	private TextView provinceCityDistrictTextView;

	View detailView;

	@ViewMapClickable
	private View provinceCityDistrictWidget;

	private Button commitButton;

	/**
	 * Region chosen in the selector and not yet uploaded; it is null before any choice and is
	 * reset to null when a map location is picked.
	 */
	private Address currentAddress;
	/**
	 * Map pick not yet uploaded; it is reset to null when a region is chosen in the selector.
	 */
	private LocationInfo currentLocationInfo = null;
	/**
	 * Null until the detail box changes after init. An empty string still counts as an edit, for
	 * enabling the commit button and for the exit prompt.
	 */
	String currentDetail = null;

	// 用户编辑了详细地址之后
	TextWatcher textWatcher = new TextWatcher() {
		// 编辑框的内容发生改变之前的回调方法
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 编辑框内容变化之后会调用该方法
		public void afterTextChanged(Editable s) {

		}

		// 编辑框的内容正在发生改变时调用的方法
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A null sequence becomes "", which still marks the detail as edited.
			if (s != null) {
				currentDetail = s.toString();
			} else {
				currentDetail = "";
			}
			// Re-evaluates the commit button after every keystroke.
			showCommitButton();
		}
	};

	// 执行上传地址信息操作
	private AbstractTaskCallback<User> uploadCallback = new AbstractTaskCallback<User>() {
		@Override
		public void onPreExecute() {

		}

		/* 缓存结果不处理 */
		@Override
		public void onPostResultFromCache(
				NetworkResult networkResult,
				User result) {

		}

		/* 处理网络响应 */
		@Override
		public void onPostResultFormServer(
				NetworkResult networkResult,
				User result) {
			// On success only the location and address from the response replace those of the
			// stored user, and other stored fields stay as they were. On failure the server's
			// detail text is shown and the screen stays open for another try.
			if (networkResult.isSuccess()) {// 更新成功
				User user = Properties.getUser();
				user.setLocation(result.getLocation());
				user.setAddress(result.getAddress());
				Properties.saveUser(user);
				showToast("修改成功");
				finish();
			} else {
				showTipsDialog(networkResult.getDetail());
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {

		}

		@Override
		public void onCancelTask() {

		}
	};
	
	/**
	 * Handles a region returned by the selector; a null result is ignored. The new region is
	 * compared with the pending one or, if none is pending, the stored one. If the two differ, the
	 * detail box is cleared, because the old detail belongs to another region. That clearing also
	 * goes through textWatcher and sets currentDetail to "". A region pick drops any pending map
	 * location, so the location label is reset to the unlocated state.
	 */
	final void showAddress(Address address) {
		if (address != null) {
			Address oldAddress = null;
			if (currentAddress != null) {
				oldAddress = currentAddress;
			} else {
				oldAddress = Properties.getUser().getAddress();
			}
			if (oldAddress != null && !oldAddress.isSameProvinceCityDistrict(address)) {
				detailEditText.setText("");
			}
			
			//缓存编辑的地址信息
			currentLocationInfo =null;
			currentAddress =  address;
			
			locationImageView.setImageResource(R.drawable.icon_personal_files_location_normal);
			locationTextView.setTextColor(getResources().getColor(R.color.hint));
			locationTextView.setText("未定位");
			
			provinceCityDistrictTextView.setTextColor(getResources().getColor(R.color.text));
			provinceCityDistrictTextView.setText(address.getProvinceCityDistrict());
			detailView.setVisibility(View.VISIBLE);
			showCommitButton();
			
		}
	}
	
	/**
	 * Handles a map pick and drops any pending region. If the pick carries an address description,
	 * its region and detail text are shown. The detail text overwrites what was typed and, through
	 * the watcher, marks the detail as edited. Without an address description the detail area is
	 * hidden, but its text is not cleared.
	 */
	final void showLocationInfo(LocationInfo locationInfo) {
		
		if (locationInfo != null) {
			//缓存编辑的地址信息
			currentAddress = null;
			currentLocationInfo = locationInfo;
			
			AddressDesc addressDesc = locationInfo.getAddressDesc();
			
			if (locationInfo.getLocation() != null) {
				locationImageView
						.setImageResource(R.drawable.icon_personal_files_location_selected);
				locationTextView.setTextColor(getResources()
						.getColor(R.color.text));
				locationTextView.setText("已定位");
			} else {
				locationImageView
						.setImageResource(R.drawable.icon_personal_files_location_normal);
				locationTextView.setTextColor(getResources()
						.getColor(R.color.hint));
				locationTextView.setText("未定位");
			}
			
			if (addressDesc != null) {
				provinceCityDistrictTextView.setTextColor(getResources().getColor(R.color.text));
				provinceCityDistrictTextView.setText(addressDesc.getProvinceCityDistrictDesc());
				detailView.setVisibility(View.VISIBLE);
				detailEditText.setText(addressDesc.getDetail());
			} else {
				provinceCityDistrictTextView.setTextColor(getResources().getColor(R.color.hint));
				provinceCityDistrictTextView.setText("点击选择省市区");
				detailView.setVisibility(View.GONE);
			}
			
			showCommitButton();
		}
		
	}
	

	@Override
	protected void init() {
		// Shows the stored user's current values; nothing is pending yet, so currentAddress,
		// currentLocationInfo and currentDetail all start null.
		User user = Properties.getUser();
		Address address = user.getAddress();
		Location location = user.getLocation();

		if (location != null) {
			locationImageView.setImageResource(R.drawable.icon_personal_files_location_selected);
			locationTextView.setTextColor(getResources().getColor(R.color.text));
			locationTextView.setText("已定位");
		} else {
			locationImageView.setImageResource(R.drawable.icon_personal_files_location_normal);
			locationTextView.setTextColor(getResources().getColor(R.color.hint));
			locationTextView.setText("未定位");
		}

		if (address != null) {
			provinceCityDistrictTextView.setTextColor(getResources().getColor(
					R.color.text));
			provinceCityDistrictTextView.setText(address
					.getProvinceCityDistrict());
			detailView.setVisibility(View.VISIBLE);
			detailEditText.setText(address.getDetail());
		} else {
			provinceCityDistrictTextView.setTextColor(getResources().getColor(
					R.color.hint));
			provinceCityDistrictTextView.setText("点击选择省市区");
			detailView.setVisibility(View.GONE);
		}
		
		// When the user has neither a location nor a region, the location label becomes a prompt
		// to tap, while keeping the hint color set above.
		if (location == null && address == null) {
			locationTextView.setText("点击定位");
		}
		
		// Added only after the stored detail is written into the box, so that initial setText does
		// not count as an edit and the commit button stays disabled.
		detailEditText.addTextChangedListener(textWatcher);

		showCommitButton();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_file_modify_address_activity;
	}

	@Override
	protected void onWidgetClick(View widget) {
		switch (widget.getId()) {
		case R.id.commitButton:
			upload();
			break;
		case R.id.locationWidget:
			AppHelper.showBaiduMapSelectLocationActivity(this,
					new ActivityResultCallback() {
						@Override
						public void onResultCallback(int requestCode,
								int resultCode, Intent data) {
							// Only a RESULT_OK return carries a LocationInfo, under the "location"
							// extra.
							if (resultCode == RESULT_OK) {
								LocationInfo locationInfo = (LocationInfo) data
										.getSerializableExtra("location");
								showLocationInfo(locationInfo);
							}
						}
					});
			break;
		case R.id.provinceCityDistrictWidget:
			// The selector starts from the pending region if there is one, otherwise from the
			// stored region. When a map pick is pending it starts empty, because that pick only
			// holds descriptive region text, not an Address.
			Address initAddress = null;
			if (currentAddress != null) {
				initAddress = currentAddress;
			} else if (currentLocationInfo == null) {
				initAddress = Properties.getUser().getAddress();
			}
			
			AppHelper.showSelectAddressActivity(this, new ActivityResultCallback() {
				@Override
				public void onResultCallback(int requestCode, int resultCode,
						Intent data) {
					if (resultCode == RESULT_OK) {
						Address address = (Address) data.getSerializableExtra("result");
						showAddress(address);
					}
				}
			},  initAddress);
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "修改所在地";
	}

	@Override
	protected void onBack() {
		// Leaves at once only when nothing changed. Otherwise a dialog asks first: the right
		// button exits and the left one just closes the dialog.
		if (currentDetail == null && currentAddress == null && currentLocationInfo == null) {
			finish();
		} else {
			showSelectorDialog("你修改的所在地信息还没有上传，确定要退出吗？",
					new SelectorCallback() {
						@Override
						public void onClickRightFunction() {
							finish();
						}

						@Override
						public void onClickLeftFunction() {
							
						}
					}, "取消", "确定退出");
		}
	}

	final void showCommitButton() {
		// Uses the same test as onBack. A disabled button is also given the light background so
		// its state is visible.
		if (currentAddress != null || currentDetail != null || currentLocationInfo != null) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}
	
	/**
	 * Sends at most one request per call. The first block handles the case where only the detail
	 * changed, the second handles a pending map pick, and the third handles a pending region.
	 */
	private void upload() {
		//更新省市区
		if (currentAddress == null && currentLocationInfo == null) {
			User user = Properties.getUser();
			Address address = user.getAddress();
			Location location = user.getLocation();
			if (location != null) {
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setLocation(location);

				AddressDesc addressDesc = new AddressDesc();
				if (address != null) {
					if (address.getProvince() != null) {
						addressDesc.setProvinceDesc(address.getProvince().getDesc());
					}
					if (address.getCity() != null) {
						addressDesc.setCityDesc(address.getCity().getDesc());
					}
					if (address.getDistrict() != null) {
						addressDesc.setDistrictDesc(address.getDistrict().getDesc());
					}
				}
				addressDesc.setDetail(detailEditText.getText().toString());

				locationInfo.setAddressDesc(addressDesc);
				
				sendNetworkRequestOnDialogProgress(RequestFactory.editLocationRequest(locationInfo), User.class, uploadCallback, "修改所在地信息");
			} else {
				AddressInfo addressInfo = new AddressInfo(
						address.getProvince().getCode(),
						address.getCity().getCode(), address.getDistrict()
								.getCode(), detailEditText.getText().toString());
				sendNetworkRequestOnDialogProgress(RequestFactory.editAddressRequest(addressInfo), User.class, uploadCallback, "修改所在地信息");
			}
		}
		
		//更新定位信息
		if (currentLocationInfo != null) {
			if (currentLocationInfo.getAddressDesc() != null) {
				currentLocationInfo.getAddressDesc().setDetail(
						detailEditText.getText().toString());
			}
			sendNetworkRequestOnDialogProgress(RequestFactory.editLocationRequest(currentLocationInfo), User.class, uploadCallback, "修改所在地信息");
		} else {
			//更新地址信息
			if (currentAddress != null) {
				// A pending region is sent as province, city and district codes plus the detail
				// box text.
				AddressInfo addressInfo = new AddressInfo(
					currentAddress.getProvince().getCode(),
					currentAddress.getCity().getCode(), currentAddress
							.getDistrict().getCode(),
					detailEditText.getText().toString());
				sendNetworkRequestOnDialogProgress(RequestFactory.editAddressRequest(addressInfo), User.class, uploadCallback, "修改所在地信息");
			}
			
		}	
		
	}
}
