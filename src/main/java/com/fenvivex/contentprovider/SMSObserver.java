/*
 * Watches the device's SMS content provider and, on each change, reads the newest message. If its
 * body mentions both target keywords, it strips every non-digit character and posts the digits, or
 * an empty string when fewer than four remain, through a handler to the caller's SMSCodeListener.
 * registerContentObserver keeps one resolver and one observer per owner in static WeakHashMaps. It
 * unregisters before registering, then passes an ObserverReleaser to WeakRegistry.register. That
 * releaser's releaseMethod removes both map entries and unregisters the observer.
 */
package com.fenvivex.contentprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.fenvivex.activity.handler.WeakReferenceHandler;
import com.fenvivex.WeakRegistry;

import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用ContentObserver观察Sms
 */
public class SMSObserver extends ContentObserver {
	public static final String TAG = SMSObserver.class.getSimpleName();
	public String tag = SMSObserver.class.getSimpleName();

	/**
	 * Keyed weakly by owner, so an entry does not by itself keep the owner reachable; both maps
	 * are filled and emptied together.
	 */
	private static WeakHashMap<Context, ContentResolver> contentResolversMap = new WeakHashMap<Context, ContentResolver>();
	private static WeakHashMap<Context, SMSObserver> sMSObserverSMap = new WeakHashMap<Context, SMSObserver>();

	private Handler mHandler;
	private Context mContext;

	public static <T extends Context & WeakRegistry.Owner> void registerContentObserver(final T owner, SMSCodeListener listener) {

		ContentResolver resolver = contentResolversMap.get(owner);
		if (resolver == null) {
			resolver = owner.getContentResolver();
			contentResolversMap.put(owner, resolver);
		}

		SMSObserver ob = sMSObserverSMap.get(owner);
		if (ob == null) {
			// The observer, and with it the listener, is created only on the first call for an
			// owner; a later call with another listener keeps the first one.
			ob = getSMSObserver(owner,listener);
			sMSObserverSMap.put(owner, ob);
		}
		// Unregistering the same observer first means repeated calls for one owner leave a single
		// registration rather than several.
		resolver.unregisterContentObserver(ob);

		resolver.registerContentObserver(
				Uri.parse("content://sms"), true,
				ob);

		WeakRegistry.register(owner, resolver,new ObserverReleaser(owner));

	}

	private static void unregisterContentObserver(WeakRegistry.Owner owner) {
		ContentResolver remove = contentResolversMap.remove(owner);
		SMSObserver smsObserver = sMSObserverSMap.remove(owner);
		if(remove!=null&&smsObserver!=null)
			remove.unregisterContentObserver(smsObserver);
		
	}
	
	private static <T extends Context & WeakRegistry.Owner> SMSObserver getSMSObserver(T owner, SMSCodeListener listener) {
		return new SMSObserver(new CodeHandler(owner,listener),owner);
	}
	
	private static class ObserverReleaser<T extends WeakRegistry.Owner> implements WeakRegistry.ReleaseCallback<T>{

		private T target ; 
		
		public ObserverReleaser(final T owner) {
			target = owner;
		}
		
		@Override
		public void releaseMethod(T ref, Object sys) {

			// Ignores both arguments and unregisters by the owner captured at construction.
			unregisterContentObserver(target);
		}
		
	}
	
	private static  class CodeHandler extends WeakReferenceHandler {
		
		private SMSCodeListener listener;
		
		public CodeHandler(WeakRegistry.Owner owner,SMSCodeListener listener) {
			super(owner);
			this.listener = listener;
		}

		@Override
		protected void handleMessage(Object ref, Message msg) {
			dispatch((WeakRegistry.Owner) ref, msg);
		}

		protected void dispatch(WeakRegistry.Owner ref, Message msg) {
			// String.valueOf turns a null obj into the text "null"; onMsgChange always sets obj to
			// a String.
			listener.onPostMsgCode(String.valueOf(msg.obj));
		}
		
	}
	
	public interface SMSCodeListener{
		public void onPostMsgCode(String code);
	}

	private SMSObserver(Handler handler,Context context) {
		super(handler);
		this.mHandler = handler;
		this.mContext = context;
	
	}

	@Override
	public void onChange(boolean selfChange) {
		onMsgChange();
	}

	private void onMsgChange() {
		try {
			ContentResolver resolver = mContext.getContentResolver();
			String[] projection = { "_id", "address", "person", "body",
					"date", "type" };
			// Sorting by date descending makes the first row the newest message; an empty result
			// makes moveToFirst false and nothing is posted.
			Cursor cur = resolver.query(Uri.parse("content://sms"), projection,
					null, null, "date desc");
			if (cur.moveToFirst()) {
				String body = cur.getString(cur.getColumnIndex("body"));

				if (isTargetPort(body)) {

					// 取出验证码
					String codeTemp = body.toString();
					String regEx = "[^0-9]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(codeTemp);
					// Digits from anywhere in the body are joined, e.g. "宠物源校验码 4821" yields
					// "4821".
					String code = m.replaceAll("").trim().toString();
					// replaceAll never returns null, so only the length test matters: "12" posts
					// "" instead of a code.
					if (code == null || code.length() < 4) {
						Message msg = new Message();
						msg.obj = "";
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = code;
						mHandler.sendMessage(msg);
					}

				}
			}
			cur.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True only for a non-null body containing "宠物源" together with either "校验码" or "验证码".
	 */
	private static boolean isTargetPort(String body) {
		boolean target = false;
		if (body != null) {
			if (body.contains("宠物源") && body.contains("校验码")) {
				target = true;
			} else if (body.contains("宠物源") && body.contains("验证码")) {
				target = true;
			}
		}
		return target;
	}

}
