/*
 * Registers a user with a phone number, password and SMS code. Every edit of the three fields,
 * every change of the agreement checkbox and every code that SMSObserver fills in goes through
 * setConfirmable. It copies the fields into phone, password and smsCode and makes the confirm
 * button clickable only when they are valid. Requesting a code blocks its button until the request
 * fails, is cancelled, or a sixty-second countdown ends. Confirming sends the stored values, saves
 * the returned user and opens the ConsummateUserData screen.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.contentprovider.SMSObserver;
import com.fenvivex.datamodel.User;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.TaskCallback;
import com.fenvivex.util.CountdownHelper;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.PasswordEditText;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import com.xiaomi.mipush.sdk.c;
import com.fenvivex.database.Properties;

public class RegisterActivity extends BaseActivity {

  @ViewMapClickable
  TextView serviceAgreementTextView;
  @ViewMapClickable
  TextView userAgreementTextView;
  Button requestSmsCodeButton, confirmButton;
  EditText phoneEditText;
  PasswordEditText passwordEditText;
  EditText smsCodeEditText;
  /**
   * Copies of the field texts taken by setConfirmable; confirm sends these copies rather than
   * reading the fields again.
   */
  String phone, smsCode, password;
  CheckBox acceptServiceAgreementCheckBox;
  boolean sendSms = false;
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
  protected void init() {
    setConfirmable();
    // The box is checked before its listener is attached, so this first change does not call
    // setConfirmable.
    acceptServiceAgreementCheckBox.setChecked(true);
    acceptServiceAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setConfirmable();

      }
    });
    smsCodeEditText.addTextChangedListener(textWatcher);
    phoneEditText.addTextChangedListener(textWatcher);
    passwordEditText.addTextChangedListener(textWatcher);

    SMSObserver.registerContentObserver(this, new SMSObserver.SMSCodeListener() {

      @Override
      public void onPostMsgCode(String msgCode) {
        // Writing the code into the field fires the text watcher, which rechecks the confirm
        // button.
        smsCodeEditText.setText(msgCode);
      }
    });
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.register_activity;
  }

  @Override
  protected void onWidgetClick(View widget) {
    int id = widget.getId();
    switch (id) {

      case R.id.serviceAgreementTextView:
        AppHelper.showWapActivity(this, "用户服务协议",
            RequestFactory.userServiceAgreementRequest());
        break;
      case R.id.confirmButton:
        sendNetworkRequestOnDialogProgress(
            RequestFactory.registerRequest(phone, password, smsCode),
            User.class, new AbstractTaskCallback<User>() {

              @Override
              public void onPreExecute() {
              }

              @Override
              public void onPostResultFromCache(NetworkResult networkResult, User data) {
              }

              @Override
              public void onPostResultFormServer(NetworkResult networkResult, User user) {
                // On success the user is saved first and then read back, and its id is passed on
                // as a decimal string only if the saved user can be read. On failure the server's
                // detail text is shown in a dialog.
                if (networkResult.isSuccess()) {
                  showToast("注册成功");
                  Properties.saveUser(user);
                  if (Properties.getUser() != null) {
                    long userId = Properties.getUser().getId();
                    c.b(RegisterActivity.this, userId + "", null);
                  }
                  AppHelper.showConsummateUserDataActivity(RegisterActivity.this);
                } else {
                  showTitleTipsDialog("出错了", networkResult.getDetail());
                }
              }

              @Override
              public void onProgressUpdate(ProgressStep progressStep) {

              }

              @Override
              public void onCancelTask() {

              }
            }, "提交注册中");
        break;

        case R.id.requestSmsCodeButton:

          if (check()) {
            // Made unclickable before the request so repeated taps cannot send a second one. It
            // becomes clickable again on failure or cancel; on success it stays blocked until the
            // countdown ends.
            requestSmsCodeButton.setClickable(false);
            sendNetworkRequestOnDialogProgress(
                RequestFactory.registerSmsCodeRequest(phone),
                (TaskCallback) new DefaultObjectTaskCallback() {

                  @Override
                  public void onPreExecute() {

                  }

                  @Override
                  public void onPostResultFromCache(NetworkResult networkResult) {

                  }

                  @Override
                  public void onPostResultFormServer(NetworkResult networkResult) {
                    if (networkResult.isSuccess()) {
                      countdown();
                      showTipsDialog("短信验证码已下发，请查收。");
                    } else {
                      requestSmsCodeButton.setClickable(true);
                      showTitleTipsDialog("出错了", networkResult.getDetail());
                    }
                  }

                  @Override
                  public void onProgressUpdate(ProgressStep progressStep) {

                  }

                  @Override
                  public void onCancelTask() {
                    requestSmsCodeButton.setClickable(true);
                  }
                }, "正在申请验证码");
          }
          // Runs after every tap on this button, whether or not the phone passed check.
          sendSms = true;
          setConfirmable();
          break;
    }

  }

  final void setConfirmable() {
    phone = phoneEditText.getText().toString();
    password = passwordEditText.getText().toString();
    password = (password == null ? "" : password);
    phone = (phone == null ? "" : phone);
    smsCode = smsCodeEditText.getText().toString();
    smsCode = (smsCode == null ? "" : smsCode);
    // An 11-character phone, a checked agreement, an 8-character password and a 4-character code
    // make the button clickable. A 5-character or 33-character password, or a 1-character code,
    // keeps it disabled, and the background changes to match.
    boolean confirm =
        (phone.length() == 11 && acceptServiceAgreementCheckBox.isChecked()
            && password.length() >= 6 && password.length() <= 32) && smsCode.length() > 1;
    confirmButton.setClickable(confirm);
    if (confirm) {
      confirmButton.setBackgroundResource(R.drawable.pet_red_selector);
    } else {
      confirmButton.setBackgroundResource(R.color.pet_red_light);
    }
  }

  final void countdown() {
    // For 60 seconds the button shows the remaining count. When the countdown ends it shows the
    // resend text, becomes clickable again and gets its normal background back.
    CountdownHelper.startCountdown(this, 60, new CountdownHelper.CountdownListener() {

      @Override
      public void onPreCountDown() {
        requestSmsCodeButton.setBackgroundResource(R.color.pet_blue_light);
      }

      @Override
      public void onCountdownProgress(int counts) {
        requestSmsCodeButton.setText("重试(" + counts + "秒)");
      }

      @Override
      public void onCountdownFinish() {
        requestSmsCodeButton.setText("重发验证码");
        requestSmsCodeButton.setClickable(true);
        requestSmsCodeButton.setBackgroundResource(R.drawable.pet_blue_selector);
      }
    });
  }

  private boolean check() {
    // Also refreshes the phone field from the input; an invalid number shows a toast and returns
    // false.
    phone = phoneEditText.getText().toString();
    boolean isOK = true;
    if (!TextUtils2.isPhoneNumber(phone)) {
      isOK = false;
      showToast("手机号码不正确");
    }
    return isOK;
  }

  @Override
  protected String getTitleText() {
    return "注册";
  }


}
