/*
 * Drives a screen for composing and posting a pet blog entry ("petbo") of one of three types
 * (HEALTH, LABEL, NORMAL) with either one processed video or up to nine photos. init reads the
 * launch extras, starts location and either video processing or the photo grid. Callbacks from
 * location, label pickers, the text field and video processing each update shared flags and then
 * call setConfirmable, which enables the commit button only when every input its type and method
 * need is present. onWidgetClick then builds upload attachments and a request per type and method,
 * and onPostResultFormServer returns a refresh flag to the caller.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.AddressDesc;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.VideoUploadAttach;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.image.BitmapDecoder;
import com.fenvivex.image.ImagePicker;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetboMethod;
import com.fenvivex.network.enumtype.PetboRealTime;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.player.AudioPlayer;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.video.FinishCallback;
import com.fenvivex.video.VideoBean2;
import com.fenvivex.video.VideoProcessUtils;
import com.fenvivex.view.NoScrollGridView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.videoplayer.MediaHelp;
import com.fenvivex.view.videoplayer.VideoBean;
import com.fenvivex.view.videoplayer.VideoSuperPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Entry keys are read once in init. All later state lives in fields shared by the nested listeners
 * and adapters below, which all run against this one instance.
 */
public class PublishPetBlogActivity extends BaseActivity {
	public static final String REQUEST_PIC_PATH_KEY = "picPath";
	public static final String REQUEST_VIDEO_PATHS_KEY = "videoPaths";
	public static final String REQUEST_VIDEO_NEW_BEAN_LIST_KEY="videoBeanList";
	public static final String RESULT_IS_REFRESH_PETBO_KEY = "isRefreshPetbo";
	public static final String REQUEST_PETBO_TYPE_KEY = "petboType";
	public static final String REQUEST_PETBO_METHOD_KEY = "petboMethod";
	public static final String REQUEST_PHOTO_METHOD_KEY = "photoMethod";
	public static final String REQUEST_PET_ID_KEY = "petId";
	public static final String REQUEST_TAKE_PHOTO_FILE_KEY = "takePhotoFile";
	public static final String REQUEST_SELECT_BITMAP_KEY = "selectBitmap";

	/**
	 * Upper bound on photo entries in urlsList. When this many photos are present, the add tile is
	 * not re-appended, so no further pick can start from the grid.
	 */
	public static final int TAKE_PHOTO_TOTAL = 9;

	private EditText petboDescEditText;
	private ArrayList<VideoBean2> videoBeanList;

	@ViewMapClickable
	ImageView play_btn;
	private String picPath = "";
	private String[] videoPaths;
	private Location petLocation;
	private AddressDesc petAddressDesc = null;
	private NoScrollGridView myGridView;
	AnimationDrawable animationDrawable;
	private GridViewAdapter adapter;
	/**
	 * Decoded from selectBitmapArray in init and used as the thumbnail of the first photo entry.
	 * It stays null when the extra is absent or decoding fails, and getView then decodes the file
	 * instead.
	 */
	private Bitmap selectBitmap = null;
	private byte[] selectBitmapArray;
	/**
	 * Set only by the duration listener after video processing. Every VIDEO branch of
	 * setConfirmable requires it, so a video post cannot commit before the final duration is
	 * known.
	 */
	boolean isVideoFinishProcess = false;
	private LocationClient mLocationClient;
	private TextView locationTextView;
	private Button commitButton;

	@ViewMapClickable
	private View locationWidget;

	@ViewMapClickable
	private View healthLinearLayout, labelLinearLayout;
	ImageView healthCareImageView, labelImageView;
	TextView healthCareTextView, labelTextView;

	private FrameLayout videoWidget;

	private PetboType petboType;
	private PetboMethod petboMethod;
	private ImagePicker localImageLoader;
	
	private VideoUploadAttach videoUploadAttach = null;
	private ImageUploadAttach imageUploadAttach = null;
	private ArrayList<ImageUploadAttach> imageUploadAttachList = null;

	private LinearLayout.LayoutParams params;
	/**
	 * True only after a fix with non-blank country, province, city and district. Every branch of
	 * setConfirmable requires it, and the commit branches read petLocation and petAddressDesc
	 * unguarded.
	 */
	private boolean isLocatedSuccess = false ;
	boolean isFreshPetbo = false;
	/**
	 * Duration reported by AudioPlayer for the processed file. It is passed into every
	 * VideoUploadAttach built on commit.
	 */
	int finalVideoDuration = 0;
	private boolean isVedio;

	private VideoProcessUtils.VideoProcessingAsyncTask task;

	/**
	 * Backing list of the photo grid. In photo mode it holds the photo entries, followed by at
	 * most one LAST_ITEM add tile, which is always last. The tile is absent once nine photos are
	 * present. It stays empty in video mode.
	 */
	private ArrayList<SelectdPic> urlsList;

	private File takePhotoFile;
	
