/*
 * Lets the user edit an existing pet record. It loads the record for the id passed in the
 * launching bundle, shows it, lets each field be changed through dialogs or child screens, and
 * submits the result. Loaded values reach the screen through jsonOnMap and the @Named-tagged
 * fields. The user's choices go into separate working fields (petLength, petPurpose, fatherId and
 * so on), which start empty and are the values sent. Submitting uploads a newly picked header
 * image first, if there is one, and sends the edit request only after that upload succeeds; a
 * successful edit closes the screen. Leaving with unsent changes asks for confirmation, and the
 * local header file is deleted when the screen is destroyed.
 */
package com.fenvivex.activity;

import java.io.File;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.Pet;
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.dialog.IntegerInputDialog;
import com.fenvivex.dialog.IntegerWheelDialog;
import com.fenvivex.dialog.SelecteTimeDialog;
import com.fenvivex.dialog.callback.IntegerInputCallback;
import com.fenvivex.dialog.callback.IntegerWheelCallback;
import com.fenvivex.dialog.callback.SelectTimeDialogCallBack;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.image.DiskImageCache;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.Wrapper;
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

/**
 * 修改宠物档案
 */
public class EditPetFileActivity extends BaseActivity {

	/** 宠物Id */
	public static final String REQUEST_PET_ID_KEY = "petId";

	/** 数据 ID */
	@TypeMarker
	long petId;

	/** 头像 */
	@Named(name = "petHeader")
	private ImageDownloadAttach headerDownloadAttach;

	/** 昵称 */
	@Named(name = "petNickName")
	private String petNickName = "";

	/** 描述 */
	@Named(name = "petDesc")
	private String petDesc = "";

	/** 上传头像 */
	@TypeMarker
	ImageUploadAttach headerUploadAttach;

	/** 背长 */
	@TypeMarker
	int petLength;

	/** 肩高 */
	@TypeMarker
	int petHeight;

	/** 狗狗目的 */
	@TypeMarker
	PetPurpose petPurpose;

	/** 出售价格 */
	@TypeMarker
	double petPrice;

	/** 狗狗种类 */
	@TypeMarker
	PetType petType;

	/** 狗狗品种 */
	@TypeMarker
	PetBreed petBreed;

	/** 生日 */
	@TypeMarker
	long petBrithTime;

	/** 体重 */
	@TypeMarker
	int petWeight = -1;

	/** 性别代码 */
	@TypeMarker
	private int petGenderCode = 0;
	
	/** 父亲ID */
	@TypeMarker
	long fatherId;

	/** 母亲ID */
	@TypeMarker
	long motherId;

	// 控件
	@Named(name = "petHeader")
	ImageView headerImageView;
	/**
	 * Handled in onWidgetClick through its id, where a tap starts upload().
	 */
	private Button confirmButton;
	@ViewMapClickable
	private View headerWidget;

	@Named(name = "petNickName")
	private EditText nickNameEditText;
	@Named(name = "petDesc")
	private EditText petDescEditText;

	/**
	 * The clickable rows below open the purpose screen or a value dialog; birthDayView is disabled
	 * by jsonOnMap once a birth date is on record.
	 */
	@ViewMapClickable
	private LinearLayout purposeView;
	@ViewMapClickable
	private LinearLayout shoulderHeightView;
	@ViewMapClickable
	private LinearLayout backLengthView;
	@ViewMapClickable
	private LinearLayout weightView;
	@ViewMapClickable
	private LinearLayout birthDayView;
	
	// Text
	@Named(name = "petCreateTime")
	@Wrapper(target = DateFormatPattern.YEAR4_DASH_MONTH2_DASH_DAY2)
	private TextView createTimeTextView;

	/**
	 * Shows the breed description, or the hint text when none is set; it is updated both by
	 * jsonOnMap and by selectPetTypeCallback.
	 */
	TextView petTypeDetailTextView;
	private TextView createAddressTextView;

