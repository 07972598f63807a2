/*
 * Runs the update screen. On creation it fetches the latest version info and compares its version
 * code with the installed app. It then lets the user download, cancel, install or delete the APK
 * cached as "<versionCode>.apk" in the "Update" disk cache folder. Downloads run in
 * DownLoadApkService, which this activity starts and stops and hands its progress views to.
 * Progress comes back through a "DOWNLOAD_APK" broadcast carrying a "currentP" value. The static
 * isLoading flag marks a running download across instances, while hasLoaded marks that the APK is
 * on disk and turns the main button into an install button.
 */
package com.fenvivex.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Path;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.CheckUpdateResult;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.AppUtils;
import com.fenvivex.util.DownLoadApkService;
import com.fenvivex.util.FileUriProvider;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.io.File;

public class CheckUpdateActivity extends BaseActivity {
	/**
	 * Static, so it outlives this instance: reopening the screen during a download still shows the
	 * progress bar in onResume and makes the button cancel instead of starting again.
	 */
	private static boolean isLoading=false;
	private File cacheFolder;
	private TextView updateItemsTextView;
	private TextView alertTextView;
	private ImageView updateImageView;
	private TextView versionDataTextView;
	
	@ViewMapClickable
	private TextView delApkTextView;
	private Button downLoadButton;
	private ProgressBar downProgressBar;
	private TextView progressTextView;
	private CheckUpdateResult result;
	/**
	 * True once the APK for result's version code is on disk; the download button then installs
	 * instead of downloading.
	 */
	private boolean hasLoaded=false;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Last "currentP" value received from the broadcast; 100 means the download finished, and -1
	 * means the extra was absent.
	 */
	private int currentPosition;
	private View versionLayout;

