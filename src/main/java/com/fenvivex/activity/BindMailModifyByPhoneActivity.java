/*
 * Rebinds the account's security email after checking the user by phone, in two server steps. The
 * user enters the login password and requests an SMS code (step 1), then enters the new email and
 * the SMS code and submits step 2. A successful step 2 opens the email check-code screen; when
 * that screen returns RESULT_OK, this one returns RESULT_OK and finishes. The sendCode flag and
 * the text watcher both feed setConfirmable, which keeps the commit button disabled until a code
 * has been sent and both fields are filled in.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.CountdownHelper;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.PasswordEditText;

/**
 * 原手机验证，修改绑定邮箱的实现类
 * 
 */
public class BindMailModifyByPhoneActivity extends BaseActivity {

	Button requestCodeButton;
	EditText smsCodeEditText;

	private PasswordEditText passwordEditText;
	EditText emailEditText;

	private Button commitButton;

	/**
	 * Set to true only after the server accepts the SMS request and never reset, so setConfirmable
	 * keeps commit disabled until at least one code has gone out.
	 */
	boolean sendCode = false;

	@Override
	protected void init() {
		// Runs before any typing, so commit starts disabled because sendCode is still false.
		setConfirmable();
		// Only the email and SMS code fields are watched; editing the password does not change the
		// commit state.
		emailEditText.addTextChangedListener(textWatcher);
		smsCodeEditText.addTextChangedListener(textWatcher);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.bind_mail_modify_by_phone_activity;
	}

	@Override
	protected void onWidgetClick(View widget) {
		switch (widget.getId()) {
		case R.id.requestCodeButton:
			String password = passwordEditText.getText().toString();
			if (TextUtils2.isBlank(password)) {
				showToast("请输入登录密码");
			} else {
				// Disabled before sending so repeated taps cannot start duplicate requests; it is
				// clickable again on failure, on cancel, or when the countdown ends.
				requestCodeButton.setClickable(false);
				sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByPhoneStep1Request(password), new DefaultObjectTaskCallback() {

					@Override
					public void onProgressUpdate(ProgressStep progressStep) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostResultFromCache(NetworkResult networkResult) {
					}

					@Override
					public void onPostResultFormServer(NetworkResult networkResult) {
						// setConfirmable is not called here, so a now-valid form only enables
						// commit on the next edit of the email or code field.
						if (networkResult != null && networkResult.isSuccess()) {
							sendCode = true;
							// The request button stays unclickable while the countdown runs and is
							// re-enabled by onCountdownFinish.
							countdown();
							showTipsDialog("短信验证码已下发，请查收。");
						} else {
							requestCodeButton.setClickable(true);
							showTitleTipsDialog("出错了", networkResult == null ? "" : networkResult.getDetail());
						}
					}

					@Override
					public void onCancelTask() {
						requestCodeButton.setClickable(true);
					}
				}, "发送短信验证码");
				break;
			}
			break;
		case R.id.commitButton:
			String email = emailEditText.getText().toString();
			// Only the email format is checked here; the SMS code length is already enforced
			// through setConfirmable.
			if (!TextUtils2.isEmail(email)) {
				showToast("新的邮箱账号格式不正确");
			} else {
				sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByPhoneStep2Request(smsCodeEditText.getText().toString(),
						email), new DefaultObjectTaskCallback() {

					@Override
					public void onProgressUpdate(ProgressStep progressStep) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostResultFromCache(NetworkResult networkResult) {
					}

					@Override
					public void onPostResultFormServer(NetworkResult networkResult) {
						if (networkResult.isSuccess()) {
							// Both values are read from the fields again and passed on because the
							// next screen needs them to resend the email code.
							AppHelper.showBindMailModifyByPhoneCheckCodeActivity(BindMailModifyByPhoneActivity.this, emailEditText
									.getText().toString(), smsCodeEditText.getText().toString(), new ActivityResultCallback() {

								@Override
								public void onResultCallback(int requestCode, int resultCode, Intent data) {
									// Only RESULT_OK is passed back; any other result leaves this
									// screen open so the user can retry.
									if (resultCode == RESULT_OK) {
										setResult(RESULT_OK);
										finish();
									}
								}
							});
						} else {
							showTitleTipsDialog("出错了", networkResult.getDetail());
						}
					}

					@Override
					public void onCancelTask() {
					}
				}, "发送邮箱验证码");
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes 60 to CountdownHelper. The button shows a lighter colour and the remaining seconds
	 * while counting, then gets its text, clickability and selector back at the end.
	 */
	final void countdown() {
		CountdownHelper.startCountdown(this, 60, new CountdownHelper.CountdownListener() {

			@Override
			public void onPreCountDown() {
				requestCodeButton.setBackgroundResource(R.color.pet_blue_light);
			}

			@Override
			public void onCountdownProgress(int sec) {
				requestCodeButton.setText("重发验证码(" + sec + "秒)");
			}

			@Override
			public void onCountdownFinish() {
				requestCodeButton.setText("重发验证码");
				requestCodeButton.setClickable(true);
				requestCodeButton.setBackgroundResource(R.drawable.pet_blue_selector);
			}
		});
	}

	@Override
	protected String getTitleText() {
		return "修改绑定安全邮箱";
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setConfirmable();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	final void setConfirmable() {
		String mail = emailEditText.getText().toString();
		// Falls back to an empty string so the length checks below always have a value.
		if (mail == null) {
			mail = "";
		}

		String checkCode = smsCodeEditText.getText().toString();
		if (checkCode == null) {
			checkCode = "";
		}

		if (checkCode.length() > 4 && mail.length() > 0 && sendCode) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}
}
