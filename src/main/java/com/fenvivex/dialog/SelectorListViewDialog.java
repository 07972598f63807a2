/*
 * Single-choice list dialog that shows dataList in a ListView with a check icon per row and
 * reports taps, cancel and confirm to a ListViewDialogCallBack. getInstance stores the callback
 * and the list before startInit(), because init() builds the adapter from dataList. A tap records
 * selectedPosition on the adapter, which getView uses to draw the checked icon on exactly that
 * row.
 */
package com.fenvivex.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ListViewDialogCallBack;

import java.util.ArrayList;

public class SelectorListViewDialog extends BaseDialog {

	private Button leftButton;
	private Button rightButton;
	ListView listView;
	private listAdapter adpter;
	private ArrayList<String> dataList;

	ListViewDialogCallBack callback;

	protected SelectorListViewDialog(BaseActivity activity) {
		super(activity, R.layout.selector_list_view_dialog);
	}

	@Override
	protected void init() {
		adpter = new listAdapter(dataList);
		listView.setAdapter(adpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refresh re-binds rows through getView, while the direct image update marks
				// the tapped row at once. Position minus the first visible position gives the
				// child index; for example, adapter row 7 with row 5 at the top is child 2.
				adpter.selectedPosition = position;
				adpter.notifyDataSetChanged();
				((ImageView)listView.getChildAt(position-listView.getFirstVisiblePosition()).findViewById(R.id.checkImage)).setImageResource(R.drawable.icon_check_box_selected);
				callback.itemClick(position);
			}
		});

	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			dismiss();
			// Dismisses first, then notifies; the null check lets the dialog close even with no
			// callback set.
			if (callback != null)
				callback.cancel();
			break;
		case R.id.rightButton:
			dismiss();
			if (callback != null)
				callback.commit();
			break;
		default:
			break;
		}
	}

	public void setCallback(ListViewDialogCallBack callback) {
		this.callback = callback;
	}

	public static SelectorListViewDialog getInstance(BaseActivity activity,
			ListViewDialogCallBack callback, ArrayList<String> dataList) {
		SelectorListViewDialog dialog = new SelectorListViewDialog(activity);
		dialog.callback = callback;
		dialog.dataList = dataList;
		dialog.startInit();
		return dialog;
	}

	class listAdapter extends BaseAdapter {
		private ArrayList<String> list;
		/**
		 * -1 means no row is checked, so every row shows the normal icon.
		 */
		int selectedPosition = -1;

		public listAdapter(ArrayList<String> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their previous icon, so both branches below set it
			// explicitly.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseActivity()).inflate(
						R.layout.selector_list_view_dialog_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.provinceTextView);
			textView.setText(list.get(position));
			ImageView checkImage = (ImageView) convertView.findViewById(R.id.checkImage);
			if (position == selectedPosition) {
				checkImage.setImageResource(R.drawable.icon_check_box_selected);
			} else {
				checkImage.setImageResource(R.drawable.icon_check_box_normal);
			}
			return convertView;
		}

	}
}
