/*
 * Bottom-aligned share sheet. Each tappable view shares the stored title, text, image URL and web
 * URL through ShareSDK, opens a preview screen, copies the link, or just closes. For the four
 * direct ShareSDK targets, the dialog registers itself as the PlatformActionListener, and its
 * cancel and error callbacks post messages to a Handler that shows a toast. getInstance sets the
 * content fields, which onWidgetClick reads only at tap time.
 */
package com.fenvivex.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ShareDialogCallBack;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.HashMap;

public class ShareDialog extends BaseDialog implements PlatformActionListener {

	/**
	 * One Config shared by every instance; the static block sets bottom gravity once, when the
	 * class loads.
	 */
	private static final Config CONFIG = new Config();
	static {
		CONFIG.setGravity(Gravity.BOTTOM);
	}

	@ViewMapClickable
	View circleOfFriendsView;
	@ViewMapClickable
	View weChatFriendsView;
	@ViewMapClickable
	View QQView;
	@ViewMapClickable
	View QQZoneView;
	@ViewMapClickable
	View sinaBlogView;
	@ViewMapClickable
	View renrenView;
	@ViewMapClickable
	View copyView;
	@ViewMapClickable
	TextView canselTextView;

	ShareDialogCallBack callback;

	private String webUrl;
	private String title;
	private String contentText;
	private String imageUrl;

	protected ShareDialog(BaseActivity activity, Config config, View tagetView) {
		super(activity, CONFIG, R.layout.share_dialog);
	}

	private ClipboardManager myClipboard;
	private ClipData myClip;
	/**
	 * Created with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that builds the dialog. what 1 shows a cancel toast, what 2 shows a failure toast with the
	 * error text from obj, and any other code falls to default.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "分享失败" + msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}

	};

	public ShareDialog(BaseActivity activity) {
		super(activity, CONFIG, R.layout.share_dialog);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onWidgetClick(View v) {
		// A fresh ShareParams is used per tap, and initSDK runs before any getPlatform lookup.
		Platform.ShareParams sp = new Platform.ShareParams();
		ShareSDK.initSDK(context);
		switch (v.getId()) {
		// WeChat friends gets a webpage share with image, title, text and URL. The callback is
		// called right after share() returns, independent of onComplete.
		case R.id.weChatFriendsView:
			Platform weChatFriends = ShareSDK.getPlatform(Wechat.NAME);
			weChatFriends.setPlatformActionListener(this); // 设置分享事件回调
			// 执行图文分享
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setImageUrl(imageUrl);
			sp.setTitle(title);
			sp.setText(contentText);
			sp.setUrl(webUrl);
			weChatFriends.share(sp);
			callback.weChatFriends();
			dismiss();
			break;
		// Same as the friends case, but no text is set.
		case R.id.circleOfFriendsView:
			Platform circleOfFriends = ShareSDK
					.getPlatform(WechatMoments.NAME);
			circleOfFriends.setPlatformActionListener(this); // 设置分享事件回调
			// 执行图文分享
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setImageUrl(imageUrl);
			sp.setTitle(title);
			sp.setUrl(webUrl);
			circleOfFriends.share(sp);
			callback.circleOfFriends();
			dismiss();
			break;
		// QQ and QZone link the title with setTitleUrl rather than setUrl, and no share type is
		// set.
		case R.id.QQView:
			sp.setTitle(title);
			sp.setTitleUrl(webUrl); // 标题的超链接
			sp.setText(contentText);
			sp.setImageUrl(imageUrl);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(this);
			qq.share(sp);
			callback.QQ();
			dismiss();
			break;
		case R.id.QQZoneView:
			sp.setTitle(title);
			sp.setTitleUrl(webUrl); // 标题的超链接
			sp.setText(contentText);
			sp.setImageUrl(imageUrl);
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(this); // 设置分享事件回调
			qzone.share(sp);
			callback.QQZone();
			dismiss();
			break;
		// Sina Weibo and Renren open a preview screen through AppHelper, passing 1 or 2
		// respectively, instead of sharing directly.
		case R.id.sinaBlogView:
			AppHelper.showSharePreviewActivity(getBaseActivity(),
					1, contentText, imageUrl, webUrl,
					title);
			dismiss();
			break;
		case R.id.renrenView:
			AppHelper.showSharePreviewActivity(getBaseActivity(),
					2, contentText, imageUrl, webUrl,
					title);
			dismiss();
			break;
		// Only webUrl is copied, as plain text labelled "text".
		case R.id.copyView:
			String url = webUrl;
			myClipboard = (ClipboardManager) context
					.getSystemService(context.CLIPBOARD_SERVICE);
			myClip = ClipData.newPlainText("text", url);
			myClipboard.setPrimaryClip(myClip);
			Toast.makeText(context, "已复制链接到粘贴板", Toast.LENGTH_SHORT).show();
			dismiss();
			break;
		case R.id.canselTextView:
			dismiss();
			break;
		default:
			break;
		}
	}

	public static ShareDialog getInstance(BaseActivity activity,
			ShareDialogCallBack callback, String title, String webUrl,
			String text, String imgUrl) {
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.callback = callback;
		shareDialog.startInit();
		shareDialog.title = title;
		shareDialog.webUrl = webUrl;
		shareDialog.contentText = text;
		shareDialog.imageUrl = imgUrl;
		return shareDialog;
	}

	/**
	 * Listener callbacks hand off to the handler, which shows the toast on its own thread.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(1);

	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> result) {
		// Sends a per-platform code from 3 to 8, for example 3 for QQ and 5 for WeChat; the
		// handler's switch sends these to its default branch.
		if (plat.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (plat.getName().equals(QZone.NAME)) {
			handler.sendEmptyMessage(4);
		} else if (plat.getName().equals(Wechat.NAME)) {
			handler.sendEmptyMessage(5);
		} else if (plat.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(6);
		} else if (plat.getName().equals(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(7);
		} else if (plat.getName().equals(Renren.NAME)) {
			handler.sendEmptyMessage(8);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The throwable's message travels in msg.obj and is appended to the failure toast.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.obj = t.getMessage();
		handler.sendMessage(msg);
	}
}
