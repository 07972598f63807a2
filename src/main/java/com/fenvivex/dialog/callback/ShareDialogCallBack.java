/*
 * One no-argument hook for each share target, plus one for copy.
 */
package com.fenvivex.dialog.callback;

public interface ShareDialogCallBack {
	
	void weChatFriends();//微信好友
	
	void circleOfFriends();//朋友圈
	
	void sinaBlog();//新浪微博
	
	void QQZone();//QQ空间
	
	void QQ();
	
	void copy();
}
