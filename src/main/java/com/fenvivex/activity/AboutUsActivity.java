/*
 * Shows an about screen with two clickable entries. One opens a share dialog, and the other asks
 * AppHelper to open a business-cooperation screen. onWidgetClick routes clicks by view id. The
 * share entry builds a callback whose every option only closes the dialog. showShareDialog and
 * dismissShareDialog manage one ShareDialog kept in a field for the life of the activity.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.ShareDialog;
import com.fenvivex.dialog.callback.ShareDialogCallBack;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class AboutUsActivity extends BaseActivity {

    @ViewMapClickable
    private View shapeLayout;
    @ViewMapClickable
    private View businessCooperation;
    @TypeMarker
    ShareDialog shareDialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.about_us_activity;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.shapeLayout:

                // Each share option only dismisses the dialog; nothing is sent from these
                // handlers.
                showShareDialog(new ShareDialogCallBack() {

                    @Override
                    public void weChatFriends() {
                        dismissShareDialog();
                    }

                    @Override
                    public void sinaBlog() {
                        dismissShareDialog();
                    }

                    @Override
                    public void copy() {
                        dismissShareDialog();
                    }

                    @Override
                    public void circleOfFriends() {
                        dismissShareDialog();
                    }

                    @Override
                    public void QQZone() {
                        dismissShareDialog();
                    }

                    @Override
                    public void QQ() {
                        dismissShareDialog();
                    }
                });

                break;
            case R.id.businessCooperation:
                //商务合作
                AppHelper.showBusinessCooperationActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTitleText() {
        return "关于汪喵乐园";
    }
    /**
     * Creates the dialog on first use with fixed share text, link and image, then reuses it.
     * Because the instance is cached, only the callback passed on the first call ever reaches
     * ShareDialog.getInstance; later callbacks are ignored.
     */
    protected void showShareDialog(ShareDialogCallBack CallBack) {

        if (shareDialog == null) {

            shareDialog = ShareDialog.getInstance(AboutUsActivity.this, CallBack,
                    "汪喵乐园",
                    "https://www.wangmiao.example",
                    "WangMiao.example人人有狗买！全国宠物信息交流活体交易社区。",
                    "https://www.wangmiao.example/images/logo144.png");
        }
        shareDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet, so it can run before showShareDialog.
     */
    public void dismissShareDialog() {

        if (shareDialog != null)
            shareDialog.dismiss();
    }
}