	ArrayList<VideoBean> mList;
	boolean isPlaying;
	String finalVideoPath;
	private FinishCallback callback;
	Bitmap screenshotsBitmap;
	private String screenshotsBitmapPath;
	VideoSuperPlayer videoPlayer;
	private Integer photoMethod;
	private long petId;
	ImageView loadingImageView;
	ImageView videoImageView;
	
	TextView healthLabelTextView, normalLabelTextView;
	Labels selectdHealthLabel;
	String selectedLabel;
	/**
	 * Sentinel value stored in originalPicPath to mark the add tile. Every loop that builds
	 * uploads or index sets skips or removes the entry with this path.
	 */
	private static final String LAST_ITEM = "lastItem";

	/**
	 * One grid entry. method holds ALBUM or CAMERA for picked photos and is null only for the
	 * LAST_ITEM tile. thumbPicPic may be null, in which case the adapter decodes originalPicPath.
	 */
	class SelectdPic {
		public String originalPicPath = null;
		public Bitmap thumbPicPic = null;
		public static final int ALBUM = 0;
		public static final int CAMERA = 1;
		public Integer method = null;
		public SelectdPic(String originalPicPath, Bitmap thumbPicPic,
				Integer method) {
			super();
			this.originalPicPath = originalPicPath;
			this.thumbPicPic = thumbPicPic;
			this.method = method;
		}
	}

