/*
 * Shows one pet's record screen and lets the viewer collect the pet, comment, message the owner,
 * buy it or, for the owner, publish, edit and delete. After the layout loads, onLoadViewFinish
 * builds the basic-info, petbo-list and comment-list segments and then requests the detail data;
 * networkCallback decides ownership and whether a health segment is shown. Scrolling drives three
 * things through one listener: which copy of the tab bar is visible, whether the bottom action bar
 * slides in or out, and paging of whichever list segment is showing. A delayed-message handler
 * animates the header margin, and touches are swallowed while it runs.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.activity.handler.WeakReferenceHandler;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.MenuItem;
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetFile4Chat;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.InputPasswordDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.dialog.callback.InputCallback;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.dialog.callback.TitleMenuCallback;
import com.fenvivex.image.ImagePicker;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.enumtype.PetPurposeType;
import com.fenvivex.network.enumtype.PetboMethod;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.segment.PetFileDetailBasicInfoSegment;
import com.fenvivex.segment.PetFileDetailCommentListSegment;
import com.fenvivex.segment.PetFileDetailHealthPetboSegment;
import com.fenvivex.segment.PetFileDetailPetboListSegment;
import com.fenvivex.segment.SegmentState;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.ObservableScrollView;
import com.fenvivex.view.animation.AnimationImp;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 宠物档案详情页面
 */
public class PetFileDetailActivity extends BaseSegmentActivity {

	/**
	 * Bundle keys read in init; petId must be present there, because its value is unboxed into a
	 * primitive long.
	 */
	public static final String REQUEST_PET_ID_KEY = "petId";
	public static final String REQUEST_IS_MINE_KEY = "isMine";

	/**
	 * Height in dp of the body's top margin when the header is retracted; it is turned into pixels
	 * on each animation step.
	 */
	private static final int TOP_HEAD_PART_RETRACTED_HEIGHT_DIP = 170;
	/**
	 * Pixels the body margin moves per animation step, with TOP_HEAD_PART_SMOOTH_DELAY
	 * milliseconds between steps.
	 */
	private static final int TOP_HEAD_PART_SMOOTH_OFFSET_PX = 30;
	private static final int TOP_HEAD_PART_SMOOTH_DELAY = 5;

	/**
	 * Message codes for the header handler; each handled message reposts the same code until the
	 * margin reaches its bound.
	 */
	private static final int MESSAGE_CODE_EXPLAND_TOP_HEAD_PART = 291;
	private static final int MESSAGE_CODE_RETRACT_TOP_HEAD_PART = 292;

	@TypeMarker
	long petId;
	@Named(name = "")
	private JsonNode petFileJson;
	@TypeMarker
	Boolean isMine;

	/**
	 * Mirrors whether the current user has collected the pet; it picks the collect or uncollect
	 * action in onWidgetClick and is updated by the basic-info segment callbacks.
	 */
	boolean petCollected = false;
	/**
	 * Set once the owner's title menu button has been added, so init and later detail reloads
	 * never add it twice.
	 */
	boolean isSet = false;
	/**
	 * Time of the last scroll-to-bottom that triggered paging; stays null until the first bottom
	 * hit.
	 */
	Long oldReachBottomTime = null;
	Long reachBottomTime = null;
	/**
	 * Minimum gap in ms between two paging triggers; at 0 any non-negative gap passes, so every
	 * bottom hit loads more.
	 */
	Long ANTI_SHAKE_MAX = 0l;

	@Named(name = "petCommentCount")
	@TextOptions(label = "评论(", hint = ")")
	@ViewMapClickable
	TextView commentTabTextView;
	@Named(name = "petboCount")
	@TextOptions(label = "宠博(", hint = ")")
	@ViewMapClickable
	TextView petboTabTextView;
	@Named(name = "petPurpose")
	PetPurpose petPurpose;
	/**
	 * Sets the collect icon and label from petCollected and petCollectCount, for example "已收藏(3)"
	 * when collected with three collections. The buy widget is hidden only when the purpose code
	 * is 1 and shown for any other code. Returns true in every case.
	 */
	@InheritedActionMarker
	private boolean jsonOnMap(@Named(name = "petPurpose") @ParamMarker PetPurpose purpose) {
		if (petCollected) {
			bottomCollectImageView
					.setImageResource(R.drawable.pet_file_detail_bottom_collected_selector);
			bottomCollectedCountTextView.setText("已收藏(" + petCollectCount + ")");
		} else {
			bottomCollectImageView
					.setImageResource(R.drawable.pet_file_detail_bottom_uncollected_selector);
			bottomCollectedCountTextView.setText("点击收藏(" + petCollectCount + ")");
		}

		if (purpose.getPurposeCode() == 1) {
			bottomBuyWidget.setVisibility(View.GONE);
		} else {
			bottomBuyWidget.setVisibility(View.VISIBLE);
		}
		return true;
	}

