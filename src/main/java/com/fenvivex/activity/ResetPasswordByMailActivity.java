/*
 * Starts a password reset by asking the server to email a code for the given account and mailbox.
 * A shared text watcher re-runs setConfirmable on every edit, and setConfirmable both caches the
 * two entries in account and mail and enables the commit button only when both are non-empty. The
 * commit click validates the cached mail format, sends the step 1 request, and on success opens
 * the code-check screen with the same account and mail. When that screen reports RESULT_OK, this
 * one finishes too, so both close together.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.ClearEditTextView;

public class ResetPasswordByMailActivity extends BaseActivity {

	ClearEditTextView accountEditText;
	String account = "";
	String mail = "";
	Button commitButton;
	ClearEditTextView emailEditText;

	@Override
	protected void init() {
		// Fills account and mail from the fields once before any typing, so the cached values and
		// the button state start consistent.
		setConfirmable();
		accountEditText.addTextChangedListener(textWatcher);
		emailEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * As a field initializer this runs during construction, so the watcher already exists when
	 * init registers it on both fields.
	 */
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
		// These cached values are what onWidgetClick sends, which is why every edit must pass
		// through here.
		account = accountEditText.getText().toString();
		mail = emailEditText.getText().toString();
		if (account.length() > 0 && mail.length() > 0) {
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
			commitButton.setClickable(true);
		} else {
			commitButton.setBackgroundResource(R.color.pet_red_light);
			commitButton.setClickable(false);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.reset_password_by_mail_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.commitButton:
			// Only the mail is checked for format; the account only has to be non-empty, which
			// setConfirmable already ensured.
			if( !TextUtils2.isEmail(mail) ){
				showToast("你输入的邮箱格式不正确");
				return ;
			}
			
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
							
							
						}

						@Override
						public void onPostResultFromCache(NetworkResult result) {
							
							
						}

						@Override
						public void onPostResultFormServer(NetworkResult result) {
							if( result.isSuccess() ){
								// Passes the same account and mail on; RESULT_OK from the next
								// screen means the reset is done, so this screen closes as well.
								AppHelper.showResetPasswordByMailCheckMailCodeActivity(ResetPasswordByMailActivity.this, new ActivityResultCallback() {
									@Override
									public void onResultCallback(int requestCode, int resultCode, Intent data) {
										if( resultCode==Activity.RESULT_OK ){
											finish();
										}
									}
								}, account, mail);
							}else{
								showTitleTipsDialog("出错了", result.getDetail());
							}
							
							
						}
			}, "发送邮箱验证码" );
			break;
		}

	}

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

}
