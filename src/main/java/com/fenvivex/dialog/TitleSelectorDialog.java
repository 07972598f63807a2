/*
 * Builds a two-button selector with a title and tips text; AbstractSelectorDialog receives the
 * callback, the title_selector_dialog layout and the left and right labels. The constructor stores
 * the title in a field and init writes it to the view, so a title passed to a factory appears once
 * startInit runs. setTitle updates both the field and the view. The shorter factories use the
 * labels "取消" and "确认".
 */
package com.fenvivex.dialog;

import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.SelectorCallback;

/**
 *
 * 标题selector对话框
 */
public class TitleSelectorDialog extends AbstractSelectorDialog {
	
	TextView titleTextView;
	
	TextView tipsTextView;
	
    /**
     * Defaults to empty, but the one-argument factory passes null, which init then sets as the
     * title text.
     */
    CharSequence title = "";
	
	protected TitleSelectorDialog(BaseActivity activity, SelectorCallback callback, CharSequence title, CharSequence leftText, CharSequence rightText) {
		super(activity, callback, R.layout.title_selector_dialog, leftText, rightText);
		this.title = title;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// The field is kept in step with the view, so init and setTitle always show the same
		// value.
		this.title = title;
		titleTextView.setText(title);
	}
	
	public void setTips(CharSequence tips) {
		this.tipsTextView.setText(tips);
	}
	
	@Override
	protected void init() {
        titleTextView.setText(this.title);
	}
	
	public static TitleSelectorDialog getInstance(BaseActivity activity, SelectorCallback callback, CharSequence title, CharSequence leftText, CharSequence rightText) {
		TitleSelectorDialog dialog = new TitleSelectorDialog(activity, callback, title, leftText, rightText);
		dialog.startInit();
		return dialog;
	}
	
	public static TitleSelectorDialog getInstance(BaseActivity activity, SelectorCallback callback, CharSequence title) {
		TitleSelectorDialog dialog = new TitleSelectorDialog(activity, callback, title, "取消", "确认");
		dialog.startInit();
		return dialog;
	}
	
	public static TitleSelectorDialog getInstance(BaseActivity activity, SelectorCallback callback) {
		// No title is given, so init puts null into the title view.
		TitleSelectorDialog dialog = new TitleSelectorDialog(activity, callback, null, "取消", "确认");
		dialog.startInit();
		return dialog;
	}

}
