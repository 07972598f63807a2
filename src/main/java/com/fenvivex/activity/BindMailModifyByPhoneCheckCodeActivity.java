/*
 * Last screen of the phone-based email rebind. It receives the new email and the SMS code in the
 * bindle and shows that a code was mailed. Resend repeats the step-2 request with the stored
 * values. Commit sends step 3 with the code from the email. On success, the mail returned by the
 * server is written into the locally saved user, RESULT_OK is set, and the screen finishes after
 * the user confirms the dialog. The countdown blocks resend, and the text watcher decides whether
 * commit is enabled.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.dialog.callback.ForceTipsCallback;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.CountdownHelper;

public class BindMailModifyByPhoneCheckCodeActivity extends BaseActivity {

	/**
	 * Bindle keys read in init; the caller must put the new email and the SMS code under these
	 * names as Strings, or the casts in init fail.
	 */
	public static final String REQUEST_MAIL_KEY = "mail";
	public static final String REQUEST_SMS_CODE_KEY = "smsCode";

	Button requestCodeButton;

	private TextView tipsTextView;
	private EditText emailCodeEditText;
	private Button commitButton;

	/**
	 * Kept from the bindle because every resend sends them again.
	 */
	private String mail, smsCode;

	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		mail = (String) bindle.get(REQUEST_MAIL_KEY);
		smsCode = (String) bindle.get(REQUEST_SMS_CODE_KEY);

		tipsTextView.setText("已下阁下的邮箱账号" + mail + "发送了验证码邮件，请查收并填写在下方的输入框中");
		emailCodeEditText.addTextChangedListener(textWatcher);
		// Called after the watcher is attached, so the empty code field starts with commit
		// disabled.
		setConfirmable();
	}

	@Override
	protected void onLoadViewFinish() {
		// The previous screen's step 2 has just sent an email code, so resend is blocked for the
		// first 60 seconds on arrival.
		countdown();
	}

	final void setConfirmable() {
		String checkCode = emailCodeEditText.getText().toString();
		if (checkCode == null) {
			checkCode = "";
		}

		// Same rule as the previous screen: five or more characters, e.g. "12345", enable commit;
		// "1234" does not.
		if (checkCode.length() > 4) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}

	final void countdown() {
		// countdown disables the button and resets its text itself, so calling it after a
		// successful resend blocks the button again.
		requestCodeButton.setClickable(false);
		requestCodeButton.setText("重发验证码");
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
	protected int getContentLayoutId() {
		return R.layout.bind_mail_modify_by_old_mail_check_code_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.requestCodeButton:
			requestCodeButton.setClickable(false);
			// Resending reuses the step-2 request that the previous screen used to send the first
			// email code.
			sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByPhoneStep2Request(smsCode, mail),
					new DefaultObjectTaskCallback() {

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
								showToast("再次发送成功，请查收！");
								countdown();
							} else {
								requestCodeButton.setClickable(true);
								showTitleTipsDialog("出错了", networkResult.getDetail());
							}
						}

						@Override
						public void onCancelTask() {
							requestCodeButton.setClickable(true);
						}
					}, "发送验证码到新邮箱");
			break;
		case R.id.commitButton:
			// Step 3 sends only the email code and parses the reply as a User.
			sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByPhoneStep3Request(emailCodeEditText.getText().toString()),
					User.class, new AbstractTaskCallback<User>() {

						@Override
						public void onProgressUpdate(ProgressStep progressStep) {
						}

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onPostResultFromCache(NetworkResult networkResult, User t) {
						}

						@Override
						public void onPostResultFormServer(NetworkResult networkResult, User user) {
							if (networkResult.isSuccess()) {
								// The mail comes from the server's User, not from the local field,
								// and is saved into Properties; the status screen reads that
								// stored user to show the current email.
								String mail = user.getMail();
								User u = Properties.getUser();
								u.setMail(mail);
								Properties.saveUser(u);
								// The result is set before the dialog so it is already in place
								// when onConfirm calls finish.
								setResult(RESULT_OK);
								showForceTipsDialog("修改成功！你的安全邮箱变更为\n" + mail, new ForceTipsCallback() {

									@Override
									public void onConfirm() {
										finish();
									};
								});
							} else {
								showTitleTipsDialog("出错了", networkResult.getDetail());
							}
						}

						@Override
						public void onCancelTask() {

						}
					}, "验证新的安全邮箱");
			break;
		default:
			break;
		}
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

	@Override
	protected String getTitleText() {
		return "绑定新的安全邮箱";
	}
}