	@Named(name = "petNickName")
	String petNickName;
	@Named(name = "petGender")
	int petGender;
	@Named(name = "petBreed/breedDesc")
	String petBreedDesc;
	@Named(name = "petRecommendation")
	int petRecommendation;
	@Named(name = "petType")
	PetType petType;
	@NullableString(text = "未知类别")
	@Named(name = "petType/typeDesc")
	private TextView petTypeTextView;
	@NullableString(text = "未知品种")
	@Named(name = "petBreed/breedDesc")
	private TextView petBreedTextView;

	private ImagePicker localImageLoader;
	private PetBreed petBreed;

	/**
	 * One dialog instance is reused for all three menu levels; each show method swaps in its own
	 * callback and items before showing it.
	 */
	BottomMenuDialog<Describable> menuDialog;
	Describable menuItem4Health = new Describable() {
		@Override
		public String getDesc() {
			return "保健宠博";
		}
	};
	Describable menuItem4Label = new Describable() {
		@Override
		public String getDesc() {
			return "标签宠博";
		}
	};
	Describable menuItem4Normal = new Describable() {
		@Override
		public String getDesc() {
			return "普通宠博";
		}
	};
	Describable menuItem4Video = new Describable() {
		@Override
		public String getDesc() {
			return "拍视频";
		}
	};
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

	/**
	 * Top-level publish menu. The health entry opens the health video shot only when the health
	 * segment still reports a missing label, and otherwise shows a notice; the label and normal
	 * entries close this menu and reopen the dialog with the second-level items.
	 */
	private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {
		@Override
		public void onItemClick(Describable item, int position) {
			if (item.equals(menuItem4Health)) {

				if (healthPetboSegment.isNoNullHealthLabel()) {
					showTitleSelectorDialog("信息提示", "该宠物的健康宠博已经很完善了哦！",
							new SelectorCallback() {
								@Override
								public void onClickRightFunction() {
									dismissSelectorDialog();
								}

								@Override
								public void onClickLeftFunction() {
									dismissSelectorDialog();
								}
							}, "取消", "确定");
				} else {
					AppHelper.showVideoShotActivity(PetFileDetailActivity.this, PetboType.HEALTH,
							PetboMethod.VIDEO, petId);
				}

			} else if (item.equals(menuItem4Label)) {
				menuDialog.dismiss();
				showLabelMenu();
			} else if (item.equals(menuItem4Normal)) {
				menuDialog.dismiss();
				showNormalMenu();
			}
		}
	};

	/**
	 * Label petbo choices: video goes straight to the shot screen, photo goes through the camera
	 * picker with the LABEL type.
	 */
	private BottomMenuCallback<Describable> menuItemLabelListener = new BottomMenuCallback<Describable>() {
		@Override
		public void onItemClick(Describable item, int position) {
			if (item.equals(menuItem4Video)) {
				AppHelper.showVideoShotActivity(PetFileDetailActivity.this, PetboType.LABEL,
						PetboMethod.VIDEO, petId);
			} else if (item.equals(menuItem4Photo)) {
				Logger.info(tag, "从标签宠博图片方式进入");
				selectImageFromCamera(PetboType.LABEL);
			}
		}
	};

	/**
	 * Normal petbo choices add an album option next to video and camera; both image paths end in
	 * MyLocalPhotoGalleryCallback with the NORMAL type.
	 */
	private BottomMenuCallback<Describable> menuItemNormalListener = new BottomMenuCallback<Describable>() {
		@Override
		public void onItemClick(Describable item, int position) {
			if (item.equals(menuItem4Video)) {
				AppHelper
						.showVideoShotActivity(PetFileDetailActivity.this, PetboType.NORMAL,
								PetboMethod.VIDEO, petId);
			} else if (item.equals(menuItem4Photo)) {
				Logger.info(tag, "从普通宠博图片方式进入");
				selectImageFromCamera(PetboType.NORMAL);
			} else if (item.equals(menuItem4Album)) {
				Logger.info(tag, "从普通宠博图片方式进入");
				selectImageFromAlbum(PetboType.NORMAL);
			}
		}
	};

