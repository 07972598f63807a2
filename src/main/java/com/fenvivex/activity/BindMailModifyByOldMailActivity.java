/*
 * First of two screens for changing the security mailbox by way of the old one. The request-code
 * button needs only the login password, which it sends with the step-one request; success sets
 * sendCode and starts the 60-second countdown. The commit button checks the new mail's format,
 * then sends the typed code with that mail in the step-two request. On success it opens the
 * check-code screen with the mail and code. When that screen returns RESULT_OK, this one passes
 * RESULT_OK on and finishes, so the caller sees one result for the whole chain.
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
import com.fenvivex.util.CountdownHelper.CountdownListener;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.PasswordEditText;

/**
 * 绑定安全邮箱--通过替换老的安全邮箱的方式(第一步)
 */
public class BindMailModifyByOldMailActivity extends BaseActivity {

    /**
     * Disabled until setConfirmable finds a code of more than four characters, a non-empty new
     * mail, and a successful code request.
     */
    private Button commitButton;
    /**
     * Holds the new mail, which is only checked for format when commit is tapped, not when the
     * code is requested.
     */
    EditText emailEditText;
    EditText emailCodeEditText;
    Button requestCodeButton;
    private PasswordEditText passwordEditText;
    /**
     * Set only by a successful step-one reply and never cleared. Setting it does not re-run
     * setConfirmable, so the commit button updates on the next edit of either watched field.
     */
    boolean sendCode = false; //是否发送了验证码

    @Override
    protected void init() {
        // Runs before sendCode can be true, so commit starts disabled.
        setConfirmable();
        // Both fields share one watcher, so an edit to either one re-evaluates the commit button.
        emailEditText.addTextChangedListener(textWatcher);
        emailCodeEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.bind_mail_modify_by_old_mail_activity;
    }

    @Override
    protected void onWidgetClick(View v) {
        switch (v.getId()) {
        
        case R.id.requestCodeButton: { // 请求验证码
            String password = passwordEditText.getText().toString();
            
            // A blank password returns before the button is disabled, leaving it clickable.
            if (TextUtils2.isBlank(password)) {
                showToast("请输入登录密码");
                return;
            }
            
            // 发送邮件验证码
            requestCodeButton.setClickable(false);
            // Unlike binding a first mail, this request carries only the password; no mail is sent
            // at this step.
            sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByOldMailStep1Request(password), new DefaultObjectTaskCallback() {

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
                    // A failure or a null result re-enables the button and shows the detail, or an
                    // empty message when there is no result.
                    if (result == null || !result.isSuccess()) {
                        requestCodeButton.setClickable(true);
                        showTitleTipsDialog("出错了", result == null ? "" : result.getDetail());
                        return;
                    }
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
            String mail = emailEditText.getText().toString();
        
            // Format is checked only here. Enabling the button needs just a non-empty mail, so a
            // badly formed mail reaches this toast.
            if (!TextUtils2.isEmail(mail)) {
                showToast("邮箱账号格式不正确");
                return;
            }
            
            String vcode = emailCodeEditText.getText().toString();
            
            // Sends the code typed here together with the new mail. The check-code screen sends
            // this same request again when the user asks to resend.
            sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByOldMailStep2Request(vcode, mail), new DefaultObjectTaskCallback() {
                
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
                    // On success, the mail and code are read from the fields again rather than
                    // reused from the values sent. The check-code screen shows that mail and uses
                    // that code to resend.
                    if (result.isSuccess()) {
                        //跳至校验步骤
                        AppHelper.showBindMailModifyByOldMailCheckCodeActivity(BindMailModifyByOldMailActivity.this, emailEditText.getText().toString(), emailCodeEditText.getText().toString(), new ActivityResultCallback() {
                            
                            @Override
                            public void onResultCallback(int requestCode, int resultCode, Intent data) {
                                // Only RESULT_OK from the check-code screen closes this one with
                                // RESULT_OK; any other result leaves it open for another try.
                                if (resultCode == RESULT_OK) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    } else {
                        showTitleTipsDialog("出错了", result.getDetail());
                    }
                }
                
                @Override
                public void onCancelTask() {
                }
            }, "发送验证码到新邮箱");
            
        }
        
            break;

        default:
            break;
        }
    }

    @Override
    protected String getTitleText() {
        return "修改绑定安全邮箱";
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
        
        // Progress appears in the label, for example 重试(42秒). The button stays unclickable from
        // the tap until onCountdownFinish restores the text, clickability and selector.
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
        String emailContent = emailEditText.getText().toString();
        if (emailContent == null) {
            emailContent = "";
        }
        String emailCode = emailCodeEditText.getText().toString();
        if (emailCode == null) {
            emailCode = "";
        }
        // Commit needs a code longer than four characters, some mail text and a sent code. For
        // example, 12345 with a mail typed and sendCode true enables it, while 1234 or an empty
        // mail field does not.
        boolean b = (emailCode.length() > 4 && emailContent.length() > 0 && sendCode) ? true : false;
        if (b) {
            commitButton.setClickable(true);
            commitButton.setBackgroundResource(R.drawable.pet_red_selector);
        } else {
            commitButton.setClickable(false);
            commitButton.setBackgroundResource(R.color.pet_red_light);
        }
    }
}
