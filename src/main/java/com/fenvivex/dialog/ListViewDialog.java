/*
 * Shows a list of strings and reports which row was tapped. getInstance stores the callback and
 * the list before startInit, because init builds the adapter over that list and installs the
 * item-click listener. The adapter keeps a reference to the same ArrayList and renders each row
 * from a shared item layout.
 */
package com.fenvivex.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ListViewDialogCallBack;

import java.util.ArrayList;

public class ListViewDialog extends BaseDialog {

	private listAdapter adpter;
	ListViewDialogCallBack callback;
	private ListView listView;
	private ArrayList<String> dataList;

	protected ListViewDialog(BaseActivity context) {
		super(context, R.layout.list_view_dialog);
	}

	@Override
	protected void init() {
		adpter = new listAdapter(dataList);
		listView.setAdapter(adpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback field is read at click time, so calling setCallback after creation
				// redirects later taps.
				callback.itemClick(position);
			}
		});
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	public void setCallback(ListViewDialogCallBack callback) {
		this.callback = callback;
	}

	public static ListViewDialog getInstance(final BaseActivity context, ListViewDialogCallBack callback, ArrayList<String> dataList) {
		ListViewDialog instance = new ListViewDialog(context);
		instance.callback = callback;
		instance.dataList = dataList;
		instance.startInit();
		return instance;
	}

	class listAdapter extends BaseAdapter {
		private ArrayList<String> list;

		public listAdapter(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// dataList must be non-null before init, since the row count comes from its size.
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
			// Reuses a recycled row when one is given; otherwise inflates the item layout without
			// a parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.selector_list_view_dialog_item, null);
			}
			TextView provinceTextView = (TextView) convertView.findViewById(R.id.provinceTextView);
			provinceTextView.setText(list.get(position));
			View checkImage = convertView.findViewById(R.id.checkImage);
			// The item layout carries a check mark, which this plain list hides on every row.
			checkImage.setVisibility(View.GONE);
			return convertView;
		}

	}
}
