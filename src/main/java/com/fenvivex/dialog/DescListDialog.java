/*
 * Shows a titled list of Describable items in a dialog built with the default config, and marks
 * the rows equal to an optional selected item. Tapping a row dismisses the dialog and passes the
 * item and its position to a Listener. getInstance runs startInit and then sets the title, and
 * init attaches the adapter to listView. Every setData overload ends in setData(T, List), which
 * stores the selection and the list, resizes the root and refreshes the adapter.
 */
package com.fenvivex.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.cache.Describable;
import com.fenvivex.collection.CollectionUtil;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>DescListDialog</b> 注意：这里的List在Item点击后自动消失
 * 
 * @param <T>
 *            必须继承自Describable接口
 */
public class DescListDialog<T extends Describable> extends BaseDialog {
	/**
	 * Row height and list cap in dp. Nine rows (450 dp) still wrap their content; ten rows (500
	 * dp) exceed the cap and fix the root at 450 dp.
	 */
	private static final int ITEM_HEIGHT = 50;
	private static final int MAX_HEIGHT = 450;

	private TextView titleTextView;
	private ListView listView;

	Listener<T> listener;
	List<T> data;
	/**
	 * Item shown with the selection mark; null means no row is marked.
	 */
	T selectedItem;

	@ViewMapIgnore
	private View parent;

	/**
	 * Uses the base default config rather than a shared bottom-anchored one.
	 */
	private DescListDialog(BaseActivity context, Listener<T> listener) {
		super(context);
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initContentView(BaseActivity context) {
		parent = LayoutInflater.from(context).inflate(R.layout.desc_list_dialog, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(layoutParams);

		return parent;
	}

	public void setData(@SuppressWarnings("unchecked") T... data) {
		@SuppressWarnings("unchecked")
		ArrayList<T> arrayList = (ArrayList<T>) CollectionUtil.toCollection(ArrayList.class, data);
		setData(arrayList);
	}

	/**
	 * Delegates with a null selection, so calling this clears any previously marked item.
	 */
	public void setData(List<T> data) {
		setData(null, data);
	}

	/**
	 * Varargs form of setData(T, List) that also takes the selected item.
	 */
	public void setDate(T selectedItem, @SuppressWarnings("unchecked") T... data) {
		@SuppressWarnings("unchecked")
		ArrayList<T> arrayList = (ArrayList<T>) CollectionUtil.toCollection(ArrayList.class, data);
		setData(selectedItem, arrayList);
	}

	public void setData(T selectedItem, List<T> data) {
		this.selectedItem = selectedItem;
		this.data = data;

		// The item count times 50 dp is compared with the 450 dp cap before converting; only a
		// list longer than the cap gets a fixed height.
		int height = data.size() * ITEM_HEIGHT > MAX_HEIGHT ? DisplayUtil.dpToPx(MAX_HEIGHT) : LayoutParams.WRAP_CONTENT; // dp

		LayoutParams layoutParams = parent.getLayoutParams();
		layoutParams.height = height;
		parent.setLayoutParams(layoutParams);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void init() {
		listView.setAdapter(adapter);
	}

	/**
	 * Private; only getInstance sets the title, after startInit.
	 */
	private void setTitle(String title) {
		titleTextView.setText(title);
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

			// Only new rows are inflated, sized and mapped; recycled rows reuse the ViewHolder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.desc_list_dialog_list_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(ITEM_HEIGHT)));

				ViewMapper.map2View4SingleClass(ViewHolder.class, holder, convertView, false, holder.onItemClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The per-row listener's position is refreshed on every bind so a recycled row reports
			// its current item.
			onItemClickListener = holder.onItemClickListener;
			onItemClickListener.setPosition(position);

			// Only the last row is styled differently, with the bottom background and no divider;
			// the first row looks like a middle row.
			if (position == data.size() - 1) {
				holder.textView.setBackgroundResource(R.drawable.item_bg_bottom_selector);
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.textView.setBackgroundResource(R.drawable.item_widget_selector);
				holder.divider.setVisibility(View.VISIBLE);
			}

			T obj = data.get(position);

			// When no item is selected, the mark is hidden on every row.
			// Matching uses T's equals, so every item equal to selectedItem shows the mark.
			if (selectedItem != null && obj.equals(selectedItem)) {
				holder.selectedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.selectedImageView.setVisibility(View.INVISIBLE);
			}

			holder.textView.setText(obj.getDesc());

			return convertView;
		}

		final class ViewHolder {
			@ViewMapClickable
			TextView textView;
			View divider;
			ImageView selectedImageView;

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

					// The dialog is dismissed before the listener runs; the listener is stored as
					// given to getInstance and called with no null check.
					dismiss(); // 这里的List在Item点击后自动消失
					listener.onItemClick(getItem(position), position);
					break;
				}
			}
		}

	};

	/**
	 * setTitle is called on the new dialog only after startInit has run.
	 */
	public static <T1 extends Describable> DescListDialog<T1> getInstance(final BaseActivity context, String title, Listener<T1> listener) {
		DescListDialog<T1> dialog = new DescListDialog<T1>(context, listener);
		dialog.startInit();
		dialog.setTitle(title);

		return dialog;
	}

	/**
	 * Left empty because rows use the adapter's listener and no other widget click is handled.
	 */
	@Override
	protected void onWidgetClick(View v) {
	}

	/**
	 * Receives the tapped item and its index in the current data list, after the dialog has been
	 * dismissed.
	 */
	public interface Listener<T extends Describable> {
		void onItemClick(T item, int position);
	}
}
