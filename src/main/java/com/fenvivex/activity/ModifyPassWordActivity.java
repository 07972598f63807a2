/*
 * Lets a user change their password. A text watcher on both fields calls setConfirmable, which
 * copies the current texts into oldPassword and newPassword and enables the confirm button only
 * when both are 6 to 32 characters long. A confirm click sends those copied values; it closes the
 * screen on success or shows the server's detail on failure.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.PasswordEditText;

/**
 * 修改密码Activity
 *
 */
public class ModifyPassWordActivity extends BaseActivity {
	
	String oldPassword;
	String newPassword;
	PasswordEditText oldPasswordEditText;
	PasswordEditText newPasswordEditText;
	Button confirmButton;
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setConfirmable();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	
	@Override
	protected void init() {
		oldPasswordEditText.addTextChangedListener(textWatcher);
		newPasswordEditText.addTextChangedListener(textWatcher);
		
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.modify_password_activity;
	}

	@Override
	protected String getTitleText() {
		return "修改密码";
	}
	
	@SuppressWarnings("deprecation")
	final void setConfirmable() {
		oldPassword = oldPasswordEditText.getText().toString();
		newPassword = newPasswordEditText.getText().toString();
		newPassword = newPassword == null ? "" : newPassword;
		oldPassword = oldPassword == null ? "" : oldPassword;
		boolean confirmable = oldPassword.length() >=6 && oldPassword.length() <= 32
				&& newPassword.length() >= 6 && newPassword.length() <= 32;
		
		confirmButton.setClickable(confirmable);
		if (confirmable) {
			confirmButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			confirmButton.setBackgroundResource(R.color.pet_red_light);
		}
		
	}
	
	
	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.confirmButton:
			// Sends the values captured by setConfirmable, not a fresh read of the fields.
			sendNetworkRequestOnDialogProgress(
					RequestFactory.modifyPasswordRequest(oldPassword, newPassword),
					new DefaultObjectTaskCallback() {
						
						@Override
						public void onPreExecute() {

						}
						
						@Override
						public void onPostResultFromCache(NetworkResult networkResult) {
							
						}
						
						@Override
						public void onPostResultFormServer(NetworkResult networkResult) {
							// Success shows a toast and finishes; any other result keeps the
							// screen open and shows the detail in a dialog.
							if (networkResult.isSuccess()) {
								showToast("修改成功");
								finish();
							} else {
								showTitleTipsDialog("出错了", networkResult.getDetail());
							}
						}
						
						@Override
						public void onProgressUpdate(ProgressStep step) {

						}

						@Override
						public void onCancelTask() {
							
						}
					},
					"修改提交中");
			break;
		default:
			break;
		}
	}
	
}
