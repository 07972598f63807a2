/*
 * Drives the phone-and-password sign-in screen. Text watchers on both fields call setConfirmable,
 * which copies the current input into phone and password, swaps the header avatar and enables or
 * disables the confirm button. A confirm click then sends those copied values through login, saves
 * the returned user and opens the main screen. The forgot-password link opens a bottom menu whose
 * choices start the reset screens, and ten quick taps on the header cycle the saved server
 * environment through a static counter and a static Handler. forceBackLogin, read from the launch
 * bindle, decides whether back opens the main screen or just closes this one.
 */
package com.fenvivex.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.User;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.RequestFactory.ServerEnvironment;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.PasswordEditText;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import com.xiaomi.mipush.sdk.c;

public class LoginActivity extends BaseActivity {
	
	
	/**
	 * Position in the ServerEnvironment cycle; being static, it keeps advancing across successive
	 * ten-tap switches while the process lives and starts again at the first value after a
	 * restart.
	 */
	private static int sHostIndex = 0;
	/**
	 * Key under which callers put a Boolean in the launch bindle; when true, back opens the main
	 * screen instead of finishing.
	 */
	public static final String FORCE_BACK_LOGIN_KEY = "forceBackLogin";
	@ViewMapClickable
	ImageView headerImageView;
	@ViewMapClickable
	private TextView registerTextView; //注册按钮
	@ViewMapClickable //忘记密码按钮
	private TextView resetPasswordTextView;
	private Button confirmButton; //登陆按钮
	/**
	 * 登陆填写的密码
	 */
	String password;
	/**
	 * 登陆填写的手机号码
	 */
	String phone;
	/**
	 * 输入手机号码或密码时，根据当前手机号码和密码的条件决定登陆是否可用
	 */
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


	BottomMenuDialog<MenuItem> menuDialog;
	
	/**
	 * Maps the phone and mail reset choices from the bottom menu to their reset screens.
	 */
	private BottomMenuCallback<MenuItem> menuItemListener = new BottomMenuCallback<MenuItem>() {
		@Override
		public void onItemClick(MenuItem t, int position) {
			switch (t) {
			case RESET_PASSWORD_BY_PHONE:
				AppHelper.showResetPasswordByPhoneActivity(LoginActivity.this);
				break;
			case RESET_PASSWORD_BY_MAIL:
				AppHelper.showResetPasswordByEmailActivity(LoginActivity.this);
				break;
			default:
				break;
			}			
		}

	};
	private PasswordEditText passwordEditText;
	private EditText phoneEditText;
	ScrollView scrollView;
	boolean forceBackLogin = false;
	
	@Override
	protected void init() {
		// The bindle may be absent or the key unset; in either case forceBackLogin stays false.
		CommonIntent.Bindle bindle = getBindle();
		if (bindle != null) {
			Boolean b = (Boolean) bindle.get(FORCE_BACK_LOGIN_KEY);
			if (b != null) {
				forceBackLogin = b;
			}
		}
		
		// Prefills the last account so that setConfirmable can match it and show its saved avatar.
		preAccount = Properties.getPreAccount();
		if (!TextUtils2.isBlank(preAccount)) {
			phoneEditText.setText(preAccount);
		}
		passwordEditText.setText("123456");
		// The watchers are attached only after the fields are filled, so the setText calls above
		// don't run setConfirmable; the explicit call below evaluates the starting state once.
		phoneEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		setConfirmable();
	}
	
	/**
	 * Shows the avatar saved with the previous account; with none saved, the image view keeps
	 * whatever it already showed.
	 */
	private void setHeader() {
		ImageDownloadAttach preAccountHeader = Properties.getPreAccountHeader();
		if (preAccountHeader != null) {
			ImageLoader2.display(this, headerImageView, preAccountHeader, null);
		}
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.login_activity;
	}
	
