/*
 * Binds a security mailbox in two round trips. Tapping the request-code button checks the password
 * and mail locally, disables that button and sends the first request. Only a successful reply sets
 * sendCode and starts the 60-second countdown, which later re-enables the button. The commit
 * button sends the typed code with the second request. On success it copies the returned mail into
 * the stored login user, sets RESULT_OK and closes once the user confirms the dialog.
 * setConfirmable decides whether commit is enabled, and the text watcher re-runs it on every edit
 * of the code field.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.dialog.callback.ForceTipsCallback;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.CountdownHelper;
import com.fenvivex.util.CountdownHelper.CountdownListener;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.PasswordEditText;

/**
 * 绑定安全邮箱
 */
public class BindMailActivity extends BaseActivity {

    /**
     * Stays unclickable until setConfirmable sees a code longer than three characters after a
     * successful code request.
     */
    private Button commitButton;
    private EditText emailEditText;
    private EditText emailCodeEditText;
    Button requestCodeButton;
    private PasswordEditText passwordEditText;
    
    /**
     * Set to true only after the first request succeeds and never cleared afterwards. Setting it
     * does not itself re-run setConfirmable, so the commit button only updates on the next edit of
     * the code field.
     */
    boolean sendCode = false; //是否发送验证码

    @Override
    protected void init() {
        // Runs once at start while sendCode is still false, so commit always begins disabled.
        setConfirmable();
        // Only the code field is watched, so edits to the password or mail field do not change the
        // commit button.
        emailCodeEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.bind_mail_activity;
    }

    @Override
    protected void onWidgetClick(View v) {
        switch (v.getId()) {
        
        case R.id.requestCodeButton:
        {
            // The checks run in order: blank password, blank mail, then mail format. The first
            // failure shows its toast and returns before the button is disabled, so the button
            // stays clickable.
            String password = passwordEditText.getText().toString();
            String mail = emailEditText.getText().toString();
            
            if (TextUtils2.isBlank(password)) {
                showToast("请输入登录密码");
                return;
            }
            if (TextUtils2.isBlank(mail)) {
                showToast("请输入邮箱账号");
                return;
            }
            
            if (!TextUtils2.isEmail(mail)) {
                showToast("邮箱账号格式不正确");
                return;
            }
            
            // 发送邮件验证码
            requestCodeButton.setClickable(false);
            // The request-code button is disabled before sending to stop further taps while the
            // request runs. It becomes clickable again on failure, on cancel, or when the
            // countdown finishes.
            sendNetworkRequestOnDialogProgress(RequestFactory.bindMailStep1Request(password, mail), new DefaultObjectTaskCallback() {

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
                    // A null or failed result re-enables the button at once and shows the server
                    // detail, or an empty message when there is no result.
                    if (result == null || !result.isSuccess()) {
                        requestCodeButton.setClickable(true);
                        showTitleTipsDialog("出错了", result == null ? "" : result.getDetail());
                        return;
                    }
                    // Success marks the code as sent and starts the countdown, which keeps the
                    // button unclickable until it finishes.
                    sendCode = true;
                    countdown();
                    showTipsDialog("邮箱验证码已下发，请查收。");
                }

                @Override
                public void onCancelTask() {
                    // Re-enables the button so a cancelled request can be retried.
                    requestCodeButton.setClickable(true);
                }
            }, "发送邮箱验证码");
        }
            break;
            
        case R.id.commitButton: {
            // There is no local check here, because the button can only be tapped once
            // setConfirmable has enabled it, so the code is already longer than three characters.
            String vcode = emailCodeEditText.getText().toString();
            
            sendNetworkRequestOnDialogProgress(RequestFactory.bindMailStep2Request(vcode), User.class, new AbstractTaskCallback<User>() {
                
                @Override
                public void onProgressUpdate(ProgressStep step) {
                }
                
                @Override
                public void onPreExecute() {
                }
                
                @Override
                public void onPostResultFromCache(NetworkResult result, User entity) {
                }
                
                @Override
                public void onPostResultFormServer(NetworkResult result, User entity) {
                    // The mail that is shown and stored comes from the server's returned User, not
                    // the text field. It is written into the saved login user so later reads of
                    // Properties see it.
                    if (result.isSuccess()) {
                        // 更新用户信息
                        String mail = entity.getMail();
                        User loginUser = Properties.getUser();
                        loginUser.setMail(mail);
                        Properties.saveUser(loginUser);
                        // RESULT_OK is set before the dialog, so the caller receives it when
                        // finish runs from the dialog's confirm.
                        setResult(RESULT_OK);
                        showForceTipsDialog("绑定成功！你的安全邮箱为\n" + mail, new ForceTipsCallback() {
                            
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                        
                    } else {
                        showTitleTipsDialog("出错了", result.getDetail());
                    }
                }
                
                @Override
                public void onCancelTask() {
                }
            }, "绑定邮箱");
            
        }
            break;

        default:
            break;
        }
    }

    @Override
    protected String getTitleText() {
        return "绑定安全邮箱";
    }
    
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setConfirmable(); //检测是否可以提交
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    // 倒计时60秒，结束后允许重新获取验证码
    final void countdown() {
        
        // Each progress value is shown in the label; for example, 42 gives 重试(42秒). onPreCountDown
        // switches to the light background, and onCountdownFinish restores the selector, the
        // resend text and clickability.
        CountdownHelper.startCountdown(this, 60, new CountdownListener() {
            
            @Override
            public void onPreCountDown() {
                requestCodeButton.setBackgroundResource(R.color.pet_blue_light);
            }
            
            @Override
            public void onCountdownProgress(int progress) {
                requestCodeButton.setText("重试(" + progress + "秒)");
            }
            
            @Override
            public void onCountdownFinish() {
                requestCodeButton.setText("重发验证码");
                requestCodeButton.setClickable(true);
                requestCodeButton.setBackgroundResource(R.drawable.pet_blue_selector);
            }
        });
    }
    
    final void setConfirmable() {
        String emailCode = emailCodeEditText.getText().toString();
        if (emailCode == null) {
            emailCode = "";
        }
        // Commit is enabled only when the code has more than three characters and a code was sent.
        // For example, 1234 with sendCode true enables it, while 123, or any code typed before a
        // successful request, does not.
        boolean b = (emailCode.length() > 3 && sendCode) ? true : false;
        if (b) {
            commitButton.setClickable(true);
            commitButton.setBackgroundResource(R.drawable.pet_red_selector);
        } else {
            commitButton.setClickable(false);
            commitButton.setBackgroundResource(R.color.pet_red_light);
        }
    }
}
