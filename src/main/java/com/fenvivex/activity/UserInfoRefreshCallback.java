/*
 * Result callback for the email-binding screen. It ignores the request code, result code and data,
 * and always re-reads the user into AccountAndSecurityActivity's labels.
 */
package com.fenvivex.activity;

import android.content.Intent;

import com.fenvivex.activity.base.ActivityResultCallback;

class UserInfoRefreshCallback implements ActivityResultCallback {

    final AccountAndSecurityActivity activity;

    UserInfoRefreshCallback(AccountAndSecurityActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onResultCallback(int requestCode, int resultCode, Intent data) {

        activity.showUserInfo();
    }
}
