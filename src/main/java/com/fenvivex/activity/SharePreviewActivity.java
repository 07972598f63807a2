/*
 * Shows an editable preview of text to share to Sina Weibo or Renren, chosen by the intent's
 * shareType, with a running length counter, and posts it through ShareSDK when the commit button
 * is tapped. The activity acts as the platform's action listener. Its cancel, complete and error
 * callbacks only post message codes to a handler, which shows a toast and, on success, closes the
 * screen.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;

import java.util.HashMap;

public class SharePreviewActivity extends BaseActivity implements PlatformActionListener{

	/**
	 * Created with the activity on the main thread, so platform callbacks post codes here and the
	 * toasts and finish run on that thread: 1 cancelled, 2 failed with the error text in obj, 3
	 * and 4 shared to Weibo or Renren. Only success finishes the screen; on cancel or failure the
	 * user can edit and retry.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1 :
				showToast("取消分享");
				break;
		    case 2 :
		    	showToast("分享失败" + msg.obj);
	    	    break;
		     case 3 :
			    showToast("成功分享到新浪微博");
			    finish();
			    break;
		     case 4 :// 人人网
				    showToast("成功分享到人人网");
				    finish();
				    break;
			}
		}
	};
	
	/**
	 * Read from the intent with -1 as default; only SINA_WEIBO or RENREN lead to a share, and any
	 * other value gives an empty title and a commit tap that does nothing.
	 */
	private int shareType; 
	private String shareContent;
	private String imageUrl;
	private String webUrl;
	private String title;
	EditText descEditText;
	TextView numberCountTextView;
	private Button commitButton;
	
	public static final int SINA_WEIBO = 1;
	public static final int RENREN = 2;
	
	/**
	 * Length shown against 140: the text length plus 6, recomputed after every edit.
	 */
	int currentNum;

	@Override
	protected void init() {
		Intent intent = getIntent();
		shareType = intent.getIntExtra("shareType", -1);
		shareContent = intent.getStringExtra("shareContent");
		imageUrl = intent.getStringExtra("imageUrl");
		webUrl = intent.getStringExtra("webUrl");
		title = intent.getStringExtra("title");
		// The preset text joins title and content with a colon, so the count adds 1 for it. For
		// example, title "abc" and content "de" give 3 + 1 + 2 + 6 = 12, shown as "12/140".
		if(shareContent != null){
			currentNum = title.length() + 1 +shareContent.length() + 6;
			descEditText.setText(title + ":" +shareContent);
		}else{
			currentNum = title.length() + 6;
			descEditText.setText(title);
		}
		numberCountTextView.setText(currentNum + "/140");
		
		descEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				currentNum = descEditText.getText().length() + 6;
				numberCountTextView.setText(currentNum + "/140");
			}
		});
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.share_preview_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		// The parameters are built and the SDK initialised on every widget click, before the id is
		// checked.
		Platform.ShareParams sp = new Platform.ShareParams();
		ShareSDK.initSDK(this);//使用SDK之前，需要调用此初始化
		switch (view.getId()) {
		case R.id.commitButton:
			if(shareType == SINA_WEIBO){
				// The Weibo post is the edited text with the web link appended after it.
				sp.setText(descEditText.getText() + "；更多详情：" + webUrl);
				Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
				plat.setPlatformActionListener(this);
				// 已授权时先清除授权数据，再重新授权
				if(plat.isValid()){
					plat.removeAccount();
				}
				plat.authorize();
				plat.share(sp);
			} else if(shareType == RENREN){
				// Renren gets the image, the link and the edited text as its comment; no account
				// is reset on this path.
				sp.setImageUrl(imageUrl);
				sp.setUrl(webUrl);
				sp.setImagePath(imageUrl);
				sp.setComment(descEditText.getText().toString() + "");
				Platform plat = ShareSDK.getPlatform(Renren.NAME);
				plat.setPlatformActionListener(this);
				plat.share(sp);
			}
			break;
		}
	}
	
	
	
	@Override
	protected String getTitleText() {
		return shareType == SINA_WEIBO ? "分享到新浪微博" : shareType == RENREN ? "分享到人人网" : "";
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Results are told apart by platform name; a completion from any other platform posts
		// nothing.
		if(platform.getName().equals(SinaWeibo.NAME)){
			handler.sendEmptyMessage(3);
		} else if(platform.getName().equals(Renren.NAME)){
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The throwable's message travels in the message object so the toast can show why sharing
		// failed.
		throwable.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.obj = throwable.getMessage();
		handler.sendMessage(msg);
	}

}
