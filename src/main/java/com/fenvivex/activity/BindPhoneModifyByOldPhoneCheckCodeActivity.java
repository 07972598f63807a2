/*
 * Second step of changing the bound phone through the old number. It reads the phone and an SMS
 * code handed over by the previous screen and tells the user that a code was sent. The commit
 * button is enabled only once the typed code is long enough. The resend button stays locked by a
 * 60-second countdown that starts when the view finishes loading and restarts after each
 * successful resend. Commit sends the typed code; on success it writes the returned phone into the
 * stored user and sends the user back to login.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.util.CountdownHelper;

/**
 * 通过旧手机号码验证修改手机号
 */
public class BindPhoneModifyByOldPhoneCheckCodeActivity extends BaseActivity {
	/**
	 * The previous screen must put both keys into the bindle; init casts their values to String
	 * and builds the tips text from the phone.
	 */
	public final static String REQUEST_PHONE_KEY = "phone";
	public final static String REQUEST_SMS_CODE_KEY = "smsCode";
	private EditText smsCodeEditText ;
	private TextView tipsTextView;
	private Button commitButton;
	Button requestCodeButton;
	/**
	 * This code comes from the bindle and is used only for the resend request; the commit request
	 * uses the text typed into smsCodeEditText instead.
	 */
	private String smsCode;
	private String phone;
	
	
	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		phone = (String) bindle.get(REQUEST_PHONE_KEY);
		smsCode = (String) bindle.get(REQUEST_SMS_CODE_KEY);
		tipsTextView.setText("已下阁下的手机号" +phone + "发送了验证码短信，请查收并填写在下方的输入框中");
		
		smsCodeEditText.addTextChangedListener(textWatcher);
		// This runs once at start so the commit button begins disabled, because the watcher fires
		// only when the text changes.
		setConfirmable();
	};
	
	
	@Override
	protected void onLoadViewFinish() {
		// The resend lock starts as soon as the layout is shown, so the user can't resend until
		// the first 60 seconds pass.
		countdown();
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	
	final void setConfirmable(){
		String smsCode = smsCodeEditText.getText().toString();
		smsCode = smsCode == null ? "" : smsCode;
		// Length above 4 means five or more characters: "1234" keeps the button unclickable with
		// the light background, and "12345" makes it clickable with the selector background.
		if (smsCode.length() > 4) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.pet_red_selector);
		}else{
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.color.pet_red_light);
		}
	}
	
	final void countdown() {
		// The button is made unclickable before counting starts; only onCountdownFinish makes it
		// clickable again.
		requestCodeButton.setClickable(false);
		requestCodeButton.setText("重发验证码");
		CountdownHelper.startCountdown(this, 60, new CountdownHelper.CountdownListener() {
			@Override
			public void onPreCountDown() {
				requestCodeButton.setBackgroundResource(R.color.pet_blue_light);
			}
			
			@Override
			public void onCountdownProgress(int secondsLimit) {
				requestCodeButton.setText("重发验证码(" + secondsLimit + "秒)");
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
		return R.layout.bind_phone_modify_by_old_phone_check_code_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.requestCodeButton:
			// The button is blocked while the request runs. Failure or cancel re-enables it, and
			// success calls countdown, which keeps it locked for another 60 seconds.
			requestCodeButton.setClickable(false);
			sendNetworkRequestOnDialogProgress(RequestFactory.rebindPhoneByOldPhoneStep2Request(smsCode , phone), new DefaultObjectTaskCallback() {
				
				@Override
				public void onProgressUpdate(ProgressStep step) {
				}
				
				@Override
				public void onPreExecute() {
				}
				
				@Override
				public void onPostResultFromCache(NetworkResult result) {
				}
				
				@Override
				public void onPostResultFormServer(NetworkResult result) {
					if (result.isSuccess()) {
						showToast("再次发送成功，请查收！");
						countdown();
					}else{
						requestCodeButton.setClickable(true);
						showTitleTipsDialog("出错了", result.getDetail());
					}
				}
				
				@Override
				public void onCancelTask() {
					requestCodeButton.setClickable(true);
				}
			} , "发送验证码到新手机号");
			break;
		case R.id.commitButton:
			// The code is read from the edit text at tap time, not from the smsCode field.
			sendNetworkRequestOnDialogProgress(RequestFactory.rebindPhoneByOldPhoneStep3Request(smsCodeEditText.getText().toString()), User.class, new AbstractTaskCallback<User>() {
				
				@Override
				public void onProgressUpdate(ProgressStep step) {
				}
				
				@Override
				public void onPreExecute() {
				}
				
				@Override
				public void onPostResultFromCache(NetworkResult result, User value) {
				}
				
				@Override
				public void onPostResultFormServer(NetworkResult result, User user) {
					if (result.isSuccess()) {
						String newPhone = user.getPhone();
						// Only the phone of the stored user is replaced before saving, so the
						// other stored fields are kept.
						User localUser = Properties.getUser();
						localUser.setPhone(newPhone);
						Properties.saveUser(localUser);//局部更新数据
						AppHelper.backToLogin(BindPhoneModifyByOldPhoneCheckCodeActivity.this, "修改成功！你的绑定手机变更为\n"+ newPhone +"请用新手机号码重新登录。");
					}else{
						showTitleTipsDialog("出错了", result.getDetail());
					}
				}
				
				@Override
				public void onCancelTask() {
				}
			}, "验证新的手机号码");
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "绑定新的手机号码";
	}
	
	
}
