/*
 * Splash screen that waits two seconds off the main thread and then sends the user either to the
 * guide pages or to the main activity. After the wait it looks for a downloaded update apk named
 * after the stored latest version code. If that code matches the running app it deletes the apk
 * and marks the next start as a first start; otherwise it clears that flag. A first start shows
 * the guide and resets the flag, so the guide appears once per such start.
 */
package com.fenvivex.activity;

import android.os.AsyncTask;
import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseNoTitleActivity;
import com.fenvivex.database.Path;
import com.fenvivex.database.Properties;
import com.fenvivex.statusbar.StatusBarLightMode;
import com.fenvivex.util.AppUtils;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.xiaomi.mipush.sdk.c;

import java.io.File;

public class InitActivity extends BaseNoTitleActivity{
	private static final String TAG = InitActivity.class.getSimpleName();
	@Override
	protected void onResume() {
		StatusBarLightMode.setLightStatusBar(this, true);
		super.onResume();
	}

	final void gotoMainActivity(){
		AppHelper.showMainActivity(this);
		finish();
	}
	
	@Override
	protected void init() {
		// Skipped when no user is stored; getUser is called again to read the id.
		if(Properties.getUser() != null){
			long userId = Properties.getUser().getId();
			c.b(InitActivity.this, userId+"", null);
		}
	}
	
	@Override
	protected void onLoadViewFinish() {
		// The sleep runs in doInBackground and the routing in onPostExecute on the main thread, so
		// activities are started from the UI thread.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Logger.printStackTrace(e);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if(!TextUtils2.isBlank(Properties.getLatestVersionCode())){
					File file0 = Path.getDiskCacheDir("Update");
					// E.g. a stored code of 42 looks for 42.apk inside the Update disk cache
					// directory.
					File file = new File(file0+"/"+Properties.getLatestVersionCode()+".apk");
					if(file.exists()){
						String latestVersionCode = Properties.getLatestVersionCode();
						if(!TextUtils2.isBlank(latestVersionCode)){
							// Only when the stored latest code equals the running code is the update
							// already installed: the apk is deleted and the guide is shown again.
							if(!latestVersionCode.equals(AppUtils.getVersionCode(InitActivity.this)+"")){
								Properties.setFirstStart(false);
							}else{
								//已经下载了最新版的apk，则删除
								file.delete();
								Properties.setFirstStart(true);
							}
						}
					}
				}
				
				// The flag is cleared before the guide opens, so the next launch goes straight to
				// the main activity unless the update check sets it again.
				if(Properties.isFirstStart()){
					Properties.setFirstStart(false);
					// This branch does not finish the splash; the guide's last page opens the main
					// activity itself.
					AppHelper.showGuidePageActivity(InitActivity.this);
				}else{
					gotoMainActivity();
				}
			}
		}.execute();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.init_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
	}
}
