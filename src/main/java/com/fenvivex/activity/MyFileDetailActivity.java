/*
 * Shows the signed-in user's stored profile on a detail screen and opens the matching edit screen
 * when a row is tapped. showUserInfo reads the user from Properties and fills every label. Filled
 * values appear in the text color, and missing ones appear as placeholder text in the hint color.
 * It runs once from init and again through the shared callback whenever an edit screen opened with
 * that callback returns. That second run is how changes saved to the stored user appear here. Taps
 * are dispatched by view id in onWidgetClick.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.User;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

/**
 * 
 * @Description: 我的信息中的详细资料
 */
public class MyFileDetailActivity extends BaseActivity {
	
	/**
	 * The ids of these clickable views are the cases handled in onWidgetClick; the two header
	 * views share one case.
	 */
	@ViewMapClickable
	private View headerWidget;
	
	@ViewMapClickable
	private View headerEditWidget;

	@ViewMapClickable
	private View editNickNameWidget;
	@ViewMapClickable
	private View editGenderWidget;
	@ViewMapClickable
	private View editDescWidget;
	@ViewMapClickable
	private View creditWidget;
	@ViewMapClickable
	private View editEmailWidget;
	@ViewMapClickable
	private View editPhoneWidget;
	@ViewMapClickable
	private View editAddressWidget;
	@ViewMapClickable
	private View editContactView;

	/**
	 * Labels and images filled only by showUserInfo; every refresh rewrites both text and color,
	 * so no earlier state leaks through.
	 */
	private TextView descTextView;
	private TextView creditTextView;
	private TextView mailTextView;
	private TextView locationTextView;
	private TextView phoneTextView;
	private TextView addressTextView;
	private TextView nickNameTextView;
	private TextView genderTextView;
	private TextView telephoneTextView;
	private TextView wechatTextView;
	private TextView weiboTextView;
	private TextView qqTextView;
	private TextView regTimeTextView;
	private TextView integrityTextView;
	private ImageView headerImageView;
	private ImageView locationImageView;
	private ProgressBar integrityProgressBar;

	
	// 编辑描述，性别，昵称，联系方式后的返回码
	static final int DESCRIP_RESULT = 2000;
	static final int SEX_RESULT = 2001;
	static final int NICKNAME_RESULT = 2002;
	static final int CONTACT_RESULT = 2003;
	
