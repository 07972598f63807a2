/*
 * Shows the stored user's bound phone and email, and routes taps through AppHelper to screens for
 * changing the phone, email or password. showUserInfo runs once from init and again through
 * UserInfoRefreshCallback. That callback is passed only on the email route, so returning from the
 * email screen refreshes both labels, while returning from the phone or password screens does not.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class AccountAndSecurityActivity extends BaseActivity {

    @ViewMapClickable
    private LinearLayout changePhoneLinearLayout;
    @ViewMapClickable
    private LinearLayout changeEmailLinearLayout;
    @ViewMapClickable
    private LinearLayout changePassWordLinearLayout;

    private TextView phoneTextView;
    private TextView emailTextView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.account_and_security_activity;
    }

    @Override
    protected void init() {

        showUserInfo();
    }

    @Override
    protected void onWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.changePhoneLinearLayout:
                AppHelper.showBindPhoneStatusActivity(this);
                break;

            case R.id.changeEmailLinearLayout:
                AppHelper.showBindMailStatusActivity(this, callback);
                break;

            case R.id.changePassWordLinearLayout:
                AppHelper.showModifyPasswordActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected String getTitleText() {
        return "账号与安全";
    }

    /**
     * Built during field initialization with this, so it exists before init runs. The field is
     * package-visible and showUserInfo is final and non-private, so the callback class in the same
     * package can reach both.
     */
    ActivityResultCallback callback = new UserInfoRefreshCallback(this);

    /**
     * Reads the user from Properties on every call instead of caching it, so a refresh picks up
     * changes. A value that TextUtils2.isBlank reports as blank is shown as the not-bound label.
     */
    final void showUserInfo() {

        User user = Properties.getUser();

        String email = user.getMail();
        String phone = user.getPhone();

        if (!TextUtils2.isBlank(email)) {
            emailTextView.setText(email);
        }
        else {
            emailTextView.setText("未绑定");
        }

        if (!TextUtils2.isBlank(phone)) {
            phoneTextView.setText(phone);
        }
        else {
            phoneTextView.setText("未绑定");
        }
    }
}