	@Override
	protected void init() {
		// The request fills this same object, and the callback reads its fields directly rather
		// than using its value argument.
		result = new CheckUpdateResult();
		sendNetworkRequestOnHorizontalProgress(RequestFactory.versionRequest(2), result, new CheckUpdateCallBack());
		// The null check keeps to one registration per instance, matching the single unregister in
		// onDestroy.
		if(receiveBroadCast==null){
			receiveBroadCast = new ReceiveBroadCast();		
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("DOWNLOAD_APK");
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag exists from API 33 on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			else registerReceiver(receiveBroadCast, intentFilter);
		}
		
		// Every APK path is this folder plus the version code, so version 42 gives
		// <folder>/42.apk.
		cacheFolder = Path.getDiskCacheDir("Update");
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		// While the service is not cancelled, hand it the current views so its progress reaches
		// this screen; otherwise cancel the notification with this id.
		if(!DownLoadApkService.isCancel()){
			DownLoadApkService.setProgressBar(downProgressBar , progressTextView , downLoadButton);
		}else{
			NotificationManager notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(19172439);
		}
		
		
		if(hasLoaded){//判断有没有下载完之后
			delApkTextView.setVisibility(View.VISIBLE);			
			downLoadButton.setText("点击安装");
		}
		
		if(isLoading){
			downProgressBar.setVisibility(View.VISIBLE);
		}else{
			downProgressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.check_update_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		Intent intent = null;
		switch(view.getId()){
		case R.id.delApkTextView:
			// If the file is absent, nothing changes. Otherwise both flags reset and the service
			// is marked cancelled, so the next tap starts a fresh download.
			File delFile = new File(cacheFolder + "/" + result.getVersionCode() + ".apk");
			if(delFile.exists()){
				delFile.delete();	
				hasLoaded = false;	
				downLoadButton.setText("重新下载");
				delApkTextView.setVisibility(View.GONE);
				isLoading=false;
				DownLoadApkService.setCancel(true);
				progressTextView.setText("已删除原安装包");
				downProgressBar.setVisibility(View.GONE);
			}
			
			break;
		case R.id.downLoadButton:
			if (hasLoaded) {
				// FileUriProvider supplies the URI, and the read-permission flag lets the
				// installer open the cached file.
				File file = new File(cacheFolder + "/" + result.getVersionCode() + ".apk");
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(FileUriProvider.getUri(this, file), "application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				// The button toggles. Starting passes the download path and the version code as a
				// string. Tapping again while loading stops the service and marks it cancelled.
				if(!isLoading){
					intent = new Intent(CheckUpdateActivity.this , DownLoadApkService.class);	
					downProgressBar.setVisibility(View.VISIBLE);
					DownLoadApkService.setCancel(false);
					DownLoadApkService.setProgressBar(downProgressBar , progressTextView , downLoadButton);
					intent.putExtra("apkUri", result.getPath());
					intent.putExtra("versionCode", result.getVersionCode() + "");
					
					startService(intent);
					
					isLoading=true;
					hasLoaded=false;
					downLoadButton.setText("取消");
				}else{
					intent = new Intent(CheckUpdateActivity.this , DownLoadApkService.class);	
					downProgressBar.setVisibility(View.GONE);
					stopService(intent);
					progressTextView.setText("已取消");
					downLoadButton.setText("重新下载");
					DownLoadApkService.setCancel(true);
					isLoading=false;
				}
			}
			break;
		}
	}
	
	@Override
	protected void onBack() {
		super.onBack();
		// Releases the views that were handed to the service in onResume or when the download
		// started.
		DownLoadApkService.cleanProgressBar();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
        unregisterReceiver(receiveBroadCast);	
	}

	@Override
	protected String getTitleText() {
		return "更新";
	}
	
	class CheckUpdateCallBack extends AbstractTaskCallback{
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult, Object value) {
		}
		@Override
		public void onPostResultFormServer(NetworkResult networkResult, Object value) {
			if (result != null && networkResult.isSuccess()) {
				// The cast applies to the length before the divisions, so whole megabytes come
				// from integer division: 5,767,168 bytes gives 5M.
				String versionData = "版本：" + result.getVersionName() + "  大小:" + (int)result.getContentLenght()/1024/1024
						+ "M";
				String updateItems = "更新内容：\n" + result.getDesc();
				updateItemsTextView.setText(updateItems);
				versionDataTextView.setText(versionData);
				versionDataTextView.setVisibility(View.VISIBLE);
				versionLayout.setVisibility(View.VISIBLE);
				// Only a nonzero version code is stored as the latest known version.
				if(result.getVersionCode() != 0){
					Properties.saveLatestVersionCode(result.getVersionCode()+"");
				}
				// There are three outcomes. A newer code offers a download, or an install if the
				// file is already cached. A code of zero or below is shown as a network error and
				// hides the version views. Any other code means the app is up to date, and the
				// button is disabled.
				if (result.getVersionCode() > AppUtils.getVersionCode(CheckUpdateActivity.this)) {
					updateItemsTextView.setVisibility(View.VISIBLE);
					//有更新
					alertTextView.setVisibility(View.VISIBLE);
					updateImageView.setVisibility(View.VISIBLE);
					File file = new File(cacheFolder + "/" + result.getVersionCode() + ".apk");
					
					// A file left by an earlier download of this same version is reused, and
					// hasLoaded switches the button to install.
					if (file.exists()) {
						downLoadButton.setText("点击安装");
						progressTextView.setText("安装包已下载");
						progressTextView.setVisibility(View.VISIBLE);
						delApkTextView.setText("删除");
						delApkTextView.setVisibility(View.VISIBLE);
						downProgressBar.setVisibility(View.GONE);
						hasLoaded = true;						
					}else{
						downLoadButton.setText("立即下载");
					} 
				} else if(result.getVersionCode() <= 0){
					updateItemsTextView.setVisibility(View.GONE);
					versionDataTextView.setVisibility(View.GONE);
					versionLayout.setVisibility(View.GONE);
					showToast("网络错误");
				} else if (result.getVersionCode() <= AppUtils.getVersionCode(CheckUpdateActivity.this)) {
					//没有更新
					downLoadButton.setText("当前已是最新版本");
					downLoadButton.setEnabled(false);
					updateItemsTextView.setText("");
					versionDataTextView.setText("版本：" + result.getVersionName() + "  ");
					
				}
			}else{
				showToast("网络异常..");
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {
		}

		@Override
		public void onCancelTask() {
		}
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any value other than 100, including the -1 default, keeps the button showing the
			// cancel text.
			currentPosition = intent.getIntExtra("currentP", -1);
			if(currentPosition==100){
			    if(downLoadButton!=null){
                    downLoadButton.setText("点击安装");
                }
			    if(delApkTextView!=null){
	                delApkTextView.setVisibility(View.VISIBLE);	
			    }
				hasLoaded = true;
			}else{
			    if(downLoadButton!=null){
                    downLoadButton.setText("取消");
                }
			}
		}
		
	}

	
}