	/**
	 * Routes clicks by view id; a header tap feeds the environment switch counted in changHost.
	 */
	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.headerImageView:
			changHost();
			break;
		case R.id.confirmButton: //登陆按钮
			login();
			break;
		case R.id.registerTextView: //注册按钮
			AppHelper.showRegisterActivity(this);
			break;
		case R.id.resetPasswordTextView:// 忘记密码按钮
			showMenu();
			break;
		default:
			break; 
		}
		
	}
	
	/**
	 * Uses the phone and password last captured by setConfirmable. The button only becomes
	 * clickable for an 11-character phone, but isPhoneNumber also checks the format, so eleven
	 * letters still end at the toast instead of a request.
	 */
	private void login() {
		if (!TextUtils2.isPhoneNumber(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			sendNetworkRequestOnDialogProgress(
					RequestFactory.loginRequest(phone, password), User.class,
					new AbstractTaskCallback<User>() {

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onPostResultFromCache(
								NetworkResult networkResult, User cache) {

						}

						@Override
						public void onPostResultFormServer(
								NetworkResult networkResult, User reData) {
							// On success the user is saved first and then read back from
							// Properties, so the id passed to c.b comes from the stored copy; the
							// main screen opens whether or not that read returned a user.
							if (networkResult.isSuccess()) {
								Properties.saveUser(reData);
								if(Properties.getUser()!=null){
									long id = Properties.getUser().getId();
									c.b(LoginActivity.this, id+"", null);
								}
								
								AppHelper
										.showMainActivity(LoginActivity.this);
							} else {
								showTitleTipsDialog("出错了",
										networkResult.getDetail());
							}
						}

						@Override
						public void onProgressUpdate(ProgressStep step) {

						}

						@Override
						public void onCancelTask() {
							
						}
					}, "卖力登录中");
		}
	}
	
	@Override
	protected String getTitleText() {
		return "登录";
	}
	
	/**
	 * Builds the menu on first use and reuses it afterwards, so its data is set only once.
	 */
	private void showMenu() {
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this, menuItemListener);
			menuDialog.setData(MenuItem.values());
		}
		menuDialog.show();
	}
	
	
	/**
	 * Static handler that clears hostClick when the delayed CODE_CHANGE_HOST message arrives,
	 * which closes the five-second tap window.
	 */
	private static Handler sHandler = new Handler() {
		
		
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case CODE_CHANGE_HOST:
				hostClick = 0;
				break;

			default:
				break;
			}
		};
	};
	private static final int CODE_CHANGE_HOST = 2;
	/**
	 * Runs on every keystroke in either field and once from init; it is the only place phone and
	 * password are refreshed.
	 */
	final void setConfirmable() {
		phone = phoneEditText.getText().toString();
		password = passwordEditText.getText().toString();
		
		password = password == null ? "" : password;
		// The saved avatar shows only while the typed phone equals preAccount exactly; any edit
		// away from it brings back the default header.
		if (phone.equals(preAccount)) {
			setHeader();
		} else {
			headerImageView.setImageResource(R.drawable.icon_login_default_header);
		}
		
		// Checks length only. An 11-character phone with a 5-character password stays disabled,
		// and with 6 to 32 characters it enables the button; the phone's format is checked later
		// in login.
		boolean confirmable = phone.length() == 11
				&& (password.length() >= 6 && password.length() <= 32);
		
		confirmButton.setClickable(confirmable);
		if (confirmable) {
			confirmButton.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			confirmButton.setBackgroundResource(R.color.pet_red_light);
		}
		
	}
	
	@Override
	protected void onBack() {
		if (forceBackLogin) {
			AppHelper.showMainActivity(this);
		} else {
			finish();
		}
	}
	
	static int hostClick = 0;
	/**
	 * Counts header taps. The first tap starts a five-second window through sHandler, and reaching
	 * ten taps inside it resets the count and saves the next ServerEnvironment. For example, with
	 * three environments and sHostIndex at 4, the post-increment uses 4, and 4 % 3 = 1, so the
	 * second value is saved and sHostIndex becomes 5.
	 */
	private void changHost() {
		if (hostClick == 0) {
			hostClick ++;
			// The reset is scheduled only on the first tap, so all ten taps must fall within five
			// seconds of that tap.
			sHandler.sendEmptyMessageDelayed(CODE_CHANGE_HOST, 5 * 1000);
		} else {
			hostClick ++;
			if (hostClick > 9) {
				hostClick = 0;
				int hostIndex = sHostIndex ++ % ServerEnvironment.values().length;
				ServerEnvironment env = ServerEnvironment.values()[hostIndex];
				Properties.saveHost(env.getValue());
				this.showToast("已将当前环境设为" + env);
			}
			
		}
	}
	
	/**
	 * Bottom-menu entries, passed to setData in declaration order by values(); getDesc returns the
	 * text each constant carries through Describable.
	 */
	enum MenuItem implements Describable {
		RESET_PASSWORD_BY_PHONE("通过手机找回密码"),RESET_PASSWORD_BY_MAIL("通过邮箱找回密码"), APPEAL("申诉"); 
		
		private String desc;
		
		private MenuItem(String desc) {
			this.desc = desc;
		}

		@Override
		public String getDesc() {
			return desc;
		}
	}
	
	/**
	 * 用户手动输入的最后一次输入正确的账号
	 */
	String preAccount;
	
}