	@Named(name = "petOwner/userId")
	long targetUserId;
	@Named(name = "petOwner/userNickName")
	String targetUserNickName;
	@Named(name = "petHeader/url")
	String petHeaderUrl;
	@Named(name = "petOwner/userHeader/url")
	String targetHeaderUrl;
	@Named(name = "petCollectCount")
	int petCollectCount;
	/**
	 * Comment count kept locally and moved by one on each comment or delete callback; the three
	 * comment labels are rewritten from it.
	 */
	int petCommentCount;
	@Named(name = "petCommentCount")
	@TextOptions(label = "发表评论(", hint = ")")
	TextView bottomReportCommentCountTextView;
	@TypeMarker
	PetFileDetailPetboListSegment petboListSegment;
	@TypeMarker
	PetFileDetailCommentListSegment commentListSegment;
	@TypeMarker
	PetFileDetailHealthPetboSegment healthPetboSegment;

	@ViewMapClickable
	private View sendLetterWidget;
	@ViewMapClickable
	private LinearLayout collectWidget;
	@ViewMapClickable
	private LinearLayout publisCommentWidget;
	@ViewMapClickable
	private View bottomBuyWidget;
	View bottomPartView;
	ImageView bottomCollectImageView;
	TextView bottomCollectedCountTextView;
	@Named(name = "")
	private PetFileDetailBasicInfoSegment basicInfoSegment;
	@TypeMarker
	FrameLayout healthPetboSegmentContainerView;

