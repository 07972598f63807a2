/*
 * First step of the phone password reset. A text watcher copies the typed number into phone and
 * toggles the commit button. A click sends the step-1 SMS request under a progress dialog.
 * PasswordResetSmsCallback then opens the check-code screen, and this screen finishes when that
 * screen reports success.
 */
package com.fenvivex.activity;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.ClearEditTextView;

public class ResetPasswordByPhoneActivity extends BaseActivity {

	private ClearEditTextView phoneEditText;
	private Button commitButton;
	String phone = "";
	TextWatcher textWatcher = new PhoneTextWatcher(this);

	@Override
	protected void init() {
		phoneEditText.addTextChangedListener(textWatcher);
		// Runs once here so the button starts disabled while phone is still empty.
		setConfirmable();
	}

	final void setConfirmable() {
		// Only length is checked while typing: 10 digits keeps the button disabled, 11 enables it.
		// The number format is checked later, on click.
		if (phone.length() < 11) {
			commitButton.setBackgroundResource(R.color.pet_red_light);
			commitButton.setClickable(false);
		} else {
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
			commitButton.setClickable(true);
		}
	}

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.reset_password_by_phone_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.commitButton:
			if (TextUtils2.isPhoneNumber(phone)) {
				sendNetworkRequestOnDialogProgress(RequestFactory.resetPasswordByPhoneStep1Request(phone),
						new PasswordResetSmsCallback(this), "发送短信验证码");
			} else {
				showToast("你输入的手机号码格式不正确");
			}
			break;
		default:
			break;
		}
	}

}
