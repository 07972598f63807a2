/*
 * Persists app settings and session data as small files in the app's private files directory:
 * plain text through saveString/readString and Java-serialized objects through
 * saveObject/readObject. init must run first, because every method uses the static sContext. User,
 * cookies, token and host are also held in static fields, so reads after a save skip the file.
 * Booleans are stored as "true"/"false" text and parsed back with JsonConverter.parseOrDefault,
 * whose default covers a missing value.
 */
package com.fenvivex.database;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.User;
import com.fenvivex.json.JsonConverter;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

public class Properties {
	
	private static final String USER_FILE = "user";
	private static final String PRE_ACCOUNT_FILE = "account";
	private static final String CURRENT_VERSION = "current_version";
	private static final String LATEST_VERSION_CODE = "latestVersionCode";
	private static final String FIRST_START = "firstStart";
	private static final String HAS_NEW_VERSION = "has_new_version";
	private static final String HOST_FILE = "hostInfo";
	private static final String TOKEN_FILE = "token";
	private static final String COOKIES_FILE = "cookies";
	private static final String PRE_ACCOUNT_HADER_FILE = "account_header";
	private static final String CURRENT_ADDRESS = "current_address";
	
	private static Context sContext;
	
	public static void init(Context context) {
		sContext = context;
	}
	
	/**
	 * 程序是否有新版本
	 * @return true-有新版本,false-不需要更新
	 */
	public static boolean hasNewVersion(){
		String value = readString(HAS_NEW_VERSION);
		// With no stored value the default false means "no new version".
		boolean hasNewVersion = JsonConverter.parseOrDefault(boolean.class, value, false);
		return hasNewVersion;
	}
	
	/**
	 * 保存是否有新版本，若有新版本true,否则false
	 * @param hasNewVersion
	 */
	public static void saveHasNewVersion(boolean hasNewVersion){
		saveString(HAS_NEW_VERSION, hasNewVersion+"");
	}

	/**
	 * 保存当前版本号 文本格式
	 * @param version
	 */
	public static void saveCurrentVersion(String version) {
		saveString(CURRENT_VERSION, version);
	}
	
	/**
	 * 获取当前版本号 文本格式
	 */
	public static String getCurrentVersion() {
		return readString(CURRENT_VERSION);
	}

	/**
	 * 保存最新版本号
	 * @param versionCode
	 */
	public static void saveLatestVersionCode(String versionCode) {
		saveString(LATEST_VERSION_CODE, versionCode);
	}
	
	/**
	 * 获取最新版本号
	 */
	public static String getLatestVersionCode(){
		return readString(LATEST_VERSION_CODE);
	}
	
	/**
	 * 判断程序是否第一次启动
	 * @return true-第一次启动,false-不是第一次启动
	 */
	public static boolean isFirstStart() {
		String value = readString(FIRST_START);
		// Default true makes the very first launch, before setFirstStart is ever called, read as a
		// first start.
		boolean firstStart = JsonConverter.parseOrDefault(boolean.class,
				value, true);
		return firstStart;
	}

	/**
	 * 设置程序是否第一次启动
	 * @param firstStart
	 */
	public static void setFirstStart(boolean firstStart) {

		saveString(FIRST_START, firstStart + "");
	}

	/**
	 * 保存用户 
	 * @param user
	 */
	public static void saveUser(User user) {
		// A null user is ignored and leaves all stored data untouched.
		if (user != null) {
			sUser = user;
			saveObject(sUser, USER_FILE);
			if (sUser.getHeader() != null) {//有头像
				//保存用户头像
				saveObject(sUser.getHeader(), PRE_ACCOUNT_HADER_FILE);
			}else{//无头像
				// Deleting here stops a previous account's avatar from showing for a user without
				// one.
				deletePreAccountHeader();
			}
			//保存用户登录过的账户
			saveString(PRE_ACCOUNT_FILE, sUser.getPhone());
		}

	}
	
	/**
	 * 保存当前地址
	 * @param address
	 */
	public static void saveCurrentAddress(Address address){
		if(address!=null){
			saveObject(address, CURRENT_ADDRESS );
		}
	}
	
	public static String getPreAccount(){
		return readString(PRE_ACCOUNT_FILE);
	}
	
	public static ImageDownloadAttach getPreAccountHeader(){
		// Null when the file is absent or could not be deserialized.
		ImageDownloadAttach attach = (ImageDownloadAttach) readObject(PRE_ACCOUNT_HADER_FILE);
		return attach;
	}
	
	public static void deletePreAccountHeader(){
		if (isExistDataCache(PRE_ACCOUNT_HADER_FILE)) {
			sContext.deleteFile(PRE_ACCOUNT_HADER_FILE);
		}
	}

	private static User sUser;

	public static User getUser() {

		// Loaded from file only while the static field is empty; a missing file leaves it null and
		// the read is retried on the next call.
		if (sUser == null) {
			sUser = (User) readObject(USER_FILE);
		}
		return sUser;
	}
	
	public static Address getCurrentAddress(){
		Address address = (Address) readObject(CURRENT_ADDRESS);
		return address;
	}

	/**
	 * Only the user, cookie and token files are removed; the last account phone and avatar survive
	 * for the next login screen.
	 */
	public static void cleanUser() {
		sUser = null;
		if (isExistDataCache(USER_FILE))
			sContext.deleteFile(USER_FILE);
		cleanCookies();
		cleanToken();
	}

	private static volatile String sCookies;

	public static boolean saveCookies(String cookies) {
		sCookies = cookies;
		return saveString(COOKIES_FILE, cookies);
	}

