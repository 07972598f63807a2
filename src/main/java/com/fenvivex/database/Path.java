/*
 * Resolves storage locations: a named folder under the app cache directory, and a "FenviVex"
 * folder under the public DCIM directory, created when absent. init must run before the
 * cache-directory methods, since they read the static sContext.
 */
package com.fenvivex.database;

import android.content.Context;
import android.os.Environment;

import com.fenvivex.video.DeviceModel;

import java.io.File;

/**
 * 数据存储工具类
 */
public class Path {
	
	public static final String tag = Path.class.getSimpleName();

	private static Context sContext;

	public static File getDiskCacheDir(String dir) {
		File target = new File(getDiskCacheDirString(dir));
		return target;
	}

	public static void init(Context context) {
		sContext = context;
	}

	/**
	 * Returns a path ending in "/FenviVex/". mkdir creates only that last level, so its parent must
	 * already exist.
	 */
	public static String getMyDcimDirString() {
		File externalDir  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String path = "";
		// When DeviceModel.isZte() is true, a missing DCIM directory switches the path to the
		// "/sdcard-ext/" form.
		if(DeviceModel.isZte()) {
			if(externalDir.exists()){
				//内置的external
				path = externalDir+"/FenviVex/";
			}
			else{
				//外置的external
				path = externalDir.getPath().replace("/sdcard/", "/sdcard-ext//FenviVex/");
			}
		}else{
			path = externalDir+"/FenviVex/";
		}
		
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		
		return path;

	}

	public static String getDiskCacheDirString(String dir) {

		String cachePath;
		// 若SD卡未挂载且外部存储可移除,则获取应用的内部缓存目录
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = sContext.getExternalCacheDir().getPath();
		} else {
			 // 获取内部存储中应用私有目录的缓存目录
			cachePath = sContext.getCacheDir().getPath();
		}
		// E.g. a cache path "/x/cache" and dir "thumbs" give "/x/cache/thumbs"; the folder itself
		// is not created.
		return new StringBuilder(cachePath).append(File.separator).append(dir).toString();

	}

}
