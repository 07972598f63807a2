/*
 * Shows a user's profile page: identity, contact details, address, location, pets and follow
 * state, with sharing and a QR code. init reads the target user id from the bundle and disables
 * share and QR, and onLoadViewFinish then requests that user's detail. jsonOnMap receives the
 * contact strings and the pet count, fills the contact, address, location and follow rows, and
 * re-enables share and QR. Clicks go through onWidgetClick to other screens, the clipboard, the
 * dialer, the cached dialogs, or follow and unfollow requests; those requests flip isFollow and
 * redraw the follow widget through setView4Follow. The bottom action bar slides in and out with
 * scroll direction, except on the signed-in user's own profile, where it stays hidden.
 */
package com.fenvivex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.User;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.dialog.QRCodeDialog;
import com.fenvivex.dialog.ShareDialog;
import com.fenvivex.dialog.callback.ShareDialogCallBack;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.QrUtils;
import com.fenvivex.util.SystemUtils;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.ObservableScrollView;
import com.fenvivex.view.animation.AnimationImp;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.zxing.QRCodeEncoder;

public class UserFileDetailActivity extends BaseActivity {
	/**
	 * Bundle key read in init; when the key is missing the id defaults to -1, which leaves
	 * userShareUrl unset.
	 */
	public static final String REQUEST_USER_ID_KEY = "userId";
	
	@Named(name="userAddress")
	private Address address;
	
	@Named(name="userTelephone")
	private String userTelephone = "uyu";
	
	@Named(name="userWechat")
	private String userWechat;
	
	@Named(name="userWeibo")
	private String userWeibo;
	
	@Named(name="userQQ")
	private String userQQ;
	