	public static String getCookies() {
		// A value saved in this process is returned from memory; otherwise the file is read on
		// every call, and its content is not cached.
		if (sCookies != null) {
			return sCookies;
		}
		return readString(COOKIES_FILE);
	}

	private static volatile String sToken;

	public static String getToken() {
		if (sToken != null) {
			return sToken;

		}
		return readString(TOKEN_FILE);
	}

	public static boolean saveToken(String token) {
		sToken = token;
		return saveString(TOKEN_FILE, token);
	}

	private static void cleanToken() {
		sToken = null;
		if (isExistDataCache(TOKEN_FILE))
			sContext.deleteFile(TOKEN_FILE);
	}

	private static void cleanCookies() {
		sCookies = null;
		if (isExistDataCache(COOKIES_FILE))
			sContext.deleteFile(COOKIES_FILE);
	}

	private static volatile String sHost;

	public static String getHost() {
		// Lookup order is memory, then file, then the Produce server value, which is written to
		// file so the next start reads it from there.
		if (sHost == null) {
			sHost = readString(HOST_FILE);
		}
		if (sHost == null) {
			sHost = RequestFactory.ServerEnvironment.Produce.getValue();
			saveHost(sHost);
		}
		return sHost;
	}

	public static boolean saveHost(String host) {
		sHost = host;
		// A null host clears the memory copy but leaves the file, so the next getHost reloads the
		// old value.
		if (sHost != null) {
			return saveString(HOST_FILE, sHost);
		}
		return false;
	}

	/**
	 * 序列化存储对象
	 * 
	 * @param o
	 * @param file
	 */
	private static boolean saveObject(Serializable o, String file) {
		boolean flag = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// Any previous file is removed before the new object is written.
		if (isExistDataCache(file))
			sContext.deleteFile(file);
		try {
			fos = sContext.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
			oos.flush();
			flag = true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			// Each close sits in its own try, so a stream left null by a failed open, or a failing
			// close, neither skips the other close nor changes the result.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	private static Serializable readObject(String file) {
		if (!isExistDataCache(file)) {
			return null;
		}
		Serializable o = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = sContext.openFileInput(file);
			ois = new ObjectInputStream(fis);
			o = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = sContext.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return o;
	}

	private static boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name inside the same files directory used by
		// openFileOutput.
		File data = sContext.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	private static boolean saveString(String property, String name) {
		boolean flag = false;
		FileOutputStream fos = null;
		PrintStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier content; a null value is printed by PrintStream as
			// the text "null".
			fos = sContext.openFileOutput(property, Context.MODE_PRIVATE);
			out = new PrintStream(fos);
			out.print(name);
			flag = true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			try {
				fos.close();
				out.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	private static String readString(String property) {
		String result = null;
		if (!isExistDataCache(property)) {
			return result;
		} else {
			try {

				// Builds the same files-directory path that openFileOutput writes to.
				FileInputStream in = new FileInputStream(sContext
						.getFilesDir().getPath() + "/" + property);
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				StringBuilder dest = new StringBuilder("");
				// Reads in 1024-byte chunks until read returns -1; an empty file gives "" rather
				// than null.
				while ((bufferLength = in.read(buffer)) > 0) {
					dest.append(new String(buffer, 0, bufferLength));

				}
				in.close();
				return dest.toString();

			} catch (Exception ex) {
				// Any read error falls through to return null.
				Logger.printStackTrace(ex);
			}
		}
		return result;
	}

	/**
	 * 将bitmap保存为png格式文件
	 * 
	 * @param bitmap
	 * @param fileName
	 * @param overWriteAnyway
	 *            true-文件名相同时直接覆盖 ，否则自动更改文件名再保存
	 * @return 返回文件所在路径,若出现异常将返回null
	 */
	public static String saveBitmapAsPNG(Bitmap bitmap, String fileName,
			boolean overWriteAnyway) {
		return saveBitmap(bitmap, fileName, overWriteAnyway,
				Bitmap.CompressFormat.PNG);
	}

	/**
	 * 将bitmap保存为jpeg格式文件
	 * 
	 * @param bitmap
	 * @param fileName
	 * @param overWriteAnyway
	 *            true-文件名相同时直接覆盖 ，否则自动更改文件名再保存
	 * @return 返回文件所在路径,若出现异常将返回null
	 */
	public static String saveBitmapAsJPEG(Bitmap bitmap, String fileName,
			boolean overWriteAnyway) {
		return saveBitmap(bitmap, fileName, overWriteAnyway,
				Bitmap.CompressFormat.JPEG);
	}

	private static String saveBitmap(Bitmap bitmap, String fileName,
			boolean overWriteAnyway, Bitmap.CompressFormat format) {
		File file;

		// 如果文件已经存在且允许覆盖，删除后退出循环，否则，更改文件名为~NEW(~NEW~NEW~NEW…)，并再次判断此文件是否存在直到文件不存在为止
		while (true) {
			// Path.getMyDcimDirString also creates the DCIM folder if needed, on each pass.
			file = new File(Path.getMyDcimDirString(), fileName);
			if (file.exists()) {
				if (overWriteAnyway) {
					file.delete();
					break;
				} else {
					fileName = fileName + "_NEW";
					continue;
				}
			} else {// 文件不存在
				break;
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(file);

			// Quality 100 matters only for JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 100, out);

			out.flush();
			out.close();

			return file.getPath();

		} catch (FileNotFoundException e) {
			Logger.printStackTrace(e);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}

		// Reached only after an I/O failure, so callers get null instead of a path.
		return null;
	}
}
