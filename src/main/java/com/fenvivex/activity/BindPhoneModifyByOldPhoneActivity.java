/*
 * Changes the bound phone number through verification on the old phone. The request-code button
 * sends the login password as old-phone step 1. On success it sets sendCode, reports that an SMS
 * code was sent and starts a 60-count countdown that locks resending. Commit first checks the new
 * phone with isPhoneNumber, then sends the SMS code and that phone as step 2. On success it opens
 * the old-phone check-code screen with both values. setConfirmable runs at init and on each edit
 * of the phone or code field, and it decides whether commit can be tapped.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.util.CountdownHelper;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.PasswordEditText;

public class BindPhoneModifyByOldPhoneActivity extends BaseActivity {
	Button requestCodeButton;

	EditText smsCodeEditText;
	
	private PasswordEditText passwordEditText;
	EditText phoneEditText;
	private Button commitButton;

	/**
	 * False until step 1 succeeds and never reset afterwards. While it is false, commit stays
	 * disabled however the fields are filled.
	 */
	boolean sendCode = false;

	@Override
	protected void init() {
		// Evaluated before the listeners are attached, so the commit button has a defined state
		// before the user types.
		this.setConfirmable();

		phoneEditText.addTextChangedListener(textWatcher);
		smsCodeEditText.addTextChangedListener(textWatcher);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.bind_phone_modify_by_old_phone_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.requestCodeButton:
			String password = passwordEditText.getText().toString();

			if (TextUtils2.isBlank(password)) {
				this.showToast("请输入登录密码");
			} else {
				// Locked until the request ends. Cancel or a failed result unlocks it at once;
				// success keeps it locked until the countdown finishes.
				requestCodeButton.setClickable(false);

				sendNetworkRequestOnDialogProgress(RequestFactory
						.rebindPhoneByOldPhoneStep1Request(password),
						new DefaultObjectTaskCallback() {

							@Override
							public void onProgressUpdate(
									ProgressStep progressStep) {
							}

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onPostResultFromCache(
									NetworkResult result) {
							}

							@Override
							public void onPostResultFormServer(
									NetworkResult result) {
								if (result != null && result.isSuccess()) {
									// setConfirmable reads this flag on the next text change; the
									// commit button is not refreshed here.
									sendCode = true;

									countdown();
									showTipsDialog("短信验证码已下发，请查收。");
								} else {
									// When result is null, the error dialog shows an empty detail
									// instead of calling getDetail.
									requestCodeButton.setClickable(true);
									showTitleTipsDialog("出错了",result == null ? "" : result.getDetail());
								}
							}

							@Override
							public void onCancelTask() {
								requestCodeButton.setClickable(true);
							}

						}, "发送短信验证码");
			}

			break;

		case R.id.commitButton:
			String phone = phoneEditText.getText().toString();

			// setConfirmable only required the phone to have 11 characters, so its format is
			// checked here before step 2 is sent.
			if (!(TextUtils2.isPhoneNumber(phone))) {
				showToast("新的手机号码格式不正确");
			} else {
				sendNetworkRequestOnDialogProgress(
						RequestFactory.rebindPhoneByOldPhoneStep2Request(
								smsCodeEditText.getText().toString(), phone),
						new DefaultObjectTaskCallback() {

							@Override
							public void onProgressUpdate(
									ProgressStep progressStep) {
							}

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onPostResultFromCache(
									NetworkResult result) {
							}

							@Override
							public void onPostResultFormServer(
									NetworkResult result) {
								if (result.isSuccess()) {
									// The SMS code received on the old phone travels with the new
									// number to the check-code screen.
									AppHelper
											.showBindPhoneModifyByOldPhoneCheckCodeActivity(
													BindPhoneModifyByOldPhoneActivity.this,
													phoneEditText.getText()
															.toString(),
													smsCodeEditText.getText()
															.toString());
								} else {
									showTitleTipsDialog("出错了",result.getDetail());
								}
							}

							@Override
							public void onCancelTask() {
							}

						}, "发送短信验证码到新手机号");
			}

			break;
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setConfirmable();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	final void countdown() {
		// Counts from 60. While it runs, the label shows the remaining count; on finish the plain
		// label, clickability and blue selector background come back. The click handler has
		// already made the button unclickable, so nothing here disables it.
		CountdownHelper.startCountdown(this, 60,
				new CountdownHelper.CountdownListener() {

					@Override
					public void onPreCountDown() {
						requestCodeButton
								.setBackgroundResource(R.color.pet_blue_light);
					}

					@Override
					public void onCountdownProgress(int countdown) {
						requestCodeButton.setText("重发验证码(" + countdown + "秒)");
					}

					@Override
					public void onCountdownFinish() {
						requestCodeButton.setText("重发验证码");
						requestCodeButton.setClickable(true);

						requestCodeButton
								.setBackgroundResource(R.drawable.pet_blue_selector);
					}
				});
	}

	@Override
	protected String getTitleText() {
		return "修改绑定手机号码";
	}

	/**
	 * Commit is enabled only with a code of five or more characters, a phone of exactly 11
	 * characters and sendCode true. For example, after step 1 succeeds, a 6-character code and an
	 * 11-character phone enable it. Deleting one phone digit leaves 10 characters and disables it
	 * again on that edit.
	 */
	final void setConfirmable() {
		String phone = phoneEditText.getText().toString();

		if (phone == null) {
			phone = "";
		}

		String code = smsCodeEditText.getText().toString();

		if (code == null) {
			code = "";
		}

		if (code.length() > 4 && phone.length() == 11 && sendCode) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}
}
