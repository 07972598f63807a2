/*
 * Second step of the email password reset: the user enters the mailed code and a new password and
 * submits them for the account from the launch bundle. Edits re-run setConfirmable, which caches
 * the code and password and enables commit only for a code longer than four characters and a
 * password of at least six. A resend button is locked behind a 60-second countdown that starts
 * when the views load and restarts after each successful resend. A successful reset shows a dialog
 * that must be confirmed, then returns RESULT_OK and finishes.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.dialog.callback.ForceTipsCallback;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.CountdownHelper;
import com.fenvivex.view.ClearEditTextView;

public class ResetPasswordByMailCheckMailCodeActivity extends BaseActivity {

	public static final String ACCOUNT_KEY = "account";
	public static final String MAIL_KEY = "mail";
	private Button commitButton;
	Button requestCodeButton;
	private String mail;
	private String account;
	private ClearEditTextView mailCodeEditText;
	private ClearEditTextView newPassWordEditText;
	private String mailCode;
	private String password;
	private TextView tipsTextView;

	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		account = (String) bindle.get(ACCOUNT_KEY);
		mail = (String) bindle.get(MAIL_KEY);
		// The tip quotes the account and mailbox read just above, so both keys must be present in
		// the launch bundle.
		tipsTextView.setText("已向阁下的账号" + account + "绑定的安全邮箱" + mail + "发送验证码邮件，请查收并填写在下方的输入框中。");
		mailCodeEditText.addTextChangedListener(textWatcher);
		newPassWordEditText.addTextChangedListener(textWatcher);
		setConfirmable();
	}

	/**
	 * The previous screen has just sent a code, so the resend lock starts as soon as the views are
	 * ready.
	 */
	@Override
	protected void onLoadViewFinish() {
		countdown();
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
		mailCode = mailCodeEditText.getText().toString();
		password = newPassWordEditText.getText().toString();
		// The code must have at least five characters and the password at least six: code 1234
		// keeps the button dimmed, while 12345 with abcdef enables it.
		if (mailCode.length() > 4 && password.length() >= 6) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}

	/**
	 * Locks the resend button and counts down from 60 seconds, showing the seconds left in the
	 * label; only onCountdownFinish makes it clickable again.
	 */
	final void countdown() {
		requestCodeButton.setClickable(false);
		requestCodeButton.setText("重发验证码");
		CountdownHelper.startCountdown(ResetPasswordByMailCheckMailCodeActivity.this, 60, new CountdownHelper.CountdownListener() {

			@Override
			public void onPreCountDown() {
				requestCodeButton.setBackgroundResource(R.color.pet_blue_light);
			}

			@Override
			public void onCountdownProgress(int second) {
				requestCodeButton.setText("重发验证码(" + second + "秒)");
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
		return R.layout.reset_password_by_mail_check_mail_code_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.requestCodeButton:
			// Locked before the request so repeated taps cannot send several emails; cancel and
			// failure unlock it, and success leaves it to the new countdown.
			requestCodeButton.setClickable(false);

			// A resend repeats the first-step request with the same account and mail.
			sendNetworkRequestOnDialogProgress(RequestFactory.resetPasswordByMailStep1Request(account, mail),
					new DefaultObjectTaskCallback() {

						@Override
						public void onProgressUpdate(ProgressStep step) {

						}

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onCancelTask() {
							requestCodeButton.setClickable(true);
						}

						@Override
						public void onPostResultFromCache(NetworkResult result) {

						}

						@Override
						public void onPostResultFormServer(NetworkResult result) {
							if (result.isSuccess()) {
								showToast("再次发送成功，请查收！");
								countdown();
							} else {
								requestCodeButton.setClickable(true);
								showTitleTipsDialog("出错了", result.getDetail());
							}

						}
					}, "发送验证码邮件");
			break;
		case R.id.commitButton:

			// Uses mailCode and password as last cached by setConfirmable, which are the values
			// that enabled the button.
			sendNetworkRequestOnDialogProgress(
					RequestFactory.resetPasswordByMailStep2Request(account, mailCode, password),
					new DefaultObjectTaskCallback() {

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
							if (result.isSuccess()) {
								// The result is returned only after the user confirms this dialog,
								// so the reset is acknowledged before both screens close.
								showForceTipsDialog("重置成功，请使用新密码登录。", new ForceTipsCallback() {

									@Override
									public void onConfirm() {
										finish4Result();
									}
								});
							} else {
								showTitleTipsDialog("出错了", result.getDetail());
							}
						}
					}, "重置登录密码");

			break;
		}
	}

	/**
	 * RESULT_OK is the value ResetPasswordByMailActivity's callback checks before closing itself.
	 */
	final void finish4Result() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

}
