/*
 * Single-wheel picker that shows descs on one wheel with optional title and unit labels. On
 * confirm, it passes the chosen index and label to onSelectItem, which by default forwards them to
 * the SingleWheelCallback. getSingleWheelDialog fills every field before startInit(), because
 * init() reads title, units and descs.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.SingleWheelCallback;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.wheelview.ArrayWheelAdapter;
import com.fenvivex.view.wheelview.OnWheelChangedListener;
import com.fenvivex.view.wheelview.WheelView;

/**
 * 单一滚轮Dialog 调用 SingleWheelDialog.getSingleWheelDialog(...);
 */
public class SingleWheelDialog extends BaseDialog implements
		OnWheelChangedListener {

	private Button leftButton;
	private Button rightButton;
	private WheelView wheelView;
	protected String[] descs;

	private TextView titleTextView;
	private TextView unitTextView;
	protected String units;
	protected String title;
	private SingleWheelCallback callback;

	protected SingleWheelDialog(BaseActivity activity) {
		super(activity, R.layout.single_wheel_view_dialog);
	}

	@Override
	protected void init() {
		// Title and units are applied only when TextUtils2.isBlank says they are not blank;
		// otherwise the layout's own text stays.
		if (!TextUtils2.isBlank(title)) {
			titleTextView.setText(title);
		}
		if (!TextUtils2.isBlank(units)) {
			unitTextView.setText(units);
		}

		wheelView.setVisibleItems(3);
		wheelView
				.setViewAdapter(new ArrayWheelAdapter<String>(context, descs));
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			dismiss();
			break;
		case R.id.rightButton:
			// Index and text come from the same current position; for example, index 2 of
			// {"a","b","c"} yields (2, "c").
			dismiss();
			onSelectItem(wheelView.getCurrentItem(),
					descs[wheelView.getCurrentItem()]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	/**
	 * 用户点击的item
	 * 
	 * @param index
	 * @param item
	 */
	protected void onSelectItem(int index, String item) {
		// Protected so that subclasses can change what a confirm does; the private callback is
		// assigned only in getSingleWheelDialog.
		callback.onSelectItem(index, item);
	}

	/**
	 * 初始化默认选择
	 * 
	 * @param index
	 */
	public void setCurrentIndex(int index) {
		// The index counts into descs, so 0 selects the first option.
		wheelView.setCurrentItem(index);
	}

	/**
	 * 获取单滚轮选择Dialog
	 * 
	 * @param activity
	 * @param title
	 * @param descs
	 *            滚轮选项
	 * @param units
	 * @param callback
	 * @return
	 */
	public static SingleWheelDialog getSingleWheelDialog(BaseActivity activity,
			final String title, final String[] descs, final String units,
			final SingleWheelCallback callback) {
		SingleWheelDialog dialog = new SingleWheelDialog(activity);
		dialog.callback = callback;
		dialog.title = title;
		dialog.units = units;
		dialog.descs = descs;
		dialog.startInit();
		return dialog;
	}

}
