/*
 * Runs a form for creating a pet profile: it collects a header photo, nickname, gender, birthday,
 * breed, purpose and price, body measurements, optional parents and the device location, then
 * submits them in two network steps. Location comes from a location client whose listener fills
 * petLocation and petAddressDesc. Picker screens and dialogs report back through callbacks that
 * store the chosen values in fields and recolour labels from hint to text colour. upload() checks
 * the required fields, sends the header image, and only when that upload succeeds sends the
 * profile request using the same fields.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.datamodel.AddressDesc;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.Pet;
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.dialog.IntegerInputDialog;
import com.fenvivex.dialog.IntegerWheelDialog;
import com.fenvivex.dialog.SelecteTimeDialog;
import com.fenvivex.dialog.callback.IntegerInputCallback;
import com.fenvivex.dialog.callback.IntegerWheelCallback;
import com.fenvivex.dialog.callback.SelectTimeDialogCallBack;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.image.DiskImageCache;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.result.UploadResult;
import com.fenvivex.network.enumtype.PetGender;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class CreatePetFileActivity extends BaseActivity {

	@TypeMarker
	public static final String REQUEST_CALLBACK_KEY = "isCallback";

	@ViewMapClickable
	private ImageView deleteFatherImageView;

	@ViewMapClickable
	private ImageView deleteMotherImageView;
	private IntegerWheelDialog backLengthDialog;
	TextView backLengthTextView;
	@ViewMapClickable
	private LinearLayout backLengthView;
	TextView birthDayTextView;
	@ViewMapClickable
	private LinearLayout birthDayView;
	private Button confirmButton;
	View fatherContentView;
	ImageView fatherHeaderImageView;
	@ViewMapClickable
	private View fatherHeaderWidget;
	long fatherId;
	TextView fatherNickNameTextView;
	ImageView fatherRecommendationImageView;
	TextView fatherTextView;
	private RadioButton femaleRadioBt;

	/**
	 * Holds the local header image chosen on the modify-header screen; its file is deleted after a
	 * successful submit and again in onDestroy, and upload() refuses to proceed while it is null.
	 */
	ImageUploadAttach headerAttach;
	ImageView headerImageView;

	@ViewMapClickable
	private View headerWidget;

	private TextView locationTextView;
	@ViewMapClickable
	private View locationWidget;
	private LocationClient mLocationClient;
	private RadioButton maleRadioBt;
	View motherContentView;
	ImageView motherHeaderImageView;
	@ViewMapClickable
	private View motherHeaderWidget;
	long motherId;
	TextView motherNickNameTextView;
	ImageView motherRecommendationImageView;
	TextView motherTextView;
	EditText nickNameEditText;
	PetBreed petBreed;
	long petBrithTime;

	EditText petDescEditText;
	/**
	 * Stays 0 until one of the gender radio buttons is clicked; onBack treats a value of 0 or less
	 * as "no gender chosen".
	 */
	int petGenderCode = 0;
	int petHeight;
	int petLength;
	Location petLocation;
	PetPurpose petPurpose;
	PetType petType;
	TextView petTypeDetailTextView;
	int petWeight;
	double price;
	TextView purposeTextView;
	@ViewMapClickable
	private LinearLayout purposeView;
	@ViewMapClickable
	private View selectFatherWidget;
	@ViewMapClickable
	private View selectMotherWidget;
	@ViewMapClickable
	private View selectPetTypeWidget;
	private SelecteTimeDialog selecteTimeDialog;

	private IntegerWheelDialog shoulderDialog;
	TextView shoulderHeightTextView;

	@ViewMapClickable
	private LinearLayout shoulderHeightView;
	private IntegerInputDialog weightDialog;
	TextView weightTextView;
	@ViewMapClickable
	private LinearLayout weightView;
	/**
	 * Province, city, district and street from the last good location fix, sent with the profile
	 * request next to petLocation's coordinates.
	 */
	AddressDesc petAddressDesc = null;

	/**
	 * Shows the picked date as "<year>年<month>月<day>日" and keeps the time value in petBrithTime,
	 * which showSelecteTimeDialog uses to preselect the date when it is positive.
	 */
	private SelectTimeDialogCallBack selectTimeDialogCallBack = new SelectTimeDialogCallBack() {

		@Override
		public void onSelectTime(String year, String month, String day,
				long time) {
			birthDayTextView.setTextColor(getResources()
					.getColor(R.color.text));
			birthDayTextView.setText(new StringBuilder().append(year)
					.append("年").append(month).append("月").append(day)
					.append("日").toString());
			petBrithTime = time;
		}
	};

	/**
	 * The dialog is created once and reused, so the callback bound at creation stays in effect for
	 * every later showing.
	 */
	protected void showSelecteTimeDialog() {
		if (selecteTimeDialog == null)
			selecteTimeDialog = SelecteTimeDialog.getInstance(this,
					selectTimeDialogCallBack);
		if (petBrithTime > 0) {
			selecteTimeDialog.setCurrentTime(petBrithTime);
		}
		selecteTimeDialog.show();
	}

	/**
	 * When true, a successful submit returns RESULT_OK to the caller instead of opening the pet
	 * list screen.
	 */
	boolean isCallback = false;

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * On RESULT_OK, replaces headerAttach with the attachment under the "result" extra and
	 * previews its file; other result codes keep the previous photo.
	 */
	private ActivityResultCallback modifyHeaderCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode,
				Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				headerAttach = (ImageUploadAttach) data
						.getSerializableExtra("result");
				headerImageView.setImageURI(Uri.fromFile(headerAttach.getFile()));
			}
		}
	};

	@Override
	protected void init() {

		CommonIntent.Bindle bindle = getBindle();
		if (bindle != null) {
			// The cast unboxes whatever the caller stored under REQUEST_CALLBACK_KEY, so that
			// value is expected to be a Boolean.
			isCallback = (Boolean) bindle.get(REQUEST_CALLBACK_KEY);
		}

		// The location row stays disabled while a fix is pending; the listener re-enables it only
		// when a fix lacks address parts, which is the only way the user can retry.
		locationWidget.setEnabled(false);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		mLocationClient.start();
	}

	/**
	 * Requests GPS, full address details and no cached fix, so each start yields a fresh location
	 * with province, city and district filled when available.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setPriority(2);// 设置定位优先级
		option.setPriority(1);
		option.disableCache(true);
		mLocationClient.setLocOption(option);

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.create_pet_file_activity;
	}

	/**
	 * On RESULT_OK, stores the chosen purpose and price; any purpose code other than 1 shows its
	 * price in red, and code 1 resets price to 0, so only priced purposes carry a price into the
	 * request.
	 */
	private ActivityResultCallback selectPurposeCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode,
				Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				petPurpose = (PetPurpose) data
						.getSerializableExtra("purposeResult");
				price = data.getDoubleExtra("priceResult", 0);
				purposeTextView
						.setTextColor(getResources().getColor(R.color.text));
				if (petPurpose.getPurposeCode() != 1) {
					ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
							Color.RED);
					purposeTextView
							.setText(new StringBuilder()
									.append(petPurpose.getPurposeDesc())
									.append("   ")
									.append(TextUtils2.formatMoney(price))
									.append("元").toString());
					SpannableStringBuilder style = new SpannableStringBuilder(
							purposeTextView.getText().toString());
					// The red span runs from the end of the purpose description up to, but not
					// including, the last character. For a two-character description the span
					// starts at index 2, covering the spaces and amount but leaving the trailing
					// "元" in the normal colour.
					style.setSpan(foregroundSpan, petPurpose.getPurposeDesc()
							.length(), purposeTextView.getText().toString()
							.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					purposeTextView.setText(style);
				} else {
					price = 0;
					purposeTextView.setText(petPurpose.getPurposeDesc());
				}

			}
		}
	};

	/**
	 * Type and breed arrive together from the type picker; only the breed description is shown,
	 * and both are needed later for their codes to be sent.
	 */
	private ActivityResultCallback selectPetTypeCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode,
				Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				petTypeDetailTextView
						.setTextColor(getResources().getColor(R.color.text));
				petType = (PetType) data.getSerializableExtra("resultType");
				petBreed = (PetBreed) data.getSerializableExtra("resultBreed");
				petTypeDetailTextView.setText(petBreed.getDesc());
			}
		}
	};

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.confirmButton:
			upload();
			break;
			
		case R.id.locationWidget:
			// Retrying stops the current client and builds a new one with the same listener and
			// options, so the fix is not delivered twice by two clients.
			locationWidget.setEnabled(false);
			locationTextView.setText("正在获取当前位置...");
			mLocationClient.stop();
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(myListener);
			setLocationOption();
			mLocationClient.start();
			break;
		case R.id.headerWidget:
			AppHelper.showPetFileModifyHeaderActivity(this,modifyHeaderCallback,headerAttach);
			break;
		case R.id.shoulderHeightView:
			showShoulderDialog();
			break;
		case R.id.backLengthView:
			showBackDialog();
			break;
		case R.id.weightView:
			showWeightDialog();
			break;
		case R.id.purposeView:
			AppHelper.showSelectPetPurposeActivity(this,
					selectPurposeCallback, petPurpose, price);
			break;
		case R.id.selectPetTypeWidget:
			AppHelper.showSelectPetTypeActivity(this, selectPetTypeCallback,
					petType, petBreed);
			break;
		case R.id.birthDayView:
			showSelecteTimeDialog();
			break;
		// Only these clicks set the gender; the radio buttons' checked state is not read anywhere
		// else, so petGenderCode is what gets submitted.
		case R.id.maleRadioBt:
			petGenderCode = PetGender.MALE.getValue();
			break;
		case R.id.femaleRadioBt:
			petGenderCode = PetGender.FEMALE.getValue();
			break;
		case R.id.selectFatherWidget:
			selectFather();
			break;
		case R.id.fatherHeaderWidget:
			// Opens the selected parent's profile by id; the header widget sits inside the parent
			// content view, which is visible only after a parent was chosen.
			AppHelper.showPetFileDetailActivity(this, fatherId, true);
			break;
		case R.id.deleteFatherImageView:
			deleteFather();
			break;
		case R.id.selectMotherWidget:
			selectMother();
			break;
		case R.id.motherHeaderWidget:
			AppHelper.showPetFileDetailActivity(this, motherId, true);
			break;
		case R.id.deleteMotherImageView:
			deleteMother();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Stops location updates so the listener no longer writes to views of a destroyed
		// activity, and removes the temporary header file if one exists.
		mLocationClient.stop();
		if (null != headerAttach) {
			headerAttach.getFile().delete();
		}
		super.onDestroy();
	}

	/**
	 * 背长Dialog
	 * */
	private void showBackDialog() {
		if (backLengthDialog == null) {
			backLengthDialog = IntegerWheelDialog.getIntegerWheelDialog(this,
					"背长", 0, 200, "cm", new IntegerWheelCallback() {

						@Override
						public void onSelectItem(int value, int valueCode) {
							// A value of 0 resets the label to "未填写" in hint colour; petLength
							// takes the value either way, so 0 means "not filled" in onBack and in
							// the request.
							if (valueCode > 0) {
								backLengthTextView.setTextColor(getResources()
										.getColor(R.color.text));
								backLengthTextView.setText(new StringBuilder()
										.append(valueCode).append(" 厘米").toString());
							} else {
								backLengthTextView.setTextColor(getResources()
										.getColor(R.color.hint));
								backLengthTextView.setText("未填写");
							}
							petLength = valueCode;
						}
					});
		}
		// Only a positive length preselects the wheel; otherwise it keeps its last position or its
		// initial one.
		if (petLength > 0) {
			backLengthDialog.setCurrentValue(petLength);
		}
		backLengthDialog.show();
	}

	private void showShoulderDialog() {
		if (shoulderDialog == null) {
			shoulderDialog = IntegerWheelDialog.getIntegerWheelDialog(this,
					"肩高", 0, 200, "cm", new IntegerWheelCallback() {
						@Override
						public void onSelectItem(int value, int valueCode) {
							// Unlike the back length, the shoulder label shows a value only above
							// 1, so a selection of 1 shows "未填写" while petHeight still becomes 1.
							if (valueCode > 1) {
								shoulderHeightTextView
										.setTextColor(getResources().getColor(
												R.color.text));
								shoulderHeightTextView
										.setText(new StringBuilder()
												.append(valueCode).append(" 厘米")
												.toString());
							} else {
								shoulderHeightTextView
										.setTextColor(getResources().getColor(
												R.color.hint));
								shoulderHeightTextView.setText("未填写");
							}
							petHeight = valueCode;
						}
					});
		}
		if (petHeight > 0) {
			shoulderDialog.setCurrentValue(petHeight);
		}
		shoulderDialog.show();
	}

	/**
	 * 创建宠物 体重选择dialog
	 * */
	private void showWeightDialog() {
		// Weight is typed in grams; a positive number is shown as "<n> 克", anything else restores
		// the hint, and petWeight takes the number in both cases.
		if (weightDialog == null) {
			weightDialog = IntegerInputDialog.getInstance(this,
					new IntegerInputCallback() {

						@Override
						public void onInputFinish(int number) {
							if(number>0){
							weightTextView.setTextColor(getResources()
									.getColor(R.color.text));
							weightTextView.setText(new StringBuilder()
									.append(number).append(" 克").toString());
							}else{
								weightTextView
										.setTextColor(getResources().getColor(
												R.color.hint));
								weightTextView.setText("未填写");
							}
							petWeight = number;
						}

						@Override
						public void onInputCancel(int number) {
						}
					}, "体重", " g");
		}
		// The weight dialog always receives the current weight, including 0, unlike the wheel
		// dialogs, which are preset only for positive values.
		weightDialog.setCurrentValue(petWeight);
		weightDialog.show();
	}

	@Override
	protected String getTitleText() {
		return "创建宠物档案";
	}

	/**
	 * 创建宠物档案
	 * */
	private void upload() {
		// Checks run in a fixed order and only the first missing item is reported: location,
		// header photo, non-blank nickname, then purpose. Birthday, breed, measurements,
		// description and parents are optional.
		if (null == petLocation) {
			showToast("必须获取到你的定位才可以创建宠物档案。");
		} else if (null == headerAttach) {
			showToast("宠物档案必须提交一个头像。");
		} else if (TextUtils2.isBlank(nickNameEditText.getText().toString()
				.trim())) {
			showToast("你尚未填写宠物昵称。");
		} else if (null == petPurpose) {
			showToast("你尚未选择用途。");
		} else {
			// Only the header upload starts here; the profile request is chained from
			// uploadHeaderCallback so it can use the upload result.
			sendNetworkRequestOnDialogProgress(
					RequestFactory.uploadPetHeaderRequest(headerAttach),
					UploadResult.class, uploadHeaderCallback, "上传宠物头像");
		}
	}

	/**
	 * 上传宠物头像的回调
	 * */
	private AbstractTaskCallback<UploadResult> uploadHeaderCallback = new AbstractTaskCallback<UploadResult>() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result,
				UploadResult object) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result,
				UploadResult object) {
			// Any failure shows the server's detail text and stops, so no profile is created
			// without an uploaded header.
			if (result.isSuccess()) {
				showProcessingDialog("处理中");
				// Stores the local file in the disk image cache under the URL the server returned
				// for the upload.
				DiskImageCache.putFile(object.getImage().getUrl(),
						headerAttach.getFile());
				// Type and breed codes are sent only as a pair; if either is missing both go as 0.
				int petTypeCode = 0;
				int petBreedCode = 0;
				if (null != petType && null != petBreed) {
					petTypeCode = petType.getCode();
					petBreedCode = petBreed.getCode();
				}
				// A blank description is sent as null rather than as whitespace.
				String des = null;
				if (!TextUtils2.isBlank(petDescEditText.getText().toString())) {
					des = petDescEditText.getText().toString();
				}
				// The processing dialog is closed before the second request opens its own progress
				// dialog.
				dismissProcessingDialog();
				sendNetworkRequestOnDialogProgress(
						RequestFactory.createPetRequest(nickNameEditText
								.getText().toString(), petGenderCode,
								petBrithTime, petTypeCode, petBreedCode,
								petPurpose.getPurposeCode(), price, petLength,
								petHeight, petWeight, des, petLocation,
								fatherId, motherId, petAddressDesc), callback,
						"提交档案");
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onCancelTask() {
		}
	};

	@Override
	protected void onBack() {
		// Leaves at once only when nothing was entered; location and price are not part of this
		// check. Otherwise a dialog asks for confirmation, and only its right button "确定" finishes
		// the activity.
		if (headerAttach == null
				&& TextUtils2.isBlank(nickNameEditText.getText().toString())
				&& petGenderCode <= 0 && petBrithTime <= 0 && petType == null
				&& petBreed == null && petPurpose == null && petLength <= 0
				&& petHeight <= 0 && petWeight <= 0
				&& TextUtils2.isBlank(petDescEditText.getText().toString())
				&& fatherId <= 0 && motherId <= 0) {
			finish();
		} else {
			showSelectorDialog("你填写的档案尚未提交，确定要放弃？",
					new SelectorCallback() {

						@Override
						public void onClickRightFunction() {
							finish();
						}

						@Override
						public void onClickLeftFunction() {
						}
					}, "取消", "确定");
		}
	}

	/**
	 * 宠物档案请求回调
	 * */
	DefaultObjectTaskCallback callback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// On success the temporary header file is deleted before leaving, so onDestroy's own
			// deletion finds it already removed.
			if (result.isSuccess()) {
				headerAttach.getFile().delete();
				showToast("提交成功！");
				if (isCallback) {
					finish4Result(true);
				} else {
					AppHelper.showMyPetFilesListActivity(CreatePetFileActivity.this);
					finish();
				}
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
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
	 * Sets RESULT_OK only for a success; when isSuccess is false the activity just finishes and
	 * the caller sees the default result.
	 */
	final void finish4Result(boolean isSuccess) {
		if (isSuccess) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	/**
	 * 定位
	 * */

	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Receives each location fix from the client started in init or by a retry.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			String Country = location.getCountry();
			String sheng = location.getProvince();
			String shi = location.getCity();
			String xian = location.getDistrict();
			String street = location.getStreet();
			// Country, province, city and district must all be non-blank for a fix to count; the
			// street may be blank. A failed fix leaves the earlier petLocation and petAddressDesc
			// untouched.
			if (TextUtils2.isBlank(Country) || TextUtils2.isBlank(sheng)
					|| TextUtils2.isBlank(shi) || TextUtils2.isBlank(xian)) {
				locationTextView.setText("点击重试");
				showToast("无法获取当前位置，打开GPS及连接上Wifi试试？");
				locationWidget.setEnabled(true);
			} else {
				locationTextView.setText(new StringBuilder().append(Country)
						.append(sheng).append(shi).append(xian).toString());
				petLocation = new Location();
				petLocation.setLongitude(location.getLongitude());
				petLocation.setLatitude(location.getLatitude());
				// The address parts are stored here without the country, while the label text
				// above shows the country first.
				petAddressDesc = new AddressDesc(sheng, shi, xian, street);
			}
		}

		public void onReceivePoi(BDLocation arg0) {
		}
	}

	/**
	 * 选择父亲
	 * */
	private void selectFather() {
		AppHelper.showSelectMyPetActivity(this, "选择父亲", selectFatherCallback);
	}

	/**
	 * 选择母亲
	 * */
	private void selectMother() {
		AppHelper.showSelectMyPetActivity(this, "选择母亲", selectMotherCallback);
	}

	/**
	 * 删除父亲
	 * */
	private void deleteFather() {
		// Clearing a parent hides its content view and resets the id to 0, the same value used
		// when no parent was chosen and checked by onBack.
		fatherContentView.setVisibility(View.INVISIBLE);
		fatherId = 0;
		fatherTextView.setTextColor(getResources().getColor(R.color.hint));
	}

	/**
	 * 删除母亲
	 * 
	 * */
	private void deleteMother() {
		motherContentView.setVisibility(View.INVISIBLE);
		motherId = 0;
		motherTextView.setTextColor(getResources().getColor(R.color.hint));
	}

	/**
	 * 选择母亲的回调
	 * */
	ActivityResultCallback selectMotherCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode,
				Intent data) {
			// The picked pet must be FEMALE; otherwise only a toast appears and any mother chosen
			// earlier stays selected.
			if (resultCode == RESULT_OK) {
				Pet pet = (Pet) data.getSerializableExtra("pet");
				// Compares the pet's gender with the enum constant through equals, so the selected
				// pet needs a non-null gender.
				if (!pet.getGender().equals(PetGender.FEMALE)) {
					showToast("母亲必须是雌性");
				} else {
					motherContentView.setVisibility(View.VISIBLE);
					motherId = pet.getId();
					ImageLoader2.display(CreatePetFileActivity.this,
							motherHeaderImageView, pet.getHeader());
					motherNickNameTextView.setText(pet.getNickName());
					motherRecommendationImageView
							.setImageResource(PetRecommendationRed.parse(
									pet.getRecommendation()).toImage());
					motherTextView
							.setTextColor(getResources().getColor(R.color.text));
				}
			}
		}
	};

	/**
	 * 选择父亲回调
	 * */
	ActivityResultCallback selectFatherCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode,
				Intent data) {
			// Same flow as the mother callback, with MALE required; a rejected pick keeps any
			// father chosen earlier.
			if (resultCode == RESULT_OK) {
				Pet pet = (Pet) data.getSerializableExtra("pet");
				if (!pet.getGender().equals(PetGender.MALE)) {
					showToast("父亲必须是雄性");
				} else {
					fatherContentView.setVisibility(View.VISIBLE);
					fatherId = pet.getId();
					ImageLoader2.display(CreatePetFileActivity.this,
							fatherHeaderImageView, pet.getHeader());
					fatherNickNameTextView.setText(pet.getNickName());
					fatherRecommendationImageView
							.setImageResource(PetRecommendationRed.parse(
									pet.getRecommendation()).toImage());
					fatherTextView
							.setTextColor(getResources().getColor(R.color.text));
				}
			}
		}
	};
}