	/**
	 * Hands isFreshPetbo back to the caller under RESULT_IS_REFRESH_PETBO_KEY with RESULT_OK. It
	 * is reached only from the success branch, where the flag has just been set to true.
	 */
	final void finish4Result() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_IS_REFRESH_PETBO_KEY, isFreshPetbo);
		setResult(RESULT_OK, intent);
		finish();
	}

	public MyLocationListenner myListener = new MyLocationListenner();

	
	/**
	 * Only RESULT_OK is handled. A null label keeps any earlier choice. A new label is shown, its
	 * check box is marked, and then the commit button is re-evaluated, since HEALTH video posts
	 * require a health label.
	 */
	private ActivityResultCallback SelectHealthCareTypeResultCallback=new ActivityResultCallback() {
		
		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			case RESULT_OK:
				Labels healthLabel = (Labels) data.getExtras().getSerializable("healthLabel");
				if (healthLabel != null) {
					PublishPetBlogActivity.this.selectdHealthLabel = healthLabel;
					healthLabelTextView.setVisibility(View.VISIBLE);
					healthLabelTextView.setText(PublishPetBlogActivity.this.selectdHealthLabel.getLabelDesc());
					healthCareImageView.setImageResource(R.drawable.icon_check_box_selected);
					healthCareTextView.setTextColor(getResources().getColor(R.color.text));
					setConfirmable();
				}
				break;
			}
		}
	};

	/**
	 * Same shape as the health callback. An empty or null string is ignored, so a cancelled pick
	 * never clears a label that was already chosen.
	 */
	private ActivityResultCallback SelectLabelResultCallback=new ActivityResultCallback() {
		
		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			case RESULT_OK:
				String label = data.getExtras().getString("label");
				if (!TextUtils.isEmpty(label)) {
					PublishPetBlogActivity.this.selectedLabel = label;
					normalLabelTextView.setVisibility(View.VISIBLE);
					normalLabelTextView.setText(PublishPetBlogActivity.this.selectedLabel);
					labelImageView.setImageResource(R.drawable.icon_check_box_selected);
					labelTextView.setTextColor(getResources().getColor(R.color.text));
					setConfirmable();
				}
				break;
			}
		}
	};

	private DefaultObjectTaskCallback createPetboNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// A failed result shows its detail and keeps the screen open so the user can retry.
			// Any other case, including a null result, counts as success and closes the screen
			// with the refresh flag set.
			if (result != null && !result.isSuccess()) {
					showTitleTipsDialog("出错了", result.getDetail());
			} else {
				showToast("发表成功");
				isFreshPetbo = true;
				Logger.info(tag, "返回："
						+ PublishPetBlogActivity.this.getClass()
								.getSimpleName());
				finish4Result();
			}
		}

		@Override
		public void onCancelTask() {
		}

	};
	
	/**
	 * Configures the client before any start call. Start is called from init for HEALTH and LABEL,
	 * and from a tap on locationWidget.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setPriority(LocationClientOption.GpsFirst);
		option.disableCache(true); // 禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Street is read but not checked for blank below, so a fix lacking only a street still
			// counts as success. The street is then appended, possibly empty, to the shown text
			// and stored as the address detail.
			String country = location.getCountry();
			String province = location.getProvince();
			String city = location.getCity();
			String district = location.getDistrict();
			String street = location.getStreet();
			// Any blank part of country, province, city or district turns the label into a retry
			// prompt. It re-enables locationWidget so a tap calls start again, and clears
			// isLocatedSuccess, which disables commit.
			if (TextUtils2.isBlank(country)||TextUtils2.isBlank(province)||TextUtils2.isBlank(city)||TextUtils2.isBlank(district)) {
				PublishPetBlogActivity.this.locationTextView.setText("点击重试");
				showToast("无法获取当前位置，打开GPS及连接上Wifi试试？");
				locationWidget.setEnabled(true);
				isLocatedSuccess = false;
				setConfirmable();
			} else{
				locationTextView.setText(country + province + city
						+ district + street);
				// The Location and AddressDesc built here are what every commit branch sends as
				// coordinates and address fields.
				petLocation = new Location();
				petLocation.setLongitude(location.getLongitude());
				petLocation.setLatitude(location.getLatitude());
				petAddressDesc = new AddressDesc(province, city, district,
						street);
				isLocatedSuccess = true ;
				setConfirmable();
			}
			
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Returns null for an empty array instead of decoding it. BitmapFactory also returns null for
	 * bytes it cannot decode, so callers must accept a null result. A null array would throw, so
	 * init checks for one first.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Runs once per screen. Reading the extras must come first, because the petboType and
	 * videoPaths branches below decide which widgets show and whether location starts at once.
	 * petboType and petId must be present, since petboType is dereferenced and petId is unboxed.
	 */
	protected void init() {
		picPath = (String) getBindle().get(REQUEST_PIC_PATH_KEY);
		videoPaths = (String[]) getBindle().get(
				REQUEST_VIDEO_PATHS_KEY);
		videoBeanList = (ArrayList<VideoBean2>) getBindle().get(REQUEST_VIDEO_NEW_BEAN_LIST_KEY);
		
		petboType = (PetboType) getBindle().get(REQUEST_PETBO_TYPE_KEY);
		petboMethod = (PetboMethod) getBindle().get(REQUEST_PETBO_METHOD_KEY);
		photoMethod = (Integer) getBindle().get(REQUEST_PHOTO_METHOD_KEY);
		
		// Unboxing the Long into the long field throws if the extra is missing, so callers must
		// always pass a pet id.
		petId = (Long) getBindle().get(REQUEST_PET_ID_KEY);
		
		takePhotoFile = (File) getBindle().get(REQUEST_TAKE_PHOTO_FILE_KEY);
		
		selectBitmapArray = (byte[]) getBindle().get(REQUEST_SELECT_BITMAP_KEY);
		
		// Decoding failures are only logged. selectBitmap then stays null, and the adapter falls
		// back to decoding takePhotoFile.
		if (selectBitmapArray != null) {
			try {
				selectBitmap = Bytes2Bimap(selectBitmapArray);
			} catch (Exception e) {
				Logger.info(tag, e.toString());
			}
		}

		// The listener is registered here and unregistered in onDestroy, so every fix during the
		// screen's life reaches myListener.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();

		Logger.info(tag, "宠博类型------------->" + petboType.getDesc());
		// HEALTH and LABEL start locating at once. NORMAL only shows a tap prompt, and locating
		// starts when locationWidget is clicked.
		if (petboType.equals(PetboType.HEALTH)) {
			healthLinearLayout.setVisibility(View.VISIBLE);
			labelLinearLayout.setVisibility(View.GONE);
			mLocationClient.start();
			
		} else if (petboType.equals(PetboType.LABEL)) {
			healthLinearLayout.setVisibility(View.GONE);
			labelLinearLayout.setVisibility(View.VISIBLE);
			mLocationClient.start();
		}
		else if (petboType.equals(PetboType.NORMAL)) {
			healthLinearLayout.setVisibility(View.GONE);
			labelLinearLayout.setVisibility(View.GONE);
			
			locationTextView.setText("点击定位");
		}
		
		// Called before any input exists, so the commit button starts in its disabled look.
		setConfirmable();
		
		urlsList = new ArrayList<SelectdPic>();
		// 设置视频显示
		if (videoPaths != null) {
			// A non-null videoPaths selects video mode. The grid is hidden and urlsList stays
			// empty, so the commit branches read finalVideoPath and screenshotsBitmap instead.
			videoWidget.setVisibility(View.VISIBLE);
			myGridView.setVisibility(View.GONE);
			
			//获取视频处理的回调
			callback = new FinishCallback() {
				public void onFinish(String resultPath) {
					// A null resultPath is ignored. The loading animation keeps running and
					// isVideoFinishProcess stays false, so a video post cannot be committed.
					if (resultPath != null) {
						animationDrawable = (AnimationDrawable) loadingImageView
								.getDrawable();
						animationDrawable.stop();
						loadingImageView.setVisibility(View.GONE);
						play_btn.setVisibility(View.VISIBLE);
						// This frame becomes screenshotsBitmap, which each video commit branch
						// saves as a PNG to upload as the thumbnail.
						screenshotsBitmap = VideoProcessUtils
								.extractFrame(resultPath);
						videoImageView.setImageBitmap(screenshotsBitmap);
						finalVideoPath = resultPath;
						mList = new ArrayList<VideoBean>();
						// The play callbacks only ever receive mList.get(0), which wraps
						// finalVideoPath.
						for (int i = 0; i < 10; i++) {
							mList.add(new VideoBean(finalVideoPath));
						}
						MediaHelp.release();
						isPlaying = true;
						videoPlayer.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								DisplayUtil.dpToPx(15),
								DisplayUtil.dpToPx(15));
						videoPlayer.setStopButtonParams(params2);
						videoPlayer.setVideoPlayCallback(new MyVideoPlayCallback(play_btn,videoPlayer,mList.get(0)));
						videoPlayer.loadAndPlay(MediaHelp.getInstance(), finalVideoPath,0, false);
						play_btn.setVisibility(View.GONE);
						videoPlayer.setToFullScreenButtonVisibility(View.VISIBLE);
						Logger.info(tag, "视频处理完就差获取最终视频的时长");
						// The commit gate waits on this listener, not on processing itself. The
						// flag and duration are set together here before setConfirmable runs.
						AudioPlayer.play(resultPath,new AudioPlayer.DurationListener() {
							
							@Override
							public void onGetDuration(int duration) {

								Logger.info(tag, "视频处理完获取最终视频的时长为"+duration);

								finalVideoDuration = duration;

								isVideoFinishProcess = true;

								setConfirmable();

							}
						});
					}
				}
			};
			videoPlayer.setToFullScreenButtonVisibility(View.GONE);
			//开始异步处理视频
			task = new VideoProcessUtils.VideoProcessingAsyncTask(videoPaths, this, callback);
			task.execute();
			loadingImageView.setImageResource(R.drawable.loading_animation_list);
			animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();  
			animationDrawable.start();  
			isVedio = true;
			
		} 
		else { 
			// 设置图片显示
			myGridView.setVisibility(View.VISIBLE);
			videoWidget.setVisibility(View.GONE);
			isVedio = false;

			// A non-null photoMethod means the caller already has one photo. takePhotoFile must
			// then be non-null, as toString is called on it, and the entry is tagged ALBUM or
			// CAMERA for the realtime check on commit.
			if (photoMethod != null) {
				urlsList.add(new SelectdPic(takePhotoFile.toString(),selectBitmap,photoMethod));
			}
			
			// The add tile always goes last, so the grid shows photos followed by one add button.
			urlsList.add(new SelectdPic(LAST_ITEM, null, null));
		}
		
		adapter = new GridViewAdapter(urlsList);
		myGridView.setAdapter(adapter);

		WindowManager manager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		// Four square cells share the screen width after a 69dp margin. For example, if the width
		// is 1080px and dpToPx(69) returns 207, then (1080 - 207) / 4 = 218px per side after
		// integer division.
		int itemWidth = (manager.getDefaultDisplay().getWidth() - DisplayUtil
				.dpToPx(69)) / 4;
		params = new LinearLayout.LayoutParams(itemWidth, itemWidth);

		// Only afterTextChanged acts. Each edit re-runs setConfirmable, since every rule requires
		// a non-empty description.
		petboDescEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setConfirmable();
			}

		});
	}
	
	private void changeToNormalView(){
		healthCareImageView.setImageResource(R.drawable.icon_check_box_normal);
		labelImageView.setImageResource(R.drawable.icon_check_box_normal);
		healthCareTextView.setTextColor(getResources().getColor(R.color.hint));
		labelTextView.setTextColor(getResources().getColor(R.color.hint));
	}

	protected int getContentLayoutId() {
		return R.layout.publish_pet_blog_activity;
	}

	/**
	 * The commit branches rely on setConfirmable having made the button clickable only when
	 * location and, where needed, a label or processed video exist. They read petLocation,
	 * petAddressDesc, finalVideoPath and screenshotsBitmap without null checks.
	 */
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		
		case R.id.healthLinearLayout:
			AppHelper.showSelectHealthCareTypeActivity(PublishPetBlogActivity.this,selectdHealthLabel,petId,SelectHealthCareTypeResultCallback);
			break;
		case R.id.labelLinearLayout:
			AppHelper.showSelectLabelActivity(PublishPetBlogActivity.this,selectedLabel,petId,SelectLabelResultCallback);
			break;

		case R.id.commitButton:
			// HEALTH always uploads the processed video and its screenshot, whatever petboMethod
			// holds. It sends the label's description and code, and the post is always marked
			// realtime.
			if (petboType.equals(PetboType.HEALTH)) {
				if (selectdHealthLabel!=null) {
					
					//由于涉及到缩略图的上传，所以这里首先从视频文件中获取视频图作为缩略图
					File videoFile =new File(finalVideoPath);
					videoUploadAttach = new VideoUploadAttach(
							videoFile,
							finalVideoDuration);
					
					//获取视频中图片作为缩略图
					screenshotsBitmapPath = Properties.saveBitmapAsPNG(screenshotsBitmap, System.currentTimeMillis()+"screenshot.png", true);
					File imageFile = new File(screenshotsBitmapPath);
					imageUploadAttach = new ImageUploadAttach(imageFile, screenshotsBitmap);
					
					sendNetworkRequestOnDialogProgress(
							RequestFactory
									.createHealthPetboRequest(
											PetboRealTime.TRUE.getValue(),
											petboDescEditText.getText().toString(),
											videoUploadAttach,
											imageUploadAttach, petId,
											petLocation.getLongitude(),
											petLocation.getLatitude(),
											petAddressDesc.getProvinceDesc(),
											petAddressDesc.getCityDesc(),
											petAddressDesc.getDistrictDesc(),
											petAddressDesc.getDetail(),
											this.selectdHealthLabel.getLabelDesc(),
											this.selectdHealthLabel.getLabelCode()), createPetboNetworkCallback, "发表中");
				}
			} else if (petboType.equals(PetboType.LABEL)) {
				// LABEL with VIDEO passes the video and screenshot and a null image list. The
				// PHOTO branch below passes the image list and nulls for the video and screenshot.
				if (petboMethod.equals(PetboMethod.VIDEO)) {
					if (selectedLabel!=null) {
						
						//由于涉及到缩略图的上传，所以这里首先从视频文件中获取视频图作为缩略图
						File videoFile =new File(finalVideoPath);
						videoUploadAttach = new VideoUploadAttach(
								videoFile,
								finalVideoDuration);

						//获取视频中图片作为缩略图
						screenshotsBitmapPath = Properties.saveBitmapAsPNG(screenshotsBitmap, System.currentTimeMillis()+"screenshot.png", true);
						File imageFile = new File(screenshotsBitmapPath);
						imageUploadAttach = new ImageUploadAttach(imageFile, screenshotsBitmap);
						
						sendNetworkRequestOnDialogProgress(
								RequestFactory
										.createLabelPetboRequest(
												PetboRealTime.TRUE.getValue(),
												petboDescEditText.getText().toString(),
												petLocation.getLongitude(),
												petLocation.getLatitude(),
												petAddressDesc.getProvinceDesc(),
												petAddressDesc.getCityDesc(),
												petAddressDesc.getDistrictDesc(),
												petAddressDesc.getDetail(),
												this.selectedLabel,
												null,
												videoUploadAttach,
												imageUploadAttach, petId,
												PetboMethod.VIDEO.getValue()),
								createPetboNetworkCallback, "发表中");
					}
				}else if (petboMethod.equals(PetboMethod.PHOTO)) {
					
					// Works on a copy so the add tile can be dropped for upload without changing
					// what the grid shows.
					imageUploadAttachList = new ArrayList<ImageUploadAttach>();
					
					ArrayList<SelectdPic> tempList = new ArrayList<SelectdPic>();
					tempList.addAll(urlsList);
					
					/**把list的最后一张图片去掉*/
					for (int i = 0; i < tempList.size(); i++) {
						if (LAST_ITEM.equals(tempList.get(i).originalPicPath)) {
							tempList.remove(i);
							break;
						}
					}
					
					// Each picked file is decoded at commit time to build its attachment. The list
					// keeps grid order, so the server gets photos in the order shown.
					for (int i = 0; i < tempList.size(); i++) {
						File imageFile = new File(tempList.get(i).originalPicPath);
						Bitmap bitmap = BitmapDecoder.decodeFile(tempList.get(i).originalPicPath);
						imageUploadAttach = new ImageUploadAttach(imageFile, bitmap);
						imageUploadAttachList.add(imageUploadAttach);
					}
					
					// The attachment list is built before this label check, so a tap without a
					// label still fills imageUploadAttachList, whose files onDestroy later
					// deletes.
					if (selectedLabel!=null) {
						sendNetworkRequestOnDialogProgress(
										RequestFactory.createLabelPetboRequest(
												PetboRealTime.TRUE.getValue(),
												petboDescEditText.getText().toString(),
												petLocation.getLongitude(),
												petLocation.getLatitude(),
												petAddressDesc.getProvinceDesc(),
												petAddressDesc.getCityDesc(),
												petAddressDesc.getDistrictDesc(),
												petAddressDesc.getDetail(),
												this.selectedLabel,
												imageUploadAttachList,
												null,
												null, petId,
												PetboMethod.PHOTO.getValue()),
										createPetboNetworkCallback, "发表中");
					}
				}
			} else if (petboType.equals(PetboType.NORMAL)) {
				// NORMAL needs no label. Its VIDEO path builds the same video and screenshot
				// attachments as the other types.
				if (petboMethod.equals(PetboMethod.VIDEO)) {
					
					File videoFile =new File(finalVideoPath);
					videoUploadAttach = new VideoUploadAttach(
							videoFile,
							finalVideoDuration);

					//获取视频中图片作为缩略图
					screenshotsBitmapPath = Properties.saveBitmapAsPNG(screenshotsBitmap, System.currentTimeMillis()+"screenshot.png", true);
					File imageFile = new File(screenshotsBitmapPath);
					imageUploadAttach = new ImageUploadAttach(imageFile, screenshotsBitmap);
					
					sendNetworkRequestOnDialogProgress(
							RequestFactory
									.createNormalPetboRequest(
											PetboRealTime.TRUE.getValue(),
											petboDescEditText.getText().toString(), null,
											videoUploadAttach, imageUploadAttach,
											petId, petLocation.getLongitude(),
											petLocation.getLatitude(),
											petAddressDesc.getProvinceDesc(),
											petAddressDesc.getCityDesc(),
											petAddressDesc.getDistrictDesc(),
											petAddressDesc.getDetail(),
											PetboMethod.VIDEO.getValue()), createPetboNetworkCallback, "发表中");
				} else if (petboMethod.equals(PetboMethod.PHOTO)) {
					
					imageUploadAttachList = new ArrayList<ImageUploadAttach>();
					
					
					// The copy keeps urlsList's order up to the first removal, so testing urlsList
					// at index i finds the same entry as tempList at i until the loop breaks.
					ArrayList<SelectdPic> tempList = new ArrayList<SelectdPic>();
					tempList.addAll(urlsList);
					
					/**把list的最后一张图片去掉*/
					for (int i = 0; i < tempList.size(); i++) {
						if (LAST_ITEM.equals(urlsList.get(i).originalPicPath)) {
							tempList.remove(i);
							break;
						}
					}
					
					for (int i = 0; i < tempList.size(); i++) {
						File imageFile = new File(tempList.get(i).originalPicPath);
						Bitmap bitmap = BitmapDecoder.decodeFile(tempList.get(i).originalPicPath);
						imageUploadAttach = new ImageUploadAttach(imageFile, bitmap);
						imageUploadAttachList.add(imageUploadAttach);
					}
					
					// A post counts as realtime only if no photo came from the album. For example,
					// entries tagged CAMERA, CAMERA give TRUE, while CAMERA, ALBUM give FALSE.
					// method is unboxed here, which works because the null-method add tile was
					// removed above.
					boolean isRealTime = true;
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).method == SelectdPic.ALBUM) {
							isRealTime = false;
							break;
						}
					}
					
					sendNetworkRequestOnDialogProgress(
							RequestFactory.createNormalPetboRequest(
									isRealTime ? PetboRealTime.TRUE.getValue() : PetboRealTime.FALSE.getValue(),
											petboDescEditText.getText().toString(),
											imageUploadAttachList, null, null, petId,
											petLocation.getLongitude(),
											petLocation.getLatitude(),
											petAddressDesc.getProvinceDesc(),
											petAddressDesc.getCityDesc(),
											petAddressDesc.getDistrictDesc(),
											petAddressDesc.getDetail(),
											PetboMethod.PHOTO.getValue()), createPetboNetworkCallback, "发表中");
				}
			}
			break;

		// Restarts locating. The listener then replaces the label text and the flags with the new
		// result.
		case R.id.locationWidget:
			mLocationClient.start();
			break;

		// Replays the processed video the same way onFinish does. It reads mList, which is only
		// built in onFinish.
		case R.id.play_btn:
			MediaHelp.release();   
            isPlaying = true;
			videoPlayer.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					DisplayUtil.dpToPx(15),DisplayUtil.dpToPx(15));
			videoPlayer.setStopButtonParams(params);
			videoPlayer.loadAndPlay(MediaHelp.getInstance(), finalVideoPath,0,false);
			videoPlayer.setVideoPlayCallback(new MyVideoPlayCallback(
					play_btn,videoPlayer, mList.get(0)));
			play_btn.setVisibility(View.GONE);
            break;

		default:
			break;
		}
	}

	/**
	 * Stops locating before the activity goes away. It then deletes the files behind the
	 * attachments from the last commit tap. imageUploadAttach holds only the last image assigned,
	 * while every photo-mode file is reached through imageUploadAttachList.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		if (videoUploadAttach != null) {
			videoUploadAttach.getFile().delete();
		}
		if (imageUploadAttach != null) {
			imageUploadAttach.getFile().delete();
		}
		if (imageUploadAttachList != null) {
			for (int i = 0; i < imageUploadAttachList.size(); i++) {
				imageUploadAttachList.get(i).getFile().delete();
			}
		}
	}

	protected String getTitleText() {
		return "发宠博";
	}

	/**
	 * Renders urlsList as square cells using the shared params. Photo cells open the preview, and
	 * the add tile opens the capture menu.
	 */
	class GridViewAdapter extends BaseAdapter {
		private ArrayList<SelectdPic> list;

		public GridViewAdapter(ArrayList<SelectdPic> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are recycled, so every field set below is reset on each call, not only when
			// the view is new.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(PublishPetBlogActivity.this).inflate(
						R.layout.single_imageview_item, null);
			}
			ImageView myImageView = (ImageView) view
					.findViewById(R.id.myImageView);
			myImageView.setLayoutParams(params);
			// Clearing the listener first keeps a recycled cell from keeping the click action of
			// whatever entry it showed before.
			myImageView.setOnClickListener(null);
			// The equals call here is on originalPicPath, which must be non-null for every entry.
			// Both photos and the tile always set it.
			if (!list.get(position).originalPicPath.equals(LAST_ITEM)) {
				// 图片
				if (!isVedio) {
					Logger.info(tag, "图片设置position" + position);
					// Prefers the thumbnail from the picker. Entries without one, such as a start
					// photo whose bytes failed to decode, are decoded from the original file on
					// every bind.
					myImageView.setImageBitmap(list.get(position).thumbPicPic==null?BitmapDecoder.decodeFile(list.get(position).originalPicPath):list.get(position).thumbPicPic);
					myImageView.setOnClickListener(new GridClickListener(list,
							position));
				}
			} else {
				myImageView.setImageResource(R.drawable.add_photo_selector);
				myImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu();
					}
				});
			}
			return view;
		}

	}

	/**
	 * A new dialog is built on each call. LABEL offers only the camera, and NORMAL offers camera
	 * and album.
	 */
	final void showMenu() {
		menuDialog = BottomMenuDialog.getInstance(this, menuItemLabelListener);
		if (petboType.equals(PetboType.LABEL)) {
			menuDialog.setData(menuItem4Photo);			
		} else if (petboType.equals(PetboType.NORMAL)) {
			menuDialog.setData(menuItem4Photo, menuItem4Album);
		}

		menuDialog.show();
	}

	BottomMenuDialog<Describable> menuDialog;

	Describable menuItem4Photo = new Describable() {
		@Override
		public String getDesc() {
			return "拍照";
		}
	};

	Describable menuItem4Album = new Describable() {
		@Override
		public String getDesc() {
			return "相册";
		}
	};

	private BottomMenuCallback<Describable> menuItemLabelListener = new BottomMenuCallback<Describable>() {
		@Override
		public void onItemClick(Describable item, int index) {
			// The two menu items are anonymous instances with the default equals, so matching is
			// by identity against the fields that were passed to setData.
			if (item.equals(menuItem4Photo)) {
				selectImageFromCamera();
			} else if (item.equals(menuItem4Album)) {
				selectImageFromAlbum();
			}
		}
	};
	
	/**
	 * A fresh picker is made for each pick. Its callback records whether the photo came from the
	 * camera or the album, and onSelect stores that on the new entry.
	 */
	private void createLocalImageLoader(int method) {
		localImageLoader = ImagePicker.newInstanceSized(this,
				new MyLocalPhotoGalleryCallback(method), 1080, 1080, 100,
				DisplayUtil.dpToPx(50), DisplayUtil.dpToPx(50));
	}

	final void selectImageFromCamera() {
		createLocalImageLoader(SelectdPic.CAMERA);
		localImageLoader.takePhoto();
	}

	final void selectImageFromAlbum() {
		createLocalImageLoader(SelectdPic.ALBUM);
		localImageLoader.pickFromGallery();
	}

	private class MyLocalPhotoGalleryCallback implements ImagePicker.ImageSelectListener {
		
		private int method = SelectdPic.ALBUM;
		
		public MyLocalPhotoGalleryCallback (int method) {
			this.method = method;
		}
		
		@Override
		public void onSelect(File file, Bitmap bitmap) {
			// Keeps the add tile last by removing it before appending and re-adding it after. For
			// example, eight photos plus the tile become nine photos with no tile, since the size
			// then equals TAKE_PHOTO_TOTAL.
			for (int i = 0; i < urlsList.size(); i++) {
				if(LAST_ITEM.equals(urlsList.get(i).originalPicPath)){
					urlsList.remove(i);
					break;
				}
			}
			urlsList.add(new SelectdPic(file.toString(),bitmap,method));
			if (urlsList.size() != TAKE_PHOTO_TOTAL) {
				urlsList.add(new SelectdPic(LAST_ITEM, null, null));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared by the autoplay in onFinish and the play button. Closing or finishing playback both
	 * go through closeVideo.
	 */
	class MyVideoPlayCallback implements VideoSuperPlayer.VideoPlayCallbackImpl {
		ImageView mPlayBtnView;
		VideoBean info;
		VideoSuperPlayer mSuperVideoPlayer;

		public MyVideoPlayCallback(ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer,
				VideoBean info) {
			this.mPlayBtnView = mPlayBtnView;
			this.info = info;
			this.mSuperVideoPlayer = mSuperVideoPlayer;
		}

		@Override
		public void onCloseVideo() {
			closeVideo();
		}

		@Override
		public void onSwitchPageType() {
			getRequestedOrientation();
		}

		@Override
		public void onPlayFinish() {
			closeVideo();
		}

		@Override
		public void onStartPlay(int current) {
		}

		/**
		 * Undoes the play setup by clearing isPlaying, closing the player and releasing media. It
		 * then shows the play button again so play_btn can restart playback.
		 */
		private void closeVideo() {
			isPlaying = false;
			mSuperVideoPlayer.close();
			MediaHelp.release();
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Captures the list and tapped position at bind time. onClick then builds the preview input
	 * from the photo entries in that list.
	 */
	private class GridClickListener implements View.OnClickListener {
		private ArrayList<SelectdPic> list = null;
		private int position = 0;

		public GridClickListener(ArrayList<SelectdPic> list, int position) {
			this.list = list;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ArrayList<File> mFiles = new ArrayList<File>();
			HashSet<Integer> selectedIndexsSet = new HashSet<Integer>();
			
			// Offers every photo, leaving out the LAST_ITEM entry, which is absent once nine photos
			// are picked. The indices are grid positions, which myActivityResultCallback maps back
			// onto urlsList.
			for (int i = 0; i < list.size() && !LAST_ITEM.equals(list.get(i).originalPicPath); i++) {
				mFiles.add(new File(list.get(i).originalPicPath));
				selectedIndexsSet.add(i);
			}
			
			AppHelper.showSelectBitmapsActivity(PublishPetBlogActivity.this,
					"发表宠博", mFiles, position, selectedIndexsSet,
					new myActivityResultCallback());
		}
	}

	/**
	 * Applies the kept selection from the preview screen. For example, urlsList [A, B, C, tile]
	 * with {0, 2} returned becomes [A, C, tile].
	 */
	private class myActivityResultCallback implements ActivityResultCallback {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			case RESULT_OK:
				HashSet<Integer> selectedIndexs = new HashSet<Integer>();
				selectedIndexs = (HashSet<Integer>) data
						.getSerializableExtra("selectedIndexs");

				ArrayList<SelectdPic> tmpList = new ArrayList<SelectdPic>();

				// Keeps the photo entries whose index came back, never the LAST_ITEM entry, then
				// appends a new LAST_ITEM unless nine photos are kept, as onSelect does. An empty
				// set leaves only the add tile; a null set leaves the list unchanged.
				if (selectedIndexs != null) {
					
					for (int i = 0; i < urlsList.size(); i++) {
						Logger.info(tag, "urlsList序号" + i);

						if (!LAST_ITEM.equals(urlsList.get(i).originalPicPath)&&selectedIndexs.contains(i)) {
							Logger.info(tag, "tmpList增加" + i);
							tmpList.add(urlsList.get(i));
						}
					}
					
					if (tmpList.size() != TAKE_PHOTO_TOTAL) {
						tmpList.add(new SelectdPic(LAST_ITEM, null, null));
					}

					urlsList.clear();
					urlsList.addAll(tmpList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Gating rules. VIDEO+HEALTH needs text, a processed video, a location and a health label.
	 * VIDEO+LABEL needs text, a processed video, a location and a label. VIDEO+NORMAL needs text,
	 * a processed video and a location. PHOTO+LABEL needs text, a location and a label. Any other
	 * PHOTO post needs text and a location.
	 */
	final void setConfirmable() {
		// Called after every change to any input it checks: text edits, location results, label
		// picks, the video duration and init. Each branch sets both clickability and the button's
		// background, so the look always matches whether a tap will act.
		if (petboMethod.equals(PetboMethod.VIDEO)) {
			if (petboType.equals(PetboType.HEALTH)) {
				if (petboDescEditText.getText().length()>0&&isVideoFinishProcess&&isLocatedSuccess&&selectdHealthLabel!=null) {
					commitButton.setClickable(true);
					commitButton
							.setBackgroundResource(R.drawable.pet_red_selector);
				} else {
					commitButton.setClickable(false);
					commitButton.setBackgroundResource(R.color.pet_red_light);
				}
			}else if (petboType.equals(PetboType.LABEL)) {
				if (petboDescEditText.getText().length()>0&&isVideoFinishProcess&&isLocatedSuccess&&selectedLabel!=null) {
					commitButton.setClickable(true);
					commitButton
							.setBackgroundResource(R.drawable.pet_red_selector);
				} else {
					commitButton.setClickable(false);
					commitButton.setBackgroundResource(R.color.pet_red_light);
				}
			}else {
				if (petboDescEditText.getText().length()>0&&isVideoFinishProcess&&isLocatedSuccess) {
					commitButton.setClickable(true);
					commitButton
							.setBackgroundResource(R.drawable.pet_red_selector);
				} else {
					commitButton.setClickable(false);
					commitButton.setBackgroundResource(R.color.pet_red_light);
				}
			}
		}else if(petboMethod.equals(PetboMethod.PHOTO)){
			if (petboType.equals(PetboType.LABEL)) {
				if (petboDescEditText.getText().length()>0&&isLocatedSuccess&&selectedLabel!=null) {
					commitButton.setClickable(true);
					commitButton
							.setBackgroundResource(R.drawable.pet_red_selector);
				} else {
					commitButton.setClickable(false);
					commitButton.setBackgroundResource(R.color.pet_red_light);
				}
			}else {
				if (petboDescEditText.getText().length()>0&&isLocatedSuccess) {
					commitButton.setClickable(true);
					commitButton
							.setBackgroundResource(R.drawable.pet_red_selector);
				} else {
					commitButton.setClickable(false);
					commitButton.setBackgroundResource(R.color.pet_red_light);
				}
			}
		}
	}
}
