/*
 * Shows a titled screen listing thirteen placeholder rows, the strings "0" to "12", each drawn
 * with the same item layout. The adapter only reuses or inflates a row and attaches an empty click
 * listener to its itemWidget, so what a row shows does not depend on its string.
 */
package com.fenvivex.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;

import java.util.ArrayList;

public class HealthyPetsFilesList extends BaseActivity {
	private ListView listView;

	@Override
	protected void init() {
		ArrayList<String> list = new ArrayList<String>();
		// The strings only set the row count; getView never reads them.
		for(int i = 0; i < 13; i++){
			list.add(i+"");
		}
		LettersListAdapter adapter = new LettersListAdapter(list);
		listView.setAdapter(adapter);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.station_letter_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
	}
	
	class LettersListAdapter extends BaseAdapter {
		private ArrayList<String> list;

		public LettersListAdapter(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the ListView supplies no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(HealthyPetsFilesList.this).inflate(R.layout.pet_file_detail_petbo_list_item, null);
			}
			
			View itemWidget = convertView.findViewById(R.id.itemWidget);
			// A new listener is set on every bind, replacing the one left from the row's earlier
			// use.
			itemWidget.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	@Override
	protected String getTitleText() {
		return "健康宠物档案";
	}
}