	/**
	 * Has no text set in jsonOnMap when a date exists; that branch only recolors it. The hint text
	 * is set only when the loaded date is 0 or less.
	 */
	@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH1_CN_DAY1_CN)
	@NullableString(text = "未填写")
	@Named(name = "petBirth")
	TextView birthDayTextView;

	TextView purposeTextView;
	TextView priceTextView;
	TextView priceUnitTextView;
	TextView shoulderHeightTextView;
	TextView backLengthTextView;
	TextView weightTextView;
	private TextView genderTextView;
	
	/**
	 * The delete icons are shown only while no parent is loaded, and are hidden again by jsonOnMap
	 * when one is.
	 */
	@ViewMapClickable
	private ImageView deleteFatherImageView;
	@ViewMapClickable
	private ImageView deleteMotherImageView;

	TextView fatherTextView;
	TextView fatherNickNameTextView;
	ImageView fatherRecommendationImageView;
	
	ImageView motherHeaderImageView;
	TextView motherTextView;
	TextView motherNickNameTextView;
	ImageView motherRecommendationImageView;

	/**
	 * selectPetTypeWidget is disabled once a breed is loaded, so the type and breed can only be
	 * picked while the record has none.
	 */
	@ViewMapClickable
	private View selectPetTypeWidget;
	@ViewMapClickable
	private View selectFatherWidget;
	@ViewMapClickable
	private View selectMotherWidget;
	@ViewMapClickable
	private View fatherHeaderWidget;
	@ViewMapClickable
	private View motherHeaderWidget;
	

	/**
	 * The bar gets a max of 100 and the whole-percent part of the completeness fraction; the text
	 * view gets the one-decimal string.
	 */
	private ProgressBar integrityProgressBar;
	private TextView integrityTextView;
	private ImageView breedArrowImageView;
	private ImageView birthDayViewArrowImageView;

	/**
	 * The radio buttons set petGenderCode in onWidgetClick. The group is visible only when the
	 * loaded gender is DEFAUT.
	 */
	private RadioButton maleRadioBt;
	private RadioButton femaleRadioBt;
	private RadioGroup selectGenderRadioGroup;

	// 元数据
	@Named(name = "petPurpose")
	private PetPurpose oldPurpose;
	/**
	 * Loaded price. Together with oldPurpose it presets the purpose screen while the user has not
	 * chosen a purpose here (petPurpose still null).
	 */
	@Named(name = "petPrice")
	private double oldPrice;
	/**
	 * Loaded parent ids, used only to open the parent's detail page when no new parent has been
	 * picked; they are not sent by uploadInfo.
	 */
	@Named(name = "petFather/petId")
	private long oldPetFatherId;
	@Named(name = "petMother/petId")
	private long oldPetMotherId;
	/**
	 * Loaded measurements, used as the starting dialog value while the matching working field is
	 * still unset.
	 */
	@Named(name = "petHeight")
	private int oldHeight;
	@Named(name = "petLength")
	private int oldLength;
	@Named(name = "petWeight")
	int oldWeight;


	@InheritedActionMarker
	private boolean jsonOnMap(@Named(name = "petPurpose") @ParamMarker PetPurpose petPurpose,
			@Named(name = "petPrice") double petPrice,
			@Named(name = "petAddress") Address petAddress,
			@Named(name = "petHolonmy") double petHolonmy,
			@Named(name = "petLength") int petLength,
			@Named(name = "petHeight") int petHeight,
			@Named(name = "petWeight") int petWeight,
			@Named(name = "petGender") PetGender petGender,
			@Named(name = "petBirth") long birthDate,
			@Named(name = "petBreed") PetBreed breed,
			@Named(name = "petFather") Pet father,
			@Named(name = "petMother") Pet mother) {

		// Purpose code 1 hides the price and its unit; any other code shows the formatted price.
		// selectPurposeCallback applies the same rule to a newly chosen purpose.
		if (petPurpose.getPurposeCode() == 1) {
			priceTextView.setVisibility(View.GONE);
			priceUnitTextView.setVisibility(View.GONE);
			purposeTextView.setText(petPurpose.getPurposeDesc());
		} else {
			priceTextView.setText(TextUtils2.formatMoney(petPrice));
			priceTextView.setVisibility(View.VISIBLE);
			priceUnitTextView.setVisibility(View.VISIBLE);
			purposeTextView.setText(petPurpose.getPurposeDesc());
		}

		// Province description followed by city description, with no separator between them.
		createAddressTextView.setText(new StringBuilder().append(petAddress.getProvince().getDesc())
				.append(petAddress.getCity().getDesc()).toString());

		// 完整度百分比，保留一位小数
		String integretyStr = String.valueOf(petHolonmy * 1d * 100);
		// Keeps exactly one digit after the point by cutting, not rounding. For example,
		// petHolonmy 0.8567 gives "85.67", which has count 2 and is cut to "85.6", then shown as
		// "85.6%". A string with no fraction digits is padded with "0".
		int index = integretyStr.indexOf(".");
		int count = integretyStr.length() - index - 1;
		if (count < 1) {
			while (count < 1) {
				integretyStr += "0";
				count++;
			}
		} else if (count > 1) {
			integretyStr = integretyStr.substring(0, index + 1 + 1);
		}
		integretyStr += "%";

		// The bar uses the truncated whole percent; 0.8567 gives progress 85.
		integrityProgressBar.setMax(100);
		integrityProgressBar.setProgress((int) (100 * petHolonmy));
		integrityTextView.setText(integretyStr);

		// Zero or less counts as not filled, shown in hint color. The same rule applies to back
		// length and weight below.
		if (petHeight > 0) {
			shoulderHeightTextView.setTextColor(getResources().getColor(R.color.text));
			shoulderHeightTextView.setText(petHeight + " 厘米");
		} else {
			shoulderHeightTextView.setTextColor(getResources().getColor(R.color.hint));
			shoulderHeightTextView.setText("未填写");
		}

		if (petLength > 0) {
			backLengthTextView.setTextColor(getResources().getColor(R.color.text));
			backLengthTextView.setText(petLength + " 厘米");
		} else {
			backLengthTextView.setTextColor(getResources().getColor(R.color.hint));
			backLengthTextView.setText("未填写");
		}

		if (petWeight > 0) {
			weightTextView.setTextColor(getResources().getColor(R.color.text));
			weightTextView.setText(petWeight + " 克");
		} else {
			weightTextView.setTextColor(getResources().getColor(R.color.hint));
			weightTextView.setText("未填写");
		}

		// A loaded breed locks the type picker and hides its arrow; with no breed the picker stays
		// open and shows the hint.
		if (breed != null) {
			breedArrowImageView.setVisibility(View.GONE);
			selectPetTypeWidget.setEnabled(false);
			petTypeDetailTextView.setTextColor(getResources().getColor(R.color.text));
			petTypeDetailTextView.setText(breed.getDesc());
		} else {
			breedArrowImageView.setVisibility(View.VISIBLE);
			selectPetTypeWidget.setEnabled(true);
			petTypeDetailTextView.setTextColor(getResources().getColor(R.color.hint));
			petTypeDetailTextView.setText("未填写");
		}

		if (birthDate > 0) {
			birthDayTextView.setTextColor(getResources().getColor(R.color.text));
			birthDayView.setEnabled(false);
			birthDayViewArrowImageView.setVisibility(View.GONE);
		} else {
			birthDayTextView.setText("未填写");
			birthDayTextView.setTextColor(getResources().getColor(R.color.hint));
			birthDayView.setEnabled(true);
			birthDayViewArrowImageView.setVisibility(View.VISIBLE);
		}

		// A known gender is shown as fixed text. DEFAUT swaps in the radio group so it can be
		// chosen, and any other value leaves both views as they are.
		switch (petGender) {
		case MALE:
			selectGenderRadioGroup.setVisibility(View.GONE);
			genderTextView.setVisibility(View.VISIBLE);
			genderTextView.setText("公");
			break;
		case FEMALE:
			selectGenderRadioGroup.setVisibility(View.GONE);
			genderTextView.setVisibility(View.VISIBLE);
			genderTextView.setText("母");
			break;
		case DEFAUT:
			selectGenderRadioGroup.setVisibility(View.VISIBLE);
			genderTextView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// A loaded father fills his card and hides the delete icon. With none, the card is made
		// INVISIBLE rather than GONE, so the layout keeps its space.
		if(father != null){	
			fatherContentView.setVisibility(View.VISIBLE);			
	        ImageLoader2.display(EditPetFileActivity.this, fatherHeaderImageView, father.getHeader());
	        fatherNickNameTextView.setText(father.getNickName());
	        fatherRecommendationImageView.setImageResource(PetRecommendationRed.parse(father.getRecommendation()).toImage());
			fatherTextView.setTextColor(getResources().getColor(R.color.text));
			deleteFatherImageView.setVisibility(View.GONE);
		} else{
			deleteFatherImageView.setVisibility(View.VISIBLE);
			fatherContentView.setVisibility(View.INVISIBLE);
			fatherTextView.setTextColor(getResources().getColor(R.color.hint));
		}
		
		if(mother != null){
			motherContentView.setVisibility(View.VISIBLE);			
	        ImageLoader2.display(EditPetFileActivity.this, motherHeaderImageView, mother.getHeader());
	        motherNickNameTextView.setText(mother.getNickName());
	        motherRecommendationImageView.setImageResource(PetRecommendationRed.parse(mother.getRecommendation()).toImage());
			motherTextView.setTextColor(getResources().getColor(R.color.text));
			deleteMotherImageView.setVisibility(View.GONE);
		} else {
			deleteMotherImageView.setVisibility(View.VISIBLE);
			motherContentView.setVisibility(View.INVISIBLE);
			motherTextView.setTextColor(getResources().getColor(R.color.hint));
		}

		// The return value is fixed; no branch above returns anything else.
		return true;

	}

	// 选择器

	// 出生日期选择
	private SelecteTimeDialog selecteTimeDialog;

	// 背长
	private IntegerWheelDialog backLengthDialog;
	// 肩高
	private IntegerWheelDialog shoulderDialog;
	// 体重
	private IntegerInputDialog weightDialog;

	// 回调接口
	private SelectTimeDialogCallBack selectTimeDialogCallBack = new SelectTimeDialogCallBack() {
		// Shows the picked date in year-month-day form. The millisecond value mm becomes
		// petBrithTime, the value uploadInfo sends.
		@Override
		public void onSelectTime(String year1, String month1, String day1, long mm) {
			birthDayTextView.setTextColor(getResources().getColor(R.color.text));
			birthDayTextView.setText(new StringBuilder().append(year1).append("年")
					.append(month1).append("月")
					.append(day1).append("日").toString());
			petBrithTime = mm;
		}
	};

	/**
	 * Creates the dialog on first use and reuses it after that. A date already picked here is
	 * preset, otherwise the dialog keeps its own default.
	 */
	protected void showSelecteTimeDialog() {
		if (selecteTimeDialog == null) {
			selecteTimeDialog = SelecteTimeDialog.getInstance(this,
					selectTimeDialogCallBack);
		}
		if(petBrithTime > 0){
			selecteTimeDialog.setCurrentTime(petBrithTime);
		}
		selecteTimeDialog.show();
	}

	/**
	 * On RESULT_OK, stores the returned upload attachment and previews its local file. upload()
	 * later sees the non-null attachment and sends the image before the record.
	 */
	private ActivityResultCallback modifyHeaderCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				headerUploadAttach = (ImageUploadAttach) data
						.getSerializableExtra("result");
				headerImageView.setImageURI(Uri.fromFile(headerUploadAttach.getFile()));
			}
		}

	};

	/**
	 * Stores the chosen purpose and price (0 if no price extra), then redraws with the same code-1
	 * rule as jsonOnMap. petPurpose becomes non-null, so the next click presets from these values
	 * instead of oldPurpose.
	 */
	private ActivityResultCallback selectPurposeCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				petPurpose = (PetPurpose) data.getSerializableExtra("purposeResult");
				petPrice = data.getDoubleExtra("priceResult", 0);
				purposeTextView.setTextColor(getResources().getColor(R.color.text));
				if (petPurpose.getPurposeCode() == 1) {
					priceTextView.setVisibility(View.GONE);
					priceUnitTextView.setVisibility(View.GONE);
					purposeTextView.setText(petPurpose.getPurposeDesc());
				} else {
					priceTextView.setText(TextUtils2.formatMoney(petPrice));
					priceTextView.setVisibility(View.VISIBLE);
					priceUnitTextView.setVisibility(View.VISIBLE);
					purposeTextView.setText(petPurpose.getPurposeDesc());
				}
			}
		}
	};

	/**
	 * Type and breed are stored as a pair; uploadInfo sends their codes only when both are
	 * non-null.
	 */
	private ActivityResultCallback selectPetTypeCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				petTypeDetailTextView.setTextColor(getResources().getColor(R.color.text));
				petType = (PetType) data.getSerializableExtra("resultType");
				petBreed = (PetBreed) data.getSerializableExtra("resultBreed");
				petTypeDetailTextView.setText(petBreed.getDesc());
			}
		}
	};

	/**
	 * Handles the header upload. On success it shows a processing dialog, caches the local file
	 * under the returned image URL, and starts uploadInfo. On failure it shows the server detail
	 * and sends no record edit.
	 */
	private AbstractTaskCallback<UploadResult> uploadHeaderCallback = new AbstractTaskCallback<UploadResult>() {
		@Override
		public void onPreExecute() {}

		@Override
		public void onPostResultFromCache(NetworkResult result, UploadResult data) {}

		@Override
		public void onPostResultFormServer(NetworkResult result, UploadResult data) {
			if (result.isSuccess()) {
				showProcessingDialog("处理中");
				DiskImageCache.putFile(data.getImage().getUrl(), headerUploadAttach.getFile());
				uploadInfo();
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {}

		@Override
		public void onCancelTask() {}

	};

	/**
	 * Handles the record edit. Success toasts and closes through finish4Result, which reports
	 * RESULT_OK because upload() has already set uploaded.
	 */
	private DefaultObjectTaskCallback callback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {}

		@Override
		public void onPostResultFromCache(NetworkResult result) {}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				showToast("提交成功！");
				finish4Result();
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}

		}

		@Override
		public void onProgressUpdate(ProgressStep step) {}

		@Override
		public void onCancelTask() {}

	};

	/**
	 * Set by upload() before validation. Once confirm has been tapped, any later finish4Result
	 * reports RESULT_OK, including after a blank-nickname stop.
	 */
	private boolean uploaded = false;

	@Override
	protected void init() {
		// The bundle entry must hold a Long; a missing one fails when unboxed to petId.
		petId = (Long) getBindle().get(REQUEST_PET_ID_KEY);
	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		// Loads the detail for petId once the views exist.
		sendNetworkRequestOnHorizontalProgress(
				RequestFactory.petDetailRequest(petId), true);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.edit_pet_file_activity;
	}

	@Override
	protected void onWidgetClick(View widget) {
		switch (widget.getId()) {
		case R.id.confirmButton:
			upload();
			break;
		case R.id.headerWidget:
			// A newly picked, not-yet-sent image takes priority over the loaded one as the
			// editor's starting image.
			if(headerUploadAttach != null){
				AppHelper.showPetFileModifyHeaderActivity(this, modifyHeaderCallback,
						headerUploadAttach);		
			} else {
				AppHelper.showPetFileModifyHeaderActivity(this, modifyHeaderCallback,
						headerDownloadAttach);	
			}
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
			// The purpose screen opens with the user's own choice if there is one, else with the
			// loaded purpose and price.
			if(petPurpose != null){
				AppHelper.showSelectPetPurposeActivity(this, selectPurposeCallback, petPurpose,
						petPrice);	
			} else {
				AppHelper.showSelectPetPurposeActivity(this, selectPurposeCallback, oldPurpose,
						oldPrice);
			}
			break;
		case R.id.selectPetTypeWidget:
			AppHelper.showSelectPetTypeActivity(this, selectPetTypeCallback, petType, petBreed);
			break;
		case R.id.birthDayView:
			showSelecteTimeDialog();
			break;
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
			// fatherId is 0 until a father is picked here (deleteFather also resets it), so the
			// loaded id is the fallback for the detail page.
			if(fatherId > 0){
				AppHelper.showPetFileDetailActivity(this, fatherId, true);	
			} else {
				AppHelper.showPetFileDetailActivity(this, oldPetFatherId, true);
			}
			break;
		case R.id.deleteFatherImageView:
			deleteFather();
			break;
		case R.id.selectMotherWidget:
			selectMother();
			break;
		case R.id.motherHeaderWidget:
			if(motherId > 0){
				AppHelper.showPetFileDetailActivity(this, motherId, true);	
			} else {
				AppHelper.showPetFileDetailActivity(this, oldPetMotherId, true);
			}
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
		// Removes the local header file, whether or not it was uploaded.
		if (headerUploadAttach != null) {
			File headerFile = headerUploadAttach.getFile();
			headerFile.delete();
		}
		super.onDestroy();
	}

	/**
	 * Wheel range is 1 to 200 cm. The dialog and its callback are built once. A pick stores item
	 * into petLength, so any later submit sends it.
	 */
	private void showBackDialog() {
		if (backLengthDialog == null) {
			backLengthDialog = IntegerWheelDialog.getIntegerWheelDialog(this, "背长", 1,
					200, "cm", new IntegerWheelCallback() {
						@Override
						public void onSelectItem(int index, int item) {
							if (item > 0) {
								backLengthTextView.setTextColor(getResources().getColor(
										R.color.text));
								backLengthTextView.setText(item + " 厘米");
							} else {
								backLengthTextView.setTextColor(getResources().getColor(
										R.color.hint));
								backLengthTextView.setText("未填写");
							}
							petLength = item;
						}
					});

		}
		// Starts at the user's value, else the loaded one, else the wheel's own default.
		if(petLength > 0){
			backLengthDialog.setCurrentValue(petLength);
		} else if(oldLength > 0){
			backLengthDialog.setCurrentValue(oldLength);	
		}
		backLengthDialog.show();
	}

	private void showShoulderDialog() {
		if (shoulderDialog == null) {
			shoulderDialog = IntegerWheelDialog.getIntegerWheelDialog(this, "肩高", 1, 200, "cm",
					new IntegerWheelCallback() {
						@Override
						public void onSelectItem(int index, int item) {
							if (item > 0) {
								shoulderHeightTextView.setTextColor(getResources().getColor(
										R.color.text));
								shoulderHeightTextView.setText(item + " 厘米");
							} else {
								shoulderHeightTextView.setTextColor(getResources().getColor(
										R.color.hint));
								shoulderHeightTextView.setText("未填写");
							}
							petHeight = item;
						}
					});
		}
		if(petHeight > 0){
			shoulderDialog.setCurrentValue(petHeight);	
		} else if(oldHeight > 0){
			shoulderDialog.setCurrentValue(oldHeight);
		}
		shoulderDialog.show();
	}

	/**
	 * Weight is entered as a whole number of grams; petWeight starts at -1 to mean never entered.
	 */
	private void showWeightDialog() {
		if (weightDialog == null) {
			weightDialog = IntegerInputDialog.getInstance(this,
					new IntegerInputCallback() {
						@Override
						public void onInputFinish(int value) {
							// A value of 0 or less is not stored when the server already had a
							// weight; only a toast follows and the label keeps its old text.
							if(value > 0){
								petWeight = value;
								weightTextView.setTextColor(getResources().getColor(R.color.text));
								weightTextView.setText(petWeight + " 克");	
							} else if(oldWeight > 0){
								showToast("体重值必须大于0g");
							} else{
								petWeight = value;
								weightTextView.setTextColor(getResources().getColor(R.color.hint));
								weightTextView.setText("未填写");
							}
						}

						@Override
						public void onInputCancel(int value) {
						}
					}, "体重", " g");

		}
		// A value of 0 counts as entered here, so it is preset; only the initial -1 falls back to
		// oldWeight.
		if(petWeight >= 0){
			weightDialog.setCurrentValue(petWeight);
		} else if (oldWeight > 0){
			weightDialog.setCurrentValue(oldWeight);	
		}
		weightDialog.show();
	}

	@Override
	protected String getTitleText() {
		return "编辑宠物档案";
	}

	/**
	 * A blank or whitespace-only nickname stops the submit. With a new header the record edit is
	 * deferred to uploadHeaderCallback, so the two requests never run in parallel.
	 */
	private void upload() {
		uploaded = true;
		if (TextUtils2.isBlank(nickNameEditText.getText().toString().trim())) {
			showToast("你尚未填写宠物昵称。");
			return;
		}
		if (headerUploadAttach != null) {
			uploadPetHeader();
			return;
		} else {
			uploadInfo();
		}
	}

	private void uploadPetHeader() {
		sendNetworkRequestOnDialogProgress(
				RequestFactory.modifyPetHeaderRequest(petId, headerUploadAttach),
				UploadResult.class, uploadHeaderCallback, "修改宠物头像");
	}

	/**
	 * Values never touched are sent as their defaults: 0 for type, breed, purpose, gender and
	 * parents, and -1 for weight. The nickname and description are sent untrimmed.
	 */
	final void uploadInfo() {
		int type = 0;
		int breed = 0;
		if (petType != null && petBreed != null) {
			type = petType.getCode();
			breed = petBreed.getCode();
		}
		int petPurposeCode = (petPurpose == null) ? 0 : petPurpose.getPurposeCode();
		sendNetworkRequestOnDialogProgress(
				RequestFactory.editPetRequest(
						petId,
						nickNameEditText.getText().toString(),
						petGenderCode,
						petBrithTime,
						type,
						breed,
						petPurposeCode,
						petPrice,
						petLength,
						petHeight,
						petWeight,
						petDescEditText.getText().toString(),
						fatherId,
						motherId) 
						, callback, "修改宠物信息");
	}

	@Override
	protected void onBack() {
		// The screen counts as unchanged only when both texts match the stored values, no header
		// was picked, and every working field is still at its default (weight -1 or 0 passes the
		// <= 0 test). Any change opens a confirm dialog; its right button "确定" leaves, and its
		// left button does nothing.
		if (nickNameEditText.getText().toString().equals(petNickName)
				&& petDescEditText.getText().toString().equals(petDesc)
				&& headerUploadAttach == null && petLength <= 0
				&& petHeight <= 0 && petWeight <= 0 && petPurpose == null
				&& !(petPrice > 0) && petType == null && petBreed == null
				&& petBrithTime <= 0 && petGenderCode <= 0 && fatherId <= 0
				&& motherId <= 0) {
			finish4Result();
		} else {
			showSelectorDialog("你对档案的修改尚未提交，确定要放弃修改？",
					new SelectorCallback() {
						
						@Override
						public void onClickRightFunction() {
							finish4Result();
						}
						
						@Override
						public void onClickLeftFunction() {
						}
					}, "取消", "确定");
		}
	}
	
	/**
	 * RESULT_OK is set only if a submit was started; otherwise the screen closes with no result
	 * set here.
	 */
	final void finish4Result() {
		if (uploaded) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
    /**
     * Header image on the father card, filled by jsonOnMap and selectFatherCallback.
     */
    ImageView fatherHeaderImageView ;
    
    private void selectFather(){
    	AppHelper.showSelectMyPetActivity(EditPetFileActivity.this, "选择父亲", selectFatherCallback);
    }
    
    private void selectMother(){
    	AppHelper.showSelectMyPetActivity(EditPetFileActivity.this, "选择母亲", selectMotherCallback);
    }
    
    /**
     * Clears the chosen father and hides the card. The delete icon stays as it was, and
     * oldPetFatherId is not changed.
     */
    private void deleteFather(){
    	fatherContentView.setVisibility(View.INVISIBLE);
    	fatherId = 0;
    	fatherTextView.setTextColor(getResources().getColor(R.color.hint));
    }
    
    private void deleteMother(){
    	motherContentView.setVisibility(View.INVISIBLE);
    	motherId = 0;
    	motherTextView.setTextColor(getResources().getColor(R.color.hint));
    }
    
    /**
     * Accepts the picked pet only if its gender is MALE and its id differs from petId; otherwise a
     * toast is shown and fatherId keeps its value. The mother callback applies the same checks
     * with FEMALE.
     */
    ActivityResultCallback selectFatherCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			if(resultCode == RESULT_OK){
				Pet result = (Pet) data.getSerializableExtra("pet");
				if(!result.getGender().equals(PetGender.MALE)){
					showToast("父亲必须是雄性");
				} else if(result.getId() == petId){
					showToast("自己不能是自己的父亲");
				} else {
					fatherContentView.setVisibility(View.VISIBLE);
					fatherId = result.getId();
			        ImageLoader2.display(EditPetFileActivity.this, fatherHeaderImageView, result.getHeader());
					fatherNickNameTextView.setText(result.getNickName());
					fatherRecommendationImageView.setImageResource(PetRecommendationRed.parse(result.getRecommendation()).toImage());
					fatherTextView.setTextColor(getResources().getColor(R.color.text));
				}
			}
		}
    	
	};
	
	ActivityResultCallback selectMotherCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			if(resultCode == RESULT_OK){
				Pet result = (Pet) data.getSerializableExtra("pet");
				if(!result.getGender().equals(PetGender.FEMALE)){
					showToast("母亲必须是雌性");
				} else if(result.getId() == petId){
					showToast("自己不能是自己的母亲");
				} else {
					motherContentView.setVisibility(View.VISIBLE);
					motherId = result.getId();
			        ImageLoader2.display(EditPetFileActivity.this, motherHeaderImageView, result.getHeader());
			        motherNickNameTextView.setText(result.getNickName());
					motherRecommendationImageView.setImageResource(PetRecommendationRed.parse(result.getRecommendation()).toImage());
					motherTextView.setTextColor(getResources().getColor(R.color.text));
				}
			}
		}
    	
	};
    
    /**
     * The parent cards are toggled between VISIBLE and INVISIBLE, never GONE.
     */
    View fatherContentView;
    
    View motherContentView;
    


}
