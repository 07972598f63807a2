/*
 * Second step of the phone reset. It shows the phone passed under REQUEST_KEY, collects the SMS
 * code and new password, and sends the step-2 request. One watcher on both boxes recomputes the
 * commit button's state on every edit. A 60-second countdown disables the resend button on entry
 * and after each successful resend. Confirming the success dialog finishes with RESULT_OK, which
 * closes the phone screen behind it.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.util.CountdownHelper;
import com.fenvivex.view.ClearEditTextView;

/**
 * 结果码为Activity.RESULT_OK说明密码已经重置并告知其回到登陆页面让他登陆
 */
public class ResetPasswordByPhoneCheckSmsCodeActivity extends BaseActivity {

	public static final String REQUEST_KEY = "phone";

	private TextView tipsTextView;
	private ClearEditTextView smsCodeEditText;
	private ClearEditTextView newPassWordEditText;
	Button requestSmsCodeButton;
	private Button commitButton;

	private String phone;
	private String smsCode = "";
	private String password = "";

	/**
	 * One instance serves both edit boxes, since setConfirmable() reads both boxes each time.
	 */
	TextWatcher textWatcher = new SmsCodeTextWatcher(this);

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.reset_password_by_phone_check_sms_code_activity;
	}

	@Override
	protected void onLoadViewFinish() {
		// 进入界面即开始重发倒计时
		countdown();
	}

	@Override
	protected void init() {
		// Expects the launcher to store the phone as a String under REQUEST_KEY; any other type
		// throws ClassCastException.
		phone = (String) getBindle().get(REQUEST_KEY);
		tipsTextView.setText("已向阁下的手机号码" + phone + "发送验证码短信，请查收并填写在下方的输入框中。");
		smsCodeEditText.addTextChangedListener(textWatcher);
		newPassWordEditText.addTextChangedListener(textWatcher);
		setConfirmable();
	}

	// 输入框中内容是否达到提交标准
	final void setConfirmable() {
		smsCode = smsCodeEditText.getText().toString();
		password = newPassWordEditText.getText().toString();
		smsCode = smsCode == null ? "" : smsCode;
		password = password == null ? "" : password;
		// The code must be longer than 4 characters and the password at least 6. For example, code
		// 12345 with password abcdef enables the button, while a 4-character code keeps it
		// disabled.
		if (smsCode.length() > 4 && password.length() >= 6) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}

	// 倒计时
	final void countdown() {
		// Disabled before the countdown starts. CountdownCallback re-enables it when the countdown
		// finishes.
		requestSmsCodeButton.setClickable(false);
		requestSmsCodeButton.setText("重发验证码");
		CountdownHelper.startCountdown(this, 60, new CountdownCallback(this));
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.commitButton:
			// Sends the smsCode and password last captured by setConfirmable(), not a fresh read
			// of the boxes.
			sendNetworkRequestOnDialogProgress(
					RequestFactory.resetPasswordByPhoneStep2Request(phone,
							smsCode, password), new PasswordResetCallback(this),
					"重置登录密码");
			break;
		case R.id.requestSmsCodeButton:
			// Disabled at once so repeated taps do not send duplicate resend requests.
			// ResendSmsCodeCallback re-enables it on failure or cancel.
			requestSmsCodeButton.setClickable(false);
			sendNetworkRequestOnDialogProgress(
					RequestFactory.resetPasswordByPhoneStep1Request(phone),
					new ResendSmsCodeCallback(this), "发送短信验证码");
			break;
		default:
			break;
		}
	}

	// 返回修改密码结果，完成Activity
	final void finish4Result() {
		// The result is set before finish() so the caller's ResetResultCallback receives
		// RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