	@Named(name="userHeader")
	private ImageDownloadAttach userHeader;
	@Named(name="userHeader")
	@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.icon_title_default_user_normal)
	private ImageView headerImageView;
	@ViewMapClickable
	private View headerWidget;

	@Named(name="userGender")
	@ArrayOptions(elementType = UserGender.class)
	private int userGender;
	
	@Named(name="userFansCount")
	@TextOptions(label = "粉丝:")
	private Button fansButton;
	@Named(name="userFollowCount")
	@TextOptions(label = "关注:")
	private Button followButton;
	@Named(name="userLocation")
	private Location userLocation;
	
	@Named(name="userCredit")
	@Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
	private TextView userCreditTextView;

	@Named(name="userIntroduction")
	private String userIntroduction;

	/**
	 * 个人档案中用户的简介,如果为空,系统会提示"该用户太懒，还没填写任何简介。"
	 */
	@NullableString(text="该用户太懒，还没填写任何简介。")
	@Named(name="userIntroduction")
	private TextView userIntroductionTextView;

	/**
	 * Target of both the QR code and the share dialog; it is set in init only when userId is not
	 * -1.
	 */
	@TypeMarker
	private String userShareUrl;
	
	private TextView locationTextView;
	
	@Named(name="userPetCount")
	private TextView userPetCountTextView;

	/**
	 * 用户注册时间
	 */
	@Wrapper(target = DateFormatPattern.YEAR4_DASH_MONTH2_DASH_DAY2)
	@Named(name = "userRegTime")
	@TextOptions(label = "注册时间：")
	private TextView regTimeTextView;
	
	@ViewMapClickable
	private ImageView shareImage;
	@ViewMapClickable
	private ImageView qrCodeImageView;
	
	/**
	 * Id of the profile being shown. It is compared with the signed-in user's id in init,
	 * showOrHideBottomPart, the server-result callback and the pet-files click to pick own-profile
	 * behavior.
	 */
	long userId;
	@Named(name="userNickName")
	TextView nameTextView;
	
	@Named(name="userNickName")
	String userNickName;
	
	@ViewMapClickable
	private ImageView telephoneRightIconImageView;
	@ViewMapClickable
	private ImageView wechatRightIconImageView;
	@ViewMapClickable
	private ImageView weiboRightIconImageView;
	@ViewMapClickable
	private ImageView qqRightIconImageView;
	
	private TextView userTelephoneTextView;
	private TextView userWechatTextView;
	private TextView userWeiboTextView;
	private TextView userQQTextView;
	
	@ViewMapClickable
	private LinearLayout petFilesLinearLayout;
	
	@ViewMapClickable
	private View letterWidget;
	@ViewMapClickable
	private View reportWidget;
	
	@ViewMapClickable
	private View locationWidget;
	@ViewMapClickable
	private View followWidget;
	private ImageView followImageView;
	private TextView followTextView;
	private TextView positionTextView;
	
	private TextView userAddressTextView;
	private ImageView addressRightIconImageView;
	
	/**
	 * Eight pet slots bound to indexes 0 to 7 of userPets.
	 */
	@Named(name="userPets[0]")
	private ImageView pet1ImageView;
	@Named(name="userPets[1]")
	private ImageView pet2ImageView;
	@Named(name="userPets[2]")
	private ImageView pet3ImageView;
	@Named(name="userPets[3]")
	private ImageView pet4ImageView;
	@Named(name="userPets[4]")
	private ImageView pet5ImageView;
	@Named(name="userPets[5]")
	private ImageView pet6ImageView;
	@Named(name="userPets[6]")
	private ImageView pet7ImageView;
	@Named(name="userPets[7]")
	private ImageView pet8ImageView;
	
	private View petsContentView2;
	
	// 用户信息的底部控制
	private ObservableScrollView scrollView;
	/**
	 * Reacts only to vertical moves of more than 10 px between callbacks. From oldt 100 to t 85
	 * the move is 15, and because t fell the bar is shown; from oldt 100 to t 95 the move is 5 and
	 * is ignored, so small jitters don't toggle the bar.
	 */
	private ObservableScrollView.OnScroolListener onScroolListener = new ObservableScrollView.OnScroolListener() {
		
		@Override
		public void onScrollChanged(ObservableScrollView scrollView,
				int l, int t, int oldl,
				int oldt) {
			if (Math.abs(oldt - t) > 10) {
				showOrHideBottomPart(t < oldt);
			}
		}
	};
	
	/**
	 * True while the exit animation runs, so repeated hide requests don't restart it; the
	 * animation's end callback clears it.
	 */
	boolean bottomPartHiding = false;
	View bottomPartView;
	
	@Named(name="userGender")
	@ArrayOptions(elementType = UserGender.class)
	private ImageView userGenderImageView;
	
	/**
	 * Whether the viewer follows this user; it starts false and changes only when a follow or
	 * unfollow request succeeds.
	 */
	boolean isFollow = false;
	/**
	 * Rows that have data get the normal text color and an enabled action icon. Empty rows show
	 * 未填写, 未定位 or 未提交 in the hint color, and the telephone and location icons are then disabled.
	 * The address and userLocation fields are read directly here rather than passed in. Finally
	 * share and QR are enabled again, undoing init.
	 */
	@InheritedActionMarker
	private boolean jsonOnMap(@Named(name="userTelephone") String userTelephone, 
			@Named(name="userWechat") String userWechat, 
			@Named(name="userWeibo") String userWeibo, 
			@Named(name="userQQ") String userQQ, 
			@Named(name="userPetCount") int userPetCount) {
		if (address != null) {
			userAddressTextView.setTextColor(getResources().getColor(R.color.text));
			// The full address joins the province, city and district descriptions and the detail
			// with no separator; the position label uses only province and city.
			userAddressTextView.setText(new StringBuilder(String.valueOf(address.getProvince().getDesc())).append(address.getCity().getDesc())
					.append(address.getDistrict().getDesc()).append(address.getDetail()).toString());
			positionTextView.setText(new StringBuilder(String.valueOf(address.getProvince().getDesc())).append(address.getCity().getDesc()).toString());
		} else {
			positionTextView.setText("未知");
			userAddressTextView.setTextColor(getResources().getColor(R.color.hint));
			userAddressTextView.setText("未提交");
		}
		if (userLocation != null) {
			locationTextView.setTextColor(getResources().getColor(R.color.text));
			locationTextView.setText("已定位");
			addressRightIconImageView.setImageResource(R.drawable.user_files_location_selector);
			addressRightIconImageView.setEnabled(true);
		} else {
			locationTextView.setTextColor(getResources().getColor(R.color.hint));
			locationTextView.setText("未定位");
			addressRightIconImageView.setImageResource(R.drawable.icon_personal_files_location_normal);
			addressRightIconImageView.setEnabled(false);
		}
		
		// Same rendering as setView4Follow, applied when the profile data arrives.
		if (isFollow) {
			// followWidget
			followImageView.setImageResource(R.drawable.icon_follow_concerned);
			followTextView.setText("已关注");
			followTextView.setTextColor(getResources().getColor(R.color.hint));
		} else {
			followImageView.setImageResource(R.drawable.user_file_detail_follow_selector);
			followTextView.setText("关注");
			followTextView.setTextColor(getResources().getColorStateList(R.color.pet_red_2_dark_selector));
		}
		
		if (!TextUtils2.isBlank(userTelephone)) {
			userTelephoneTextView.setTextColor(getResources().getColor(R.color.text));
			userTelephoneTextView.setText(userTelephone);
			telephoneRightIconImageView.setImageResource(R.drawable.user_files_tel_selector);
			telephoneRightIconImageView.setEnabled(true);
		} else {
			userTelephoneTextView.setTextColor(getResources().getColor(R.color.hint));
			userTelephoneTextView.setText("未填写");
			telephoneRightIconImageView.setImageResource(R.drawable.icon_personal_files_tel_normal);
			telephoneRightIconImageView.setEnabled(false);
		}
		
		// For a blank WeChat, Weibo or QQ value the copy icon only gets its normal image; its
		// click handler checks for blank again, so nothing is copied.
		if (!TextUtils2.isBlank(userWechat)) {
			userWechatTextView.setTextColor(getResources().getColor(R.color.text));
			userWechatTextView.setText(userWechat);
			wechatRightIconImageView.setVisibility(View.VISIBLE);
		} else {
			userWechatTextView.setTextColor(getResources().getColor(R.color.hint));
			userWechatTextView.setText("未填写");
			wechatRightIconImageView.setImageResource(R.drawable.icon_personal_files_copy_normal);
		}
		
		if (!TextUtils2.isBlank(userWeibo)) {
			userWeiboTextView.setTextColor(getResources().getColor(R.color.text));
			userWeiboTextView.setText(userWeibo);
			weiboRightIconImageView.setVisibility(View.VISIBLE);
		} else {
			userWeiboTextView.setTextColor(getResources().getColor(R.color.hint));
			userWeiboTextView.setText("未填写");
			weiboRightIconImageView.setImageResource(R.drawable.icon_personal_files_copy_normal);
		}
		
		if (!TextUtils2.isBlank(userQQ)) {
			userQQTextView.setTextColor(getResources().getColor(R.color.text));
			userQQTextView.setText(userQQ);
			qqRightIconImageView.setVisibility(View.VISIBLE);
		} else {
			userQQTextView.setTextColor(getResources().getColor(R.color.hint));
			userQQTextView.setText("未填写");
			qqRightIconImageView.setImageResource(R.drawable.icon_personal_files_copy_normal);
		}
		
		// The second pet row appears only for more than four pets: a count of 4 hides it and a
		// count of 5 shows it.
		if (userPetCount <= 4) {
			petsContentView2.setVisibility(View.GONE);
		} else {
			petsContentView2.setVisibility(View.VISIBLE);
		}
		
		shareImage.setEnabled(true);
		qrCodeImageView.setEnabled(true);
		return true;
	}

	@Override
	@SuppressLint("InflateParams")
	protected void init() {
		// Defaults to -1 when the bundle has no user id.
		userId = getBindle().get(REQUEST_USER_ID_KEY, -1L);
		// Stays disabled until jsonOnMap runs, because each dialog is built once from the
		// nickname, header and address and then cached, so opening one early would freeze empty
		// values.
		shareImage.setEnabled(false);
		qrCodeImageView.setEnabled(false);
		
		// On the signed-in user's own profile the bottom bar is hidden and no scroll listener is
		// attached, so it never reappears.
		if (Properties.getUser() != null && Properties.getUser().getId() == userId) {
			bottomPartView.setVisibility(View.GONE);
			changeTitle("我的个人档案");
		} else {
			scrollView.setOnScroolListener(onScroolListener);
		}
		
		if (userId != -1L) {
			userShareUrl = QrUtils.getUserQrUrl(userId);
		}
	}
	
	/**
	 * Repeats the own-profile check so no caller can bring the bar back on the user's own page.
	 */
	final void showOrHideBottomPart(boolean show) {
		User user = Properties.getUser();
		if (user != null && user.getId() == userId) {
			// 如果当前的用户是自己, 则不显示底部控制
			return;
		}
		
		// The enter animation starts only when the bar is not visible. During an exit animation
		// the view still counts as VISIBLE, so a show request then is ignored and the bar ends up
		// GONE once the exit finishes.
		if (show) {
			if (bottomPartView.getVisibility() != View.VISIBLE) {
				bottomPartView.setVisibility(View.VISIBLE);
				bottomPartView.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.anim_enter_from_bottom);
				bottomPartView.startAnimation(animation);
			}

		} else {
			if (bottomPartView.getVisibility() == View.VISIBLE && !bottomPartHiding) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.anim_exit_from_bottom);
				bottomPartView.clearAnimation();
				animation.setAnimationListener(new AnimationImp(bottomPartView) {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						bottomPartView.setVisibility(View.GONE);
						bottomPartHiding = false;
					}
				});
				// Set before starting, so a scroll callback arriving mid-animation sees the hide
				// already under way.
				bottomPartHiding = true;
				bottomPartView.startAnimation(animation);
			}
		}
	}
	
	@Override
	protected void onLoadViewFinish() {
		// Requests the detail for userId with a horizontal progress bar. A cached result only
		// adapts the top background. A server result also retitles the page to the nickname
		// followed by 的个人档案 when the user is someone else and the nickname is known; the own
		// profile keeps the title set in init.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.userDetailRequest(userId), new DefaultObjectTaskCallback() {

			@Override
			public void onProgressUpdate(ProgressStep progressStep) {}
			
			@Override
			public void onPreExecute() {}
			
			@Override
			public void onCancelTask() {}

			@Override
			public void onPostResultFromCache(NetworkResult cacheResult) {
				adaptTopBackground();
			}

			@Override
			public void onPostResultFormServer(NetworkResult result) {
				adaptTopBackground();
				User user = Properties.getUser();
				if (user == null || user.getId() != userId) {
					if (userNickName != null) {
						changeTitle(new StringBuilder(userNickName).append("的个人档案").toString());
					}
				}
			}
			
		}, true);
		
	}

	final void adaptTopBackground() {
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.user_file_detail_activity;
	}

	/**
	 * Routes clicks by view id, covering the clickable widgets and the fans and follow buttons.
	 */
	@Override
	protected void onWidgetClick(View widget) {
		switch(widget.getId()) {
		case R.id.headerWidget:
			AppHelper.showImageActivity(this, userNickName, userHeader);
			break;
		case R.id.qrCodeImageView:
			// The QR side is the display width minus 50 dp. On a 1080 px screen where 50 dp is 150
			// px, the bitmap is 930 by 930.
			int rqImageWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(50.0F);
			// With no share URL the click does nothing; if encoding returns no bitmap, a failure
			// toast is shown instead.
			if (!TextUtils2.isBlank(userShareUrl)) {
				QRCodeEncoder encoder = new QRCodeEncoder();
				Bitmap bitmap = encoder.encode(userShareUrl, rqImageWidth, rqImageWidth);
				if (bitmap != null) {
					showRQCodeDialog(bitmap);
				} else {
					showToast("生成二维码失败");
				}
			}
			break;
		case R.id.followWidget:
			if (isFollow) {
				cancelFollow();
			} else {
				follow();
			}
			break;
		case R.id.shareImage:
			// Each share option only shows a toast with its own name and then dismisses the
			// dialog.
			showShareDialog(new ShareDialogCallBack() {
				
				@Override
				public void weChatFriends() {
					showToast("weChatFriends");
					dismissShareDialog();
				}
				
				@Override
				public void sinaBlog() {
					showToast("sinaBlog");
					dismissShareDialog();
				}
				
				@Override
				public void copy() {
					showToast("copy");
					dismissShareDialog();
				}
				
				@Override
				public void circleOfFriends() {
					showToast("circleOfFriends");
					dismissShareDialog();
				}
				
				@Override
				public void QQZone() {
					showToast("QQZone");
					dismissShareDialog();
				}
				
				@Override
				public void QQ() {
					showToast("QQ");
					dismissShareDialog();
				}
			});
			break;
		case R.id.followButton:
			// 关注列表
			AppHelper.showFollowListActivity(this, userId, userNickName);
			break;
		case R.id.fansButton:
			// 粉丝列表
			AppHelper.showFansListActivity(this, userId, userNickName);
			break;
		// The own profile opens the signed-in user's pet list; any other profile opens that user's
		// pet list with their nickname.
		case R.id.petFilesLinearLayout:
			User user = Properties.getUser();
			if (user != null && user.getId() == userId) {
				AppHelper.showMyPetFilesListActivity(this);
			} else {
				// 跳转到用户的宠物档案
				AppHelper.showUserPetFilesListActivity(this, userId, userNickName);
			}
			break;
		case R.id.telephoneRightIconImageView:
			// Dashes are stripped before dialing, so 12-34 is dialed as 1234.
			SystemUtils.dial(this, userTelephone.replace("-", ""));
			break;
		case R.id.wechatRightIconImageView:
			// Copies the value and shows it in a toast with the copied notice on a second line.
			if (!TextUtils2.isBlank(userWechat)) {
				SystemUtils.copyToClipboard(this, userWechat);
				showToast(new StringBuilder(String.valueOf(userWechat)).append("\n已复制到黏贴板").toString());
			}
			break;
		case R.id.weiboRightIconImageView:
			if (!TextUtils2.isBlank(userWeibo)) {
				SystemUtils.copyToClipboard(this, userWeibo);
				showToast(new StringBuilder(String.valueOf(userWeibo)).append("\n已复制到黏贴板").toString());
			}
			break;
		case R.id.qqRightIconImageView:
			if (!TextUtils2.isBlank(userQQ)) {
				SystemUtils.copyToClipboard(this, userQQ);
				showToast(new StringBuilder(String.valueOf(userQQ)).append("\n已复制到黏贴板").toString());
			}
			break;
		case R.id.letterWidget:
			// Passes a null avatar URL when the user has no header image.
			AppHelper.showChatActivity(this, userId, userNickName, userHeader == null ? null : userHeader.getUrl());
			break;
		case R.id.reportWidget:
			AppHelper.showReportUserActivity(this, userId);
			break;
		}
	}

	/**
	 * Both dialogs are created on first use and reused afterwards.
	 */
	QRCodeDialog rqCodeDialog;
	ShareDialog shareDialog;
	
	public void dismissShareDialog() {
		if (this.shareDialog != null) {
			this.shareDialog.dismiss();
		}
	}

	/**
	 * The bitmap and profile data are used only when the dialog is first built; later calls show
	 * the existing dialog unchanged. The location line is the address's province-city-district
	 * string, or null when the address or that string is missing.
	 */
	protected void showRQCodeDialog(Bitmap b) {
		if (rqCodeDialog == null) {
			if (address != null && address.getProvinceCityDistrict() != null) {
				rqCodeDialog = QRCodeDialog.getInstance(this, b, userHeader, userNickName, userGender, address.getProvinceCityDistrict().toString());
			} else {
				rqCodeDialog = QRCodeDialog.getInstance(this, b, userHeader, userNickName, userGender, null);
			}
		}
		rqCodeDialog.show();
	}
	
	/**
	 * The callback and texts are captured on first use only. The icon is a default image, or the
	 * header URL with /200/200 appended when a header exists.
	 */
	protected void showShareDialog(ShareDialogCallBack callBack) {
		if (shareDialog == null) {
			String iconUrl = "http://www.company.example/images/shareicon.png";
			if (userHeader != null) {
				iconUrl = userHeader.getUrl() + "/200/200";
			}
			shareDialog = ShareDialog.getInstance(this, callBack, userNickName, userShareUrl, userIntroduction, iconUrl);
		}
		shareDialog.show();
	}

	@Override
	protected String getTitleText() {
		return "个人档案";
	}
	
	/**
	 * Shows a 关注中 progress dialog while the request runs. On success it sets isFollow, adds one to
	 * the signed-in user's follow count and redraws the widget; otherwise it shows the server's
	 * detail in an error dialog. Cache results are ignored.
	 */
	private void follow() {
		sendNetworkRequestOnDialogProgress(RequestFactory.followUserRequest(userId), new DefaultObjectTaskCallback() {

			@Override
			public void onProgressUpdate(ProgressStep progressStep) {
				
			}

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onCancelTask() {
			}

			@Override
			public void onPostResultFromCache(NetworkResult cacheResult) {
				
			}

			@Override
			public void onPostResultFormServer(NetworkResult result) {
				if (result.isSuccess()) {
					isFollow = true;
					User user = Properties.getUser();
					user.setFollowCount(user.getFollowCount() + 1);
					setView4Follow();
				} else {
					showTitleTipsDialog("出错了", result.getDetail());
				}
			}
		}, "关注中");
	}

	/**
	 * Switches the follow widget between the followed icon with hint-colored 已关注 and the follow
	 * selector with 关注 in a state-list color.
	 */
	final void setView4Follow() {
		if (isFollow) {
			followImageView.setImageResource(R.drawable.icon_follow_concerned);
			followTextView.setText("已关注");
			followTextView.setTextColor(getResources().getColor(R.color.hint));
		} else {
			followImageView.setImageResource(R.drawable.user_file_detail_follow_selector);
			followTextView.setText("关注");
			followTextView.setTextColor(getResources().getColorStateList(R.color.pet_red_2_dark_selector));
		}
	}
	
	/**
	 * Mirror of follow: on success it clears isFollow, subtracts one from the signed-in user's
	 * follow count and redraws the widget.
	 */
	private void cancelFollow() {
		sendNetworkRequestOnDialogProgress(RequestFactory.cancelUserFollowRequest(userId), new DefaultObjectTaskCallback() {

			@Override
			public void onProgressUpdate(ProgressStep progressStep) {
				
			}

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onCancelTask() {
			}

			@Override
			public void onPostResultFromCache(NetworkResult cacheResult) {
				
			}

			@Override
			public void onPostResultFormServer(NetworkResult result) {
				if (result.isSuccess()) {
					isFollow = false;
					User user = Properties.getUser();
					user.setFollowCount(user.getFollowCount() - 1);
					setView4Follow();
				} else {
					showTitleTipsDialog("出错了", result.getDetail());
				}
			}
		}, "取消关注中");
	}
}