	/**
	 * Owner-only title menu. Delete asks for a password and sends it with the delete request; on
	 * success the screen closes through finish, not finish4Result, so no OK result is set on that
	 * path. Edit opens the edit screen with editPetFileCallback.
	 */
	private TitleMenuCallback<MenuItem> titleMenuCallback = new TitleMenuCallback<MenuItem>() {
		@Override
		public void onItemClick(MenuItem item, int position) {

			if (item.equals(MineTitleFunction.PUBLISH_PET_BLOG)) {
				showMenu();
			} else if (item.equals(MineTitleFunction.EDIT_PET)) {
				AppHelper.showEditPetFileActivity(PetFileDetailActivity.this, petId,
						editPetFileCallback);
			} else if (item.equals(MineTitleFunction.DELETE_PET)) {
				showToast("删除档案");
				InputPasswordDialog.getInputPasswordDialog(PetFileDetailActivity.this, "确定删除宠物档案？",
						"请输入密码", new InputCallback() {

							@Override
							public void onInputFinish(String input) {
								sendNetworkRequestOnDialogProgress(
										RequestFactory.deletePetRequest(petId, input),
										new DefaultObjectTaskCallback() {
											@Override
											public void onPostResultFormServer(NetworkResult result) {
												if (result.isSuccess()) {
													showToast("删除成功");
													PetFileDetailActivity.this.finish();
												} else {
													showTitleTipsDialog("出错了", result.getDetail());
												}
											}
										}, "删除中");
							}

							@Override
							public void onInputCancel(String defaultInput) {
							}
						}).show();

			}
		}
	};
	/**
	 * After a successful edit, marks the screen modified so the caller gets RESULT_OK on back, and
	 * reloads the detail data.
	 */
	ActivityResultCallback editPetFileCallback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				modified = true;
				refreshBasicData();
			}
		}
	};

	/**
	 * Starts retracted; SMOOTHING is set while the handler animates and blocks both touches and
	 * new toggles.
	 */
	TopHeadPartState topHeadPartState = TopHeadPartState.RETRACT;

	@TypeMarker
	WeakReferenceHandler<PetFileDetailActivity> handler = new WeakReferenceHandler<PetFileDetailActivity>(this) {
		@Override
		protected void handleMessage(PetFileDetailActivity activity,
				android.os.Message msg) {
			int maxTopMargin = topPartView.getHeight() - explandTopHeadPartImageView.getHeight();  //最上顶部   
			int minTopMargin = DisplayUtil.dpToPx(TOP_HEAD_PART_RETRACTED_HEIGHT_DIP);      //最下顶部
			float maxOffset = (maxTopMargin - minTopMargin); //相差多大

			switch (msg.what) {
				case MESSAGE_CODE_EXPLAND_TOP_HEAD_PART: {
					FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) bodyPartView
							.getLayoutParams();
					if (layoutParams.topMargin < maxTopMargin) {
						layoutParams.topMargin += TOP_HEAD_PART_SMOOTH_OFFSET_PX;
						if (layoutParams.topMargin > maxTopMargin) {
							layoutParams.topMargin = maxTopMargin;
						}
						bodyPartView.setLayoutParams(layoutParams);

						float offset = maxTopMargin - layoutParams.topMargin;
						float degree = 180f * (1 - offset / maxOffset);
						explandTopHeadPartImageView.setRotation(degree);
						handler.sendEmptyMessageDelayed(
								MESSAGE_CODE_EXPLAND_TOP_HEAD_PART,
								TOP_HEAD_PART_SMOOTH_DELAY);
					} else {
						topHeadPartState = TopHeadPartState.EXPLAND;
						explandTopHeadPartImageView.setRotation(180);
						onExplandOrRetractTopHeadPartFinish();

					}
					// The header move shifts the inline tab bar's window position, so which tab
					// bar copy shows is recomputed on every step.
					dragTabContentView();
					break;
				}
				case MESSAGE_CODE_RETRACT_TOP_HEAD_PART: {
					FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) bodyPartView
							.getLayoutParams();
					if (layoutParams.topMargin > minTopMargin) {
						layoutParams.topMargin -= TOP_HEAD_PART_SMOOTH_OFFSET_PX;
						if (layoutParams.topMargin < minTopMargin) {
							layoutParams.topMargin = minTopMargin;
						}
						bodyPartView.setLayoutParams(layoutParams);

						float offset = maxTopMargin - layoutParams.topMargin;
						float degree = 180f * (1 - offset / maxOffset);
						explandTopHeadPartImageView.setRotation(degree);

						handler.sendEmptyMessageDelayed(
								MESSAGE_CODE_RETRACT_TOP_HEAD_PART,
								TOP_HEAD_PART_SMOOTH_DELAY);
					} else {
						topHeadPartState = TopHeadPartState.RETRACT;
						explandTopHeadPartImageView.setRotation(0);
						onExplandOrRetractTopHeadPartFinish();
					}
					dragTabContentView();
					break;
				}
			}
		};
	};

	ObservableScrollView scrollView;

	@TypeMarker
	private DefaultObjectTaskCallback networkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep step) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if(result == null || result.isSuccess()){
				if (isMine == null) {
					isMine = false;
					if (Properties.getUser() != null && targetUserId != -1 && targetUserId == Properties.getUser().getId()) {
						isMine = true;
					}
				}
				if (isMine && !isSet) {
					addTitleImageFunction(R.drawable.title_more_menu_widget_selector,
							new BaseActivity.OnTitleWidgetClickCallback() {

								@Override
								public void onClick(View v, int type) {
									showTitleMenuDialog();
								}
							});
					// The owner does not get the bottom collect/comment/buy bar;
					// showOrHideBottomPart also returns early for the owner so it stays hidden.
					bottomPartView.setVisibility(View.GONE);
					isSet = true;
				}

				if (petPurpose.getPurposeCode() != PetPurposeType.NON_SALE.getValue()) {
					healthPetboSegmentContainerView.setVisibility(View.VISIBLE);

					healthPetboSegment = new PetFileDetailHealthPetboSegment(petId, isMine);
					healthPetboSegment.appear(PetFileDetailActivity.this,
							R.id.healthPetboSegmentContainerView);
					healthPetboSegment.refreshData(petType);
				}else {
					healthPetboSegmentContainerView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Called on each scroll change. The bar moves only for jumps over 10px, shown when t drops
	 * (content scrolled back toward the top) and hidden otherwise. The bottom is reached when the
	 * last child's bottom equals viewport height plus scrollY, i.e. diff is exactly 0; then the
	 * showing list segment, petbo or comment, loads its next page.
	 */
	private ObservableScrollView.OnScroolListener onScroolListener = new ObservableScrollView.OnScroolListener() {

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
			dragTabContentView();

			if (Math.abs(oldt - t) > 10)
				showOrHideBottomPart(t < oldt);

			View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
			int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

			if (diff == 0) {// 滚动到底啦 
				Logger.info(tag, "滚动到底");
				reachBottomTime = System.currentTimeMillis();
				if (oldReachBottomTime == null)
					oldReachBottomTime = reachBottomTime;
				if ((reachBottomTime - oldReachBottomTime) >= ANTI_SHAKE_MAX
						|| reachBottomTime == oldReachBottomTime) {
					Logger.info(tag, "滚动到底最终");
					oldReachBottomTime = reachBottomTime;
					if (petboListSegment.getSegmentState() == SegmentState.SHOWING) {
						petboListSegment.loadMoreData();
					} else {
						commentListSegment.loadMoreData();
					}
				}
			}
		}
	};

	@Override
	protected void init() {
		petboTabTextView.setSelected(true);

		// The ownership flag may be absent, leaving isMine null until the detail result decides
		// it; petId has no such fallback.
		CommonIntent.Bindle bindle = this.getBindle();
		this.isMine = (Boolean) bindle.get(REQUEST_IS_MINE_KEY);
		this.petId = (Long) bindle.get(REQUEST_PET_ID_KEY);

		if (isMine != null && isMine && !isSet) {
			addTitleImageFunction(R.drawable.title_more_menu_widget_selector,
					new BaseActivity.OnTitleWidgetClickCallback() {

						@Override
						public void onClick(View v, int type) {
							showTitleMenuDialog();
						}
					});
			bottomPartView.setVisibility(View.GONE);
			isSet = true;
		}

		// The listener is attached here, before onLoadViewFinish creates the list segments it
		// reads on bottom hits.
		scrollView.setOnScroolListener(onScroolListener);

		// 延迟将滚动位置复位到顶部
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 250);
	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		// Segments are built before the detail request so that the scroll listener,
		// dragTabContentView and the health-menu check find them in place.
		setPetboListFragment();
		this.refreshBasicData();
	}

	/**
	 * Final so edit callbacks can reload; each call reruns networkCallback, which can rebuild the
	 * health segment.
	 */
	final void refreshBasicData() {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.petDetailRequest(petId),
				this.networkCallback, true);
	}

	private View petboAndCommentSegmentContainerView;
	@ViewMapClickable
	ImageView explandTopHeadPartImageView;
	private View topTabContentView;
	View bodyPartView;
	View topPartView;
	@Named(name = "petCommentCount")
	@TextOptions(label = "评论(", hint = ")")
	@ViewMapClickable
	TextView topCommentTabTextView;
	@Named(name = "petboCount")
	@TextOptions(label = "宠博(", hint = ")")
	@ViewMapClickable
	TextView topPetboTabTextView;
	private View tabContentView;

	/**
	 * Keeps one tab bar visible: if the inline bar's window Y is at or below the scroll view's top
	 * (difference >= 0) the inline copy shows, otherwise the pinned top copy shows. Whichever copy
	 * shows is styled so the petbo tab is checked when the petbo segment is SHOWING and the
	 * comment tab otherwise. Example: tab at 300, scroll view at 320 gives -20, so the top copy
	 * shows.
	 */
	final void dragTabContentView() {
		int[] tab = new int[2];
		tabContentView.getLocationInWindow(tab);
		int[] scrollView = new int[2];
		this.scrollView.getLocationInWindow(scrollView);

		if (tab[1] - scrollView[1] > -1) {
			if (petboListSegment.getSegmentState() == SegmentState.SHOWING) {
				commentTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_right_uncheck_selector);
				commentTabTextView.setTextColor(getResources().getColor(R.color.pet_red));

				petboTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_left_check_selector);
				petboTabTextView.setTextColor(getResources().getColor(R.color.white));
			} else {
				commentTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_right_check_selector);
				commentTabTextView.setTextColor(getResources().getColor(R.color.white));

				petboTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_left_uncheck_selector);
				petboTabTextView.setTextColor(getResources().getColor(R.color.pet_red));
			}
			tabContentView.setVisibility(View.VISIBLE);
			topTabContentView.setVisibility(View.INVISIBLE);
		} else {
			if (petboListSegment.getSegmentState() == SegmentState.SHOWING) {
				topCommentTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_right_uncheck_selector);
				topCommentTabTextView.setTextColor(getResources().getColor(R.color.pet_red));

				topPetboTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_left_check_selector);
				topPetboTabTextView.setTextColor(getResources().getColor(R.color.white));
			} else {
				topCommentTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_right_check_selector);
				topCommentTabTextView.setTextColor(getResources().getColor(R.color.white));

				topPetboTabTextView
						.setBackgroundResource(R.drawable.main_home_pattern_left_uncheck_selector);
				topPetboTabTextView.setTextColor(getResources().getColor(R.color.pet_red));
			}
			tabContentView.setVisibility(View.INVISIBLE);
			topTabContentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True while the exit animation runs, so repeated downward scrolls don't restart it before the
	 * bar is gone.
	 */
	boolean bottomPartHiding = false;

	/**
	 * No-op for the owner or while the ownership flag is unknown-true. Showing only animates when
	 * the bar is not already visible; hiding sets GONE in the animation end callback, so the bar
	 * stays visible until the slide-out finishes.
	 */
	final void showOrHideBottomPart(boolean show) {

		if (isMine != null && isMine)
			return;

		if (show) {
			if (bottomPartView.getVisibility() != View.VISIBLE) {
				bottomPartView.setVisibility(View.VISIBLE);
				bottomPartView.clearAnimation();
				Animation enterAni = AnimationUtils.loadAnimation(this, R.anim.anim_enter_from_bottom);
				bottomPartView.startAnimation(enterAni);
			}
		} else {
			if (bottomPartView.getVisibility() == View.VISIBLE && bottomPartHiding == false) {
				Animation exitAni = AnimationUtils.loadAnimation(this, R.anim.anim_exit_from_bottom);
				bottomPartView.clearAnimation();
				exitAni.setAnimationListener(new AnimationImp(bottomPartView) {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						bottomPartView.setVisibility(View.GONE);
						bottomPartHiding = false;
					}
				});
				bottomPartHiding = true;
				bottomPartView.startAnimation(exitAni);
			}
		}
	}

	/**
	 * Only the petbo list is made visible at first; the comment segment is created but appears
	 * only when a comment tab is clicked. The basic-info segment gets petCollected as it stands
	 * before the detail result arrives, and its callbacks keep the bottom icon, count and flag in
	 * step.
	 */
	private void setPetboListFragment() {
		petboListSegment = new PetFileDetailPetboListSegment(petId, isMine,
				new PetFileDetailPetboListSegment.RefreshPetboCallback() {

					@Override
					public void onSuccess() {
						String text = "宠博(" + petboListSegment.getTotal() + ")";
						petboTabTextView.setText(text);
						topPetboTabTextView.setText(text);
					}
				});
		petboListSegment.appear(this, R.id.petboAndCommentSegmentContainerView);

		commentListSegment = new PetFileDetailCommentListSegment(petId,
				new PetFileDetailCommentListSegment.CommentProcessSuccessCallback() {

					@Override
					public void onDeleteSuccess() {
						// Count changes by one per callback rather than being reloaded, so all
						// three labels show the same local number.
						petCommentCount--;
						bottomReportCommentCountTextView.setText("发表评论(" + petCommentCount + ")");
						topCommentTabTextView.setText("评论(" + petCommentCount + ")");
						commentTabTextView.setText("评论(" + petCommentCount + ")");
					}

					@Override
					public void onCommentSuccess() {
						petCommentCount++;
						bottomReportCommentCountTextView.setText("发表评论(" + petCommentCount + ")");
						topCommentTabTextView.setText("评论(" + petCommentCount + ")");
						commentTabTextView.setText("评论(" + petCommentCount + ")");
					}
				});

		basicInfoSegment = new PetFileDetailBasicInfoSegment(petId, petCollected,
				new PetFileDetailBasicInfoSegment.CollectProcessSuccessCallback() {

					@Override
					public void onCollectSuccess() {
						bottomCollectImageView
								.setImageResource(R.drawable.pet_file_detail_bottom_collected_selector);
						bottomCollectedCountTextView.setText("已收藏(" + (++petCollectCount) + ")");
						petCollected = true;
					}

					@Override
					public void onDeleteCollectSuccess() {
						bottomCollectImageView
								.setImageResource(R.drawable.pet_file_detail_bottom_uncollected_selector);
						bottomCollectedCountTextView.setText("点击收藏(" + (--petCollectCount) + ")");
						petCollected = false;
					}
				});
		basicInfoSegment.appear(this, R.id.basicInfoSegmentContainerView);
	}

	/**
	 * Offers the health entry only when a health segment exists, which happens only after a load
	 * whose purpose is not non-sale.
	 */
	final void showMenu() {
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this);
		}
		menuDialog.setCallbck(menuItemListener);
		if (healthPetboSegment == null) {
			menuDialog.setData(menuItem4Label, menuItem4Normal);
		} else {
			menuDialog.setData(menuItem4Health, menuItem4Label, menuItem4Normal);
		}

		menuDialog.show();
	}

	final void showLabelMenu() {
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this);
		}
		menuDialog.setCallbck(menuItemLabelListener);
		menuDialog.setData(menuItem4Video, menuItem4Photo);
		menuDialog.show();
	}

	final void showNormalMenu() {
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this);
		}
		menuDialog.setCallbck(menuItemNormalListener);
		menuDialog.setData(menuItem4Video, menuItem4Photo, menuItem4Album);
		menuDialog.show();
	}

	/**
	 * method is 1 for camera and 0 for album; it reaches the publish screen unchanged through
	 * MyLocalPhotoGalleryCallback. The picker is rebuilt on each selection so the callback carries
	 * the current petbo type.
	 */
	private void createLocalImageLoader(PetboType petboType, int method) {
		this.localImageLoader = ImagePicker.newInstanceSized(this, new MyLocalPhotoGalleryCallback(
				petboType, method), 1080, 1080, 100l, DisplayUtil.dpToPx(50),
				DisplayUtil.dpToPx(50));
	}

	final void selectImageFromCamera(PetboType petboType) {
		this.createLocalImageLoader(petboType, 1);
		this.localImageLoader.takePhoto();
	}

	final void selectImageFromAlbum(PetboType petboType) {
		this.createLocalImageLoader(petboType, 0);
		this.localImageLoader.pickFromGallery();
	}

	private void showTitleMenuDialog() {
		super.showTitleMenuDialog(this.titleMenuCallback, MineTitleFunction.values());
	}

	/**
	 * Toggles only from a rest state; a click during SMOOTHING is ignored, and the first message
	 * is posted after the same 5ms step delay.
	 */
	private void explandOrRetractTopHeadPart() {
		if (topHeadPartState.equals(TopHeadPartState.EXPLAND)) {
			topHeadPartState = TopHeadPartState.SMOOTHING;
			handler.sendEmptyMessageDelayed(MESSAGE_CODE_RETRACT_TOP_HEAD_PART,
					TOP_HEAD_PART_SMOOTH_DELAY);
		} else if (topHeadPartState.equals(TopHeadPartState.RETRACT)) {
			topHeadPartState = TopHeadPartState.SMOOTHING;
			handler.sendEmptyMessageDelayed(MESSAGE_CODE_EXPLAND_TOP_HEAD_PART,
					TOP_HEAD_PART_SMOOTH_DELAY);
		}
	}

	final void onExplandOrRetractTopHeadPartFinish() {
	}

	/**
	 * Consumes every touch while the header animates, so scrolling or clicks can't fight the
	 * margin changes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (topHeadPartState.equals(TopHeadPartState.SMOOTHING)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	};

	@Override
	protected int getContentLayoutId() {
		return R.layout.pet_file_detail_activity;
	}

	/**
	 * The inline and top tab handlers do the same thing for their own copy: restyle the pair and
	 * make the chosen segment appear in the shared container.
	 */
	private void commentTabTextViewClickMethod() {
		commentTabTextView
				.setBackgroundResource(R.drawable.main_home_pattern_right_check_selector);
		commentTabTextView.setTextColor(getResources().getColor(R.color.white));

		petboTabTextView
				.setBackgroundResource(R.drawable.main_home_pattern_left_uncheck_selector);
		petboTabTextView.setTextColor(getResources().getColor(R.color.pet_red));

		commentListSegment.appear(this, R.id.petboAndCommentSegmentContainerView);
	}

	final void petboTabTextViewClickMethod() {
		commentTabTextView
				.setBackgroundResource(R.drawable.main_home_pattern_right_uncheck_selector);
		commentTabTextView.setTextColor(getResources().getColor(R.color.pet_red));

		petboTabTextView.setBackgroundResource(R.drawable.main_home_pattern_left_check_selector);
		petboTabTextView.setTextColor(getResources().getColor(R.color.white));

		petboListSegment.appear(this, R.id.petboAndCommentSegmentContainerView);
	}

	private void topCommentTabTextViewClickMethod() {
		topCommentTabTextView.setBackgroundResource(R.drawable.main_home_pattern_right_check_selector);
		topCommentTabTextView.setTextColor(getResources().getColor(R.color.white));

		topPetboTabTextView
				.setBackgroundResource(R.drawable.main_home_pattern_left_uncheck_selector);
		topPetboTabTextView.setTextColor(getResources().getColor(R.color.pet_red));

		commentListSegment.appear(this, R.id.petboAndCommentSegmentContainerView);
	}

	final void topPetboTabTextViewClickMethod() {
		topCommentTabTextView
				.setBackgroundResource(R.drawable.main_home_pattern_right_uncheck_selector);
		topCommentTabTextView.setTextColor(getResources().getColor(R.color.pet_red));

		topPetboTabTextView.setBackgroundResource(R.drawable.main_home_pattern_left_check_selector);
		topPetboTabTextView.setTextColor(getResources().getColor(R.color.white));

		petboListSegment.appear(this, R.id.petboAndCommentSegmentContainerView);
	}

	/**
	 * Scroll target = tab's screen Y + current scroll − status bar − title bar, which puts the
	 * inline tab bar just under the title. Example: tab at 900, scrollY 200, status 60, title 150
	 * gives 890.
	 */
	final void tabScrollToTop() {
		int y1 = DisplayUtil.getViewScreenY(tabContentView);
		int y = scrollView.getScrollY();
		int y3 = DisplayUtil.getStatusBarHeight();
		int y4 = DisplayUtil.getTitleBarHeight();
		this.scrollView.smoothScrollTo(0, (y1 + y) - y3 - y4);
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.explandTopHeadPartImageView: {
			this.explandOrRetractTopHeadPart();
			break;
		}
		case R.id.petboTabTextView: {
			tabScrollToTop();
			this.petboTabTextViewClickMethod();
			break;
		}
		case R.id.commentTabTextView: {
			tabScrollToTop();
			this.commentTabTextViewClickMethod();
			break;
		}
		case R.id.topPetboTabTextView: {
			tabScrollToTop();
			this.topPetboTabTextViewClickMethod();
			break;
		}
		case R.id.topCommentTabTextView: {
			tabScrollToTop();
			this.topCommentTabTextViewClickMethod();
			break;
		}
		// The collect widget either collects or removes the collection through the basic-info
		// segment; the visible state changes only in that segment's success callbacks.
		case R.id.collectWidget: {
			if (petCollected) {
				basicInfoSegment.deleteCollect();
			} else {
				basicInfoSegment.collect();
			}
			break;
		}
		// Publishing a comment first moves to the tabs and selects the comment tab on whichever
		// copy is currently visible.
		case R.id.publisCommentWidget: {
			tabScrollToTop();
			if (topCommentTabTextView.getVisibility() == View.VISIBLE)
				this.topCommentTabTextViewClickMethod();
			else
				this.commentTabTextViewClickMethod();
			break;
		}
		// Packs the pet and owner fields into the chat payload; they hold whatever the last detail
		// load gave them.
		case R.id.sendLetterWidget: {
			PetFile4Chat petFile4Chat = new PetFile4Chat();
			petFile4Chat.setPetBreedDesc(this.petBreedDesc);
			petFile4Chat.setPetGender(petGender);
			petFile4Chat.setPetHeaderUrl(petHeaderUrl);
			petFile4Chat.setPetNickName(petNickName);
			petFile4Chat.setPetRecommendation(petRecommendation);
			petFile4Chat.setTargetHeaderUrl(targetHeaderUrl);
			petFile4Chat.setTargetUserId(targetUserId);
			petFile4Chat.setTargetUserNickName(targetUserNickName);
			petFile4Chat.setPetId(petId);
			AppHelper.showChatActivity(this, petFile4Chat);
			break;
		}
		case R.id.bottomBuyWidget: {
			String url = RequestFactory.buyPageUrl(petId);
			AppHelper.showWapActivity(this, "购买", url);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "宠物档案";
	}

	@Override
	protected void onBack() {
		finish4Result();
	}

	/**
	 * Owner title menu entries; values() order sets the menu order: publish, delete, edit.
	 */
	enum MineTitleFunction implements MenuItem {
		PUBLISH_PET_BLOG("发宠博", R.drawable.icon_publish_blog),

		DELETE_PET("删除宠物档案", R.drawable.icon_del_file),

		EDIT_PET("编辑档案基本信息", R.drawable.icon_edit_file);

		final String desc;
		final int iconId;

		private MineTitleFunction(String desc, int iconId) {
			this.desc = desc;
			this.iconId = iconId;
		}

		@Override
		public String getDesc() {
			return this.desc;
		}

		@Override
		public int getIconId() {
			return this.iconId;
		}
	}

	/**
	 * Receives the picked image. The bitmap is JPEG-encoded at quality 100 unless already
	 * recycled; if encoding throws, data stays null and the publish screen still opens with the
	 * file.
	 */
	class MyLocalPhotoGalleryCallback implements ImagePicker.ImageSelectListener {

		private PetboType petboType = null;
		private int method = 0;

		public MyLocalPhotoGalleryCallback(PetboType petboType, int method) {
			this.petboType = petboType;
			this.method = method;
		}

		@Override
		public void onSelect(File imageFile, Bitmap bitmap) {
			Logger.info(tag, "宠博类型------------->" + this.petboType.getDesc());
			byte[] data = null;
			if (!bitmap.isRecycled()) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					data = bos.toByteArray();
				} catch (Exception e) {
					Logger.info(tag, e.toString());
				}
			}
			AppHelper.showPublishPetBlogActivity(PetFileDetailActivity.this, imageFile, data,
					this.petboType, PetboMethod.PHOTO, method, petId, new ActivityResultCallback() {

						@Override
						public void onResultCallback(int requestCode, int resultCode, Intent data) {
							if (data != null) {
								Bundle intentBundle = data.getExtras();
								// getBoolean returns a primitive with default false, so a missing
								// extra means no refresh.
								Boolean isRefresh = intentBundle.getBoolean("isRefreshPetbo", false);
								// On a refresh request the petbo list reloads, the view scrolls to
								// the tabs and the petbo tab on the visible copy is selected.
								if (isRefresh != null && isRefresh) {
									petboListSegment.refreshData();
									tabScrollToTop();
									if (topPetboTabTextView.getVisibility() == View.VISIBLE)
										topPetboTabTextViewClickMethod();
									else
										petboTabTextViewClickMethod();

								}
							}
						}
					});
		}
	}

	/**
	 * Set only by a successful edit; finish4Result reads it to return RESULT_OK.
	 */
	boolean modified = false;

	private void finish4Result() {
		if (this.modified) {
			this.setResult(Activity.RESULT_OK);
		}
		this.finish();
	}

	/**
	 * EXPLAND and RETRACT are rest states set by the handler's final message; SMOOTHING covers the
	 * whole animation.
	 */
	enum TopHeadPartState {
		EXPLAND, RETRACT, SMOOTHING;
	}
	
	public Boolean isMine() {
		return isMine;
	}
	
	public void setIsMine(Boolean isMine) {
		this.isMine = isMine;
	}
}
