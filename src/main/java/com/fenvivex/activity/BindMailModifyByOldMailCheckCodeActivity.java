/*
 * Second screen for changing the security mailbox by way of the old one, where the user confirms
 * the new mail with a further code. init reads the new mail and the old-mail code from the bindle,
 * shows the mail in the tip and wires up the code watcher. onLoadViewFinish starts a countdown
 * straight away, because the previous screen sent a code just before opening this one. Resending
 * replays the step-two request with the stored old-mail code and mail. Committing sends the typed
 * code in the step-three request; on success it saves the returned mail to the stored login user,
 * sets RESULT_OK and finishes once the dialog is confirmed.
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
import com.fenvivex.util.CountdownHelper.CountdownListener;

/**
 * 绑定安全邮箱--通过替换老的安全邮箱的方式(第二步)
 */
public class BindMailModifyByOldMailCheckCodeActivity extends BaseActivity {
    
    /**
     * Keys under which init reads the new mail and the old-mail code from the bindle. The casts in
     * init require both values to be strings.
     */
    public static final String REQUEST_MAIL_KEY = "mail";
    public static final String REQUEST_OLD_MAIL_CODE_KEY = "oldMailCode";

    private Button commitButton;
    private EditText emailCodeEditText;
    private TextView tipsTextView;
    Button requestCodeButton;
    /**
     * Kept for resending, since both values are passed unchanged in every step-two request from
     * this screen.
     */
    private String mail;
    private String oldMailCode;

    @Override
    protected void init() {
        // Reads the values the previous screen passed in, before the tip text and setConfirmable
        // use them.
        CommonIntent.Bindle b = getBindle();
        mail = (String) b.get(REQUEST_MAIL_KEY);
        oldMailCode = (String) b.get(REQUEST_OLD_MAIL_CODE_KEY);
        tipsTextView.setText("已下阁下的邮箱账号" + mail + "发送了验证码邮件，请查收并填写在下方的输入框中");
        emailCodeEditText.addTextChangedListener(textWatcher);
        // There is no sent-code flag here, because arriving at this screen means a code was
        // already sent; only the length rule applies.
        setConfirmable();
    }
    
    @Override
    protected void onLoadViewFinish() {
        // Starting the countdown once the views are loaded keeps resend locked for the first
        // interval without a tap.
        countdown();
    }
    
    final void setConfirmable() {
        String emailCode = emailCodeEditText.getText().toString();
        if (emailCode == null) {
            emailCode = "";
        }
        // More than four characters enables commit, so 12345 enables it and 1234 does not; the
        // watcher re-runs this on every edit.
        if (emailCode.length() > 4) {
            commitButton.setClickable(true);
            commitButton.setBackgroundResource(R.drawable.pet_red_selector);
        } else {
            commitButton.setClickable(false);
            commitButton.setBackgroundResource(R.color.pet_red_light);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.bind_mail_modify_by_old_mail_check_code_activity;
    }

    @Override
    protected void onWidgetClick(View v) {
        switch (v.getId()) {
        
        case R.id.requestCodeButton: { // 重发验证码
            
            // 重发验证码
            requestCodeButton.setClickable(false);
            
            // Resend repeats the previous screen's step-two request with the stored old-mail code
            // and mail, not the code typed here.
            sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByOldMailStep2Request(oldMailCode, mail), new DefaultObjectTaskCallback() {
                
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
                    // Success restarts the countdown, which keeps the button locked; failure
                    // re-enables it at once.
                    if (result.isSuccess()) {
                        showToast("再次发送成功，请查收！");
                        countdown();
                    } else {
                        requestCodeButton.setClickable(true);
                        showTitleTipsDialog("出错了", result.getDetail());
                    }
                }
                
                @Override
                public void onCancelTask() {
                    // Re-enables the button so a cancelled resend can be retried.
                    requestCodeButton.setClickable(true);
                }
            }, "发送验证码到新邮箱");
        }
            break;
            
        case R.id.commitButton: {
            final String vcode = emailCodeEditText.getText().toString();
            // The typed code goes into the step-three request, and the button can only be tapped
            // after setConfirmable has enabled it.
            sendNetworkRequestOnDialogProgress(RequestFactory.rebindMailByOldMailStep3Request(vcode), User.class, new AbstractTaskCallback<User>() {
                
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
                    // The returned User's mail, not the mail from the bindle, is shown and written
                    // into the saved login user.
                    if (result.isSuccess()) {
                        // 更新用户信息
                        String mail = entity.getMail();
                        User loginUser = Properties.getUser();
                        loginUser.setMail(mail);
                        Properties.saveUser(loginUser);
                        
                        // Set before the dialog so the previous screen receives RESULT_OK when
                        // this one finishes, and then closes itself in turn.
                        setResult(RESULT_OK);
                        showForceTipsDialog("修改成功！你的安全邮箱变更为\n" + mail, new ForceTipsCallback() {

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
            }, "验证新的安全邮箱");
        }
            break;

        default:
            break;
        }
    }

    @Override
    protected String getTitleText() {
        return "绑定新的安全邮箱";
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

    final void countdown() {
        // Unlike the other screens, this countdown locks the button and resets its text itself, so
        // it also works when started from onLoadViewFinish without a tap.
        requestCodeButton.setClickable(false);
        requestCodeButton.setText("重发验证码");
        CountdownHelper.startCountdown(this, 60, new CountdownListener() {
            
            @Override
            public void onPreCountDown() {
                requestCodeButton.setBackgroundResource(R.color.pet_blue_light);
            }
            
            @Override
            public void onCountdownProgress(int progress) {
                // Shows the remaining seconds in the label; for example, a progress of 42 gives
                // 重发验证码(42秒).
                requestCodeButton.setText("重发验证码(" + progress + "秒)");
            }
            
            @Override
            public void onCountdownFinish() {
                requestCodeButton.setText("重发验证码");
                requestCodeButton.setClickable(true);
                requestCodeButton.setBackgroundResource(R.drawable.pet_blue_selector);
            }
        });
        
    }

}
