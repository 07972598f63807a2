package com.fenvivex.dialog;

import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ForceTipsCallback;

/**
 * 无法取消的提示对话框
 * 
 */
public class ForceTipsDialog extends TipsDialog {

	/**
	 * One shared config for every instance: touching outside never closes the dialog.
	 */
	private static final Config CONFIG;
	
	static {
		CONFIG = new Config();
		CONFIG.setCanceledOnTouchOutSide(false);
	}

	private ForceTipsDialog(BaseActivity context, ForceTipsCallback callback) {
		super(context, CONFIG, callback);
		// With this and the empty onBackPressed, neither the back key nor an outside touch can
		// close the dialog.
		super.setCancelable(false);
	}

	@Override
	public void onBackPressed() {}
	
	/**
	 * 获取一个统一显示提示框的对话框
	 * @param context 当前显示的Activity
	 * @param callback 点击确定的回调函数接口
	 * @return ForceTipsDialog实例
	 * */
	public static ForceTipsDialog getInstance(BaseActivity context, ForceTipsCallback callback) {
		ForceTipsDialog instance = new ForceTipsDialog(context, callback);
		instance.startInit();
		return instance;
	}
	
	/**
	 * 获取一个统一显示提示框的对话框
	 * @param context 当前显示的Activity
	 * @param tips 提示内容
	 * @param confirmDesc 确定按钮显示的文字
	 * @param callback 点击确定的回调函数接口
	 * @return ForceTipsDialog实例
	 * */
	public static ForceTipsDialog getInstance(BaseActivity context, CharSequence tips, CharSequence confirmDesc, ForceTipsCallback callback) {
		ForceTipsDialog instance = new ForceTipsDialog(context, callback);
		// Tips and button text are applied after startInit, so they are set on an initialised
		// dialog.
		instance.startInit();
		instance.setTips(tips);
		instance.setConfirmDesc(confirmDesc);
		return instance;
	}

}
