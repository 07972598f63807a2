/*
 * Shows whether the stored user has a security email and routes the single button. With no email
 * it opens the bind screen; with an email it opens a bottom menu to change it through the old
 * mailbox or the phone. Every launched screen reports back through callback, which calls showMail
 * to re-read the stored user, so the view and the cached email match whatever that flow saved.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.util.TextUtils2;

/**
 * 邮箱绑定的状态展示类，根据不同的状态，显示不同的界面信息，点击操作按钮的时候 跳转不同的界面。
 * 
 */
public class BindMailStatusActivity extends BaseActivity {

	private ImageView emailImageView;
	private TextView emailTitleTextView;
	private TextView emailTipsTextView;
	private Button commitButton;

	/**
	 * Cached by showMail and used by onWidgetClick to pick a branch, so it must be refreshed after
	 * each flow returns.
	 */
	private String email;

	@Override
	protected void init() {
		showMail();
	}

	final void showMail() {
		email = Properties.getUser().getMail();
		// isBlank decides both the displayed state and, through the cached field, the button's
		// behaviour.
		if (TextUtils2.isBlank(email)) {
			emailImageView.setImageResource(R.drawable.email_no);
			emailTitleTextView.setText("未绑定安全邮箱");
			emailTipsTextView.setText("安全邮箱可用于找回密码、修改绑定手机，请尽快绑定安全邮箱账号。");
			commitButton.setText("绑定安全邮箱");
		} else {
			emailImageView.setImageResource(R.drawable.email_yes);
			emailTitleTextView.setText("已绑定安全邮箱：" + email);
			emailTipsTextView.setText("该安全邮箱可用于找回密码、修改绑定手机。");
			commitButton.setText("修改绑定邮箱");
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.bind_mail_status_activity;
	}

	@Override
	protected void onWidgetClick(View widget) {
		switch (widget.getId()) {
		case R.id.commitButton:
			if (!TextUtils2.isBlank(email)) {
				showMenu();
			} else {
				AppHelper.showBindMailActivity(BindMailStatusActivity.this, callback);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the first showMenu call and reused afterwards, so its items are set only once.
	 */
	BottomMenuDialog<Describable> menuDialog;

	/**
	 * The two items are anonymous instances without an equals override, so onItemClick tells them
	 * apart by identity.
	 */
	Describable menuItem4ModifyByOldMail = new Describable() {

		@Override
		public String getDesc() {
			return "通过旧邮箱验证修改";
		}
	};
	Describable menuItem4ModifyByPhone = new Describable() {

		@Override
		public String getDesc() {
			return "通过手机号码验证修改";
		}
	};

	private void showMenu() {
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this, menuItemListener);
			menuDialog.setData(menuItem4ModifyByOldMail, menuItem4ModifyByPhone);
		}
		menuDialog.show();
	}

	private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {

		@Override
		public void onItemClick(Describable object, int position) {
			// Any item other than the old-mail one opens the phone-verification flow.
			if (object.equals(menuItem4ModifyByOldMail)) {
				AppHelper.showBindMailModifyByOldMailActivity(BindMailStatusActivity.this, callback);
			} else {
				AppHelper.showBindMailModifyByPhoneActivity(BindMailStatusActivity.this, callback);
			}
		}
	};

	/**
	 * Ignores the result code and refreshes even after a cancel, which is harmless because
	 * showMail only re-reads stored data.
	 */
	ActivityResultCallback callback = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode, Intent data) {
			showMail();
		}
	};

	@Override
	protected String getTitleText() {
		return "安全邮箱";
	}
}
