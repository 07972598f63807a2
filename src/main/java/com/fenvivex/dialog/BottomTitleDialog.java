/*
 * Base for bottom-anchored dialogs with a title and a back arrow; each subclass supplies its own
 * content layout through getContentLayout. startInit maps this class's views, inflates the
 * subclass layout into dialogContent, sets the title, maps the views again and then calls init.
 * The back arrow dismisses the dialog and calls onClose.
 */
package com.fenvivex.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

/**
 * 
 * <b>BottomTitleDialog</b> <br>
 * 带标题和返回按钮的底部弹出框
 */
public abstract class BottomTitleDialog extends BaseDialog {

	private static final Config CONFIG = new Config();

	static {
		CONFIG.setGravity(Gravity.BOTTOM);
	}

	@ViewMapClickable
	ImageView backImageView;

	@ViewMapIgnore
	protected View contentView;

	FrameLayout dialogContent;
	TextView titleTextView;

	String title;

	/**
	 * The back arrow dismisses and then calls onClose; every other mapped click goes to
	 * onWidgetClick.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImageView:
				dismiss();
				onClose();
				break;
			default:
				onWidgetClick(v);
				break;
			}
		}
	};

	protected BottomTitleDialog(BaseActivity context, String title) {
		super(context, CONFIG, R.layout.bottom_title_dialog);
		this.title = title;
	}

	protected void onClose() {

	}

	protected abstract int getContentLayout();

	@Override
	protected void startInit() {
		// The first mapping pass covers only this class's fields, which initBase needs; the second
		// runs after the content layout is attached.
		ViewMapper.map2View4SingleClass(BottomTitleDialog.class, this, this, true, onClickListener);
		initBase();
		ViewMapper.map2View(BottomTitleDialog.class, this, this, true, onClickListener);

		init();
	}

	private final void initBase() {
		contentView = context.getLayoutInflater().inflate(getContentLayout(), null);
		dialogContent.addView(contentView);

		titleTextView.setText(title);
	}

	/**
	 * Skips the base back handling, so the dialog closes here only if onClose dismisses it.
	 */
	@Override
	public void onBackPressed() {
		onClose();
	}
}
