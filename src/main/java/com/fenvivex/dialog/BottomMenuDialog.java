/*
 * Shows a bottom-anchored list of Describable items above a cancel button. Tapping a row dismisses
 * the dialog and passes the item and its position to a BottomMenuCallback. getInstance builds the
 * dialog and runs startInit, and init attaches the adapter to listView. setData then stores the
 * list, resizes the root view and refreshes the adapter. The adapter reads the shared data field
 * on every call, so the list passed to setData(List) is used as given.
 */
package com.fenvivex.dialog;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.cache.Describable;
import com.fenvivex.collection.CollectionUtil;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>BottomMenuDialog</b> 底部菜单框，靠底部弹出的菜单框。注意：这里的List在Item点击后自动消失
 * 
 * @param <T>
 *            继承自Describable接口
 */
public class BottomMenuDialog<T extends Describable> extends BaseDialog {
	/**
	 * Row height and list cap are both in dp; setData compares item count times ITEM_HEIGHT with
	 * MAX_HEIGHT before converting to pixels.
	 */
	private static final int ITEM_HEIGHT = 44;
	private static final int MAX_HEIGHT = 450;

	/**
	 * One Config is shared by every instance; the static block sets it once so the dialog sits at
	 * the bottom of the screen.
	 */
	private static final Config CONFIG = new Config();

	static {
		CONFIG.setGravity(Gravity.BOTTOM);
	}

	private ListView listView;
	private Button cancelButton;

	BottomMenuCallback<T> callback;
	List<T> data;

	/**
	 * Root view inflated in initContentView; setData later rewrites its height.
	 */
	@ViewMapIgnore
	private View parent;

	private BottomMenuDialog(BaseActivity context, BottomMenuCallback<T> callback) {
		super(context, CONFIG);
		this.callback = callback;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initContentView(BaseActivity context) {
		parent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_menu_dialog, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(layoutParams);

		return parent;
	}

	/**
	 * Converts the varargs into an ArrayList and delegates to setData(List).
	 */
	public void setData(@SuppressWarnings("unchecked") T... data) {
		@SuppressWarnings("unchecked")
		ArrayList<T> arrayList = (ArrayList<T>) CollectionUtil.toCollection(ArrayList.class, data);
		setData(arrayList);
	}

	public void setData(List<T> data) {
		this.data = data;

		// Example: 10 items give 440 dp, which is under the cap, so the root wraps its content; 11
		// items give 484 dp, so the root is fixed at 450 dp.
		int height = data.size() * ITEM_HEIGHT > MAX_HEIGHT ? DisplayUtil.dpToPx(MAX_HEIGHT) : LayoutParams.WRAP_CONTENT; // dp
		LayoutParams layoutParams = parent.getLayoutParams();
		layoutParams.height = height;
		parent.setLayoutParams(layoutParams);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the callback; the row click handler calls it without a null check.
	 */
	public void setCallbck(BottomMenuCallback<T> callback) {
		this.callback = callback;
	}

	@Override
	protected void init() {
		listView.setAdapter(adapter);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		public T getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			OnItemClickListener onItemClickListener;

			// A recycled row already carries its ViewHolder in its tag. Only new rows are
			// inflated, sized to ITEM_HEIGHT and mapped, with the holder's own listener wired as
			// the text view's click handler.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.bottom_menu_dialog_list_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(ITEM_HEIGHT)));

				ViewMapper.map2View4SingleClass(ViewHolder.class, holder, convertView, false, holder.onItemClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener belongs to the row view, not the item, so its position must be
			// refreshed on every bind or a recycled row would report the item it showed before.
			onItemClickListener = holder.onItemClickListener;
			onItemClickListener.setPosition(position);

			// The first row gets the top background and keeps its divider unless it is the only
			// row. The last row gets the bottom background and no divider, and middle rows get the
			// plain background with a divider. With one item only the first branch runs.
			if (position == 0) {
				holder.textView.setBackgroundResource(R.drawable.item_bg_top_selector);

				if (getCount() != 1) {
					holder.divider.setVisibility(View.VISIBLE);
				} else {
					holder.divider.setVisibility(View.GONE);
				}
			} else if (position == data.size() - 1) {
				holder.textView.setBackgroundResource(R.drawable.item_bg_bottom_selector);
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.textView.setBackgroundResource(R.drawable.item_widget_selector);
				holder.divider.setVisibility(View.VISIBLE);
			}

			Describable obj = data.get(position);
			holder.textView.setText(obj.getDesc());

			return convertView;
		}

		final class ViewHolder {
			@ViewMapClickable
			TextView textView;
			View divider;

			OnItemClickListener onItemClickListener = new OnItemClickListener();
		}

		class OnItemClickListener implements View.OnClickListener {
			int position;

			void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textView:

					// The dialog is dismissed before the callback runs, so the callback sees it
					// already closed.
					dismiss(); // 这里的List在Item点击后自动消失

					callback.onItemClick(getItem(position), position);
					break;
				}
			}
		}

	};

	public static <T1 extends Describable> BottomMenuDialog<T1> getInstance(final BaseActivity context, BottomMenuCallback<T1> callback) {
		BottomMenuDialog<T1> dialog = new BottomMenuDialog<T1>(context, callback);
		dialog.startInit();

		return dialog;
	}

	/**
	 * Leaves callback null; setCallbck must supply one before any row is tapped.
	 */
	public static <T1 extends Describable> BottomMenuDialog<T1> getInstance(final BaseActivity context) {
		BottomMenuDialog<T1> dialog = new BottomMenuDialog<T1>(context, null);
		dialog.startInit();

		return dialog;
	}

	/**
	 * Only the cancel button is handled here; row taps go through the adapter's listener.
	 */
	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			this.dismiss();
			break;
		}
	}
}
