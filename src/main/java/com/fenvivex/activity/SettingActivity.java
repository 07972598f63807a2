/*
 * Settings screen that sends taps on its mapped widgets either to other screens or to local
 * actions: clearing caches after a confirmation dialog, cycling the server host, and logging out.
 * init hides the logout container when no user is stored and shows the new-message marker only
 * when a newer version has been recorded. Account and security requires a logged-in user; without
 * one a dialog offers to open the login screen.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.database.ServerResultSQLiteOpenHepler;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.image.DiskImageCache;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.network.HttpUtils;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.xiaomi.mipush.sdk.c;

public class SettingActivity extends BaseActivity {

	@ViewMapClickable private View testWidget;								// Test按钮
	@ViewMapClickable private View logoutWidget;
	@ViewMapClickable private View cleanCacheWidget;						// 清除缓存
	@ViewMapClickable private View aboutUs;									// 关于我们
	@ViewMapClickable private View checkforupdates;							// 检查更新
	@ViewMapClickable private View appGallery;								// 应用宝库

	private View logoutContainerView;														// 退出view 容器
	@ViewMapClickable private View changeHostWidget;							// 环境切换
	@ViewMapClickable private LinearLayout accountAndSaveLinearLayout;		// 账号与安全
	private TextView newMessageTextView;								// 新消息
	
	/**
	 * Static, so the host rotation continues across instances of this screen for the life of the
	 * process.
	 */
	private static int sHostIndex = 0;
	
	@Override
	protected void init() {
		if(Properties.getUser() == null){
			logoutContainerView.setVisibility(View.GONE);
		}
		if(Properties.hasNewVersion()){
			newMessageTextView.setVisibility(View.VISIBLE);
		} else {
			newMessageTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.setting_activity;
	}
	
	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.accountAndSaveLinearLayout://账号与安全
			if(Properties.getUser() != null){
				AppHelper.showAccountAndSecurityActivity(this);
			} else {
				showLoginTips();
			}
			break;

		case R.id.appGallery://应用宝库
			AppHelper.showGalleryActivity(this);
			break;
		
		case R.id.cleanCacheWidget://清除缓存
			// Clearing runs only when the dialog's right-hand function is chosen: image files on
			// disk, stored server results, and the saved account header.
			showTitleSelectorDialog("信息提示", "清除缓存将会降低页面加载速度，你确定继续吗?", new SelectorCallback() {
				@Override public void onClickRightFunction() {
					DiskImageCache.clear();
					ServerResultSQLiteOpenHepler.clean();
					Properties.deletePreAccountHeader();
					showToast("缓存清除成功！");
				}
				@Override public void onClickLeftFunction() {
				}
			}, "取消", "确定");

			break;
			
			
		case R.id.checkforupdates://检查更新
			AppHelper.showCheckUpdateActivity(this);
			break;
			
		case R.id.aboutUs://关于我们
			AppHelper.showAboutUsActivity(this);
			break;
		
		case R.id.changeHostWidget://环境切换
			changeHost();
			break;

		case R.id.testWidget://for test
			AppHelper.showSelectAddress4FilterActivity(this, null, null);
			break;

		case R.id.logoutWidget://退出
			showSelectorDialog("退出登录后不会删除任何历史资料，下次登录后依然可以使用本账户。确定要退出？", new SelectorCallback() {
				@Override public void onClickRightFunction() {
					// The user id is read before cleanUser below, which clears the stored user
					// data. Pending requests are cancelled and the image loader destroyed before
					// the HTTP client is rebuilt, and only then does the login screen open and
					// this screen finish.
					long uid = Properties.getUser().getId();
					c.c(SettingActivity.this, uid+"", null);
					NetworkExecutor.cancelAll2();
					ImageLoader.destroy();
					Properties.cleanUser();		  // 清除用户数据
					HttpUtils.initClient();
					AppHelper.showLogin(SettingActivity.this, false);
					finish();
				}
				@Override public void onClickLeftFunction() {}
			}, "再想想", "确认退出");
			break;
		}
	}
	
	private void changeHost(){
		// The post-increment means the first tap picks the first environment; with three values,
		// successive taps give indices 0, 1, 2, 0, and so on. The chosen value is saved as the
		// host and named in the toast.
		RequestFactory.ServerEnvironment sver = RequestFactory.ServerEnvironment.values()[sHostIndex++%RequestFactory.ServerEnvironment.values().length];
		Properties.saveHost(sver.getValue());
		showToast("已将当前环境设为"+sver);
	}
	
	@Override
	protected String getTitleText() {
		return "设置";
	}
	
	/**
	 * The dialog's right-hand function opens login without finishing this screen; the left-hand
	 * function does nothing.
	 */
	private void showLoginTips() {
		showSelectorDialog("你还没登录，请先去登录好吗？", new SelectorCallback() {
			@Override public void onClickRightFunction() {
				AppHelper.showLogin(SettingActivity.this, false);
			}
			@Override public void onClickLeftFunction() {}
		}, "不要", "好");
	}
}