	/**
	 * Shared by every edit screen launched below. It ignores requestCode and resultCode and simply
	 * reloads from the stored user, so a cancelled edit just redraws the same data.
	 */
	ActivityResultCallback callback = new ActivityResultCallback() {
		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			showUserInfo();
		}
	};
	
	/**
	 * Rebuilds the whole screen from Properties.getUser(). With no stored user it returns before
	 * touching any view, leaving the layout's defaults in place.
	 */
	final void  showUserInfo() {
		User user = Properties.getUser();
		if (user == null) {
			return;
		}
		
		regTimeTextView.setText(user.getRegTime());

		// One number drives both widgets; for example, an integrity of 75 sets the bar's progress
		// to 75 and the label to "75%".
		int integrity = user.getIntegrity();
		integrityProgressBar.setProgress(integrity);
		integrityTextView.setText(integrity + "%");
		
		ImageDownloadAttach header = user.getHeader();
		// With no header attachment the image view is left untouched, so it keeps whatever it
		// already showed.
		if (header != null) {
			ImageLoader2.display(this, headerImageView, header, null);
		}
		
		String nickName = user.getNickName();
		// Blank values, as judged by TextUtils2.isBlank, are treated the same as missing and get
		// the hint-colored placeholder.
		if (!TextUtils2.isBlank(nickName)) {
			nickNameTextView.setTextColor(getResources().getColor(R.color.text));
			nickNameTextView.setText(nickName);
		} else {
			nickNameTextView.setTextColor(getResources().getColor(R.color.hint));
			nickNameTextView.setText("未填写");
		}
		
		UserGender gender = user.getGender();
		// Both a null gender and UserGender.UNKNOW count as not filled in.
		if (gender != null && !gender.equals(UserGender.UNKNOW)) {
			genderTextView.setTextColor(getResources().getColor(R.color.text));
			genderTextView.setText(gender.desc);
		} else {
			genderTextView.setTextColor(getResources().getColor(R.color.hint));
			genderTextView.setText("未填写");
		}
		
		String introduction = user.getIntroduction();
		if (!TextUtils2.isBlank(introduction)) {
			descTextView.setTextColor(getResources().getColor(R.color.text));
			descTextView.setText(introduction);
		} else {
			descTextView.setTextColor(getResources().getColor(R.color.hint));
			descTextView.setText("未填写");
		}
		
		String credit = user.getCredit();
		// Credit is computed rather than entered, so its placeholder differs from the "not filled"
		// text used for the other fields.
		if (!TextUtils2.isBlank(credit)) {
			creditTextView.setTextColor(getResources().getColor(R.color.text));
			creditTextView.setText(credit);
		} else {
			creditTextView.setTextColor(getResources().getColor(R.color.hint));
			creditTextView.setText("未计算");
		}
		
		String mail = user.getMail();
		// Mail and phone are bindings, so their placeholder differs from the one used for ordinary
		// text fields.
		if (!TextUtils2.isBlank(mail)) {
			mailTextView.setTextColor(getResources().getColor(R.color.text));
			mailTextView.setText(mail);
		} else {
			mailTextView.setTextColor(getResources().getColor(R.color.hint));
			mailTextView.setText("未绑定");
		}

		String phone = user.getPhone();
		if (!TextUtils2.isBlank(phone)) {
			phoneTextView.setTextColor(getResources().getColor(R.color.text));
			phoneTextView.setText(phone);
		} else {
			phoneTextView.setTextColor(getResources().getColor(R.color.hint));
			phoneTextView.setText("未绑定");
		}
		
		Address address = user.getAddress();
		// Only a null address counts as missing; the content of a non-null address is shown as-is,
		// even if blank.
		if (address != null) {
			addressTextView.setTextColor(getResources().getColor(R.color.text));
			addressTextView.setText(address.getContent());
		} else {
			addressTextView.setTextColor(getResources().getColor(R.color.hint));
			addressTextView.setText("未填写");
		}
		
		Location location = user.getLocation();
		// Only whether a location exists is shown; the icon and label switch between the selected
		// and normal states.
		if (location != null) {
			locationImageView.setImageResource(R.drawable.icon_personal_files_location_selected);
			locationTextView.setTextColor(getResources().getColor(R.color.text));
			locationTextView.setText("已定位");
		} else {
			locationImageView.setImageResource(R.drawable.icon_personal_files_location_normal);
			locationTextView.setTextColor(getResources().getColor(R.color.hint));
			locationTextView.setText("未定位");
		}
		
		String telephone = user.getTelephone();
		if (!TextUtils2.isBlank(telephone)) {
			telephoneTextView.setTextColor(getResources().getColor(R.color.text));
			telephoneTextView.setText(telephone);
		} else {
			telephoneTextView.setTextColor(getResources().getColor(R.color.hint));
			telephoneTextView.setText("未填写");
		}
		
		String wechat = user.getWechat();
		if (!TextUtils2.isBlank(wechat)) {
			wechatTextView.setTextColor(getResources().getColor(R.color.text));
			wechatTextView.setText(wechat);
		} else {
			wechatTextView.setTextColor(getResources().getColor(R.color.hint));
			wechatTextView.setText("未填写");
		}
		
		String weibo = user.getWeibo();
		if (!TextUtils2.isBlank(weibo)) {
			weiboTextView.setTextColor(getResources().getColor(R.color.text));
			weiboTextView.setText(weibo);
		} else {
			weiboTextView.setTextColor(getResources().getColor(R.color.hint));
			weiboTextView.setText("未填写");
		}
		
		String qq = user.getQq();
		if (!TextUtils2.isBlank(qq)) {
			qqTextView.setTextColor(getResources().getColor(R.color.text));
			qqTextView.setText(qq);
		} else {
			qqTextView.setTextColor(getResources().getColor(R.color.hint));
			qqTextView.setText("未填写");
		}
		
	}

	@Override
	protected void init() {
		// Initial fill of the screen; later refreshes come from callback.
		showUserInfo();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_file_detail_activity;
	}

	@Override
	protected void onWidgetClick(View widget) {
		// Edit screens that change profile data receive callback so this screen redraws on return.
		switch (widget.getId()) {
		case R.id.headerWidget:
		case R.id.headerEditWidget://上传头像
			AppHelper.showMyFileModifyHeaderActivity(MyFileDetailActivity.this, callback);
			break;
		case R.id.editNickNameWidget:
			AppHelper.showMyFileModifyNickNameActivity(MyFileDetailActivity.this, callback);
			break;
		case R.id.editGenderWidget:
			AppHelper.showMyFileEditGenderActivity(MyFileDetailActivity.this, callback);
			break;
		case R.id.editDescWidget:
			AppHelper.showMyFileEditDescriptionActivity(MyFileDetailActivity.this, callback);
			break;
		case R.id.creditWidget:
			// Opens the credit rules page with no callback, because viewing it changes nothing.
			AppHelper.showWapActivity(this, "用户信誉规则", RequestFactory.creditRuleRequest());
			break;
		case R.id.editEmailWidget:
			AppHelper.showBindMailStatusActivity(MyFileDetailActivity.this, callback);
			break;
		case R.id.editPhoneWidget:
			// Opened without callback, so returning from phone binding does not rerun
			// showUserInfo.
			AppHelper.showBindPhoneStatusActivity(MyFileDetailActivity.this);
			break;
		case R.id.editAddressWidget:
			AppHelper.showMyFileModifyAddressActivity(MyFileDetailActivity.this, callback);
			break;
		case R.id.editContactView:
			AppHelper.showMyFileModifyContactActivity(MyFileDetailActivity.this, callback);
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "详细资料";
	}
}
