/*
 * Shows a list of strings as rows of the fans_list_item layout, each string in a nickname
 * TextView. Rows are recycled through a ViewHolder stored in the view's tag. ViewMapper binds the
 * holder's annotated field to the row and gives it a PositionClickListener. That listener's
 * position is rewritten on every getView, so a click on a reused row toasts the item the row shows
 * now.
 */
package com.fenvivex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivex.R;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapId;

import java.util.ArrayList;

public class IndexListViewAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<String> urls;
	
	class ViewHolder{
		@ViewMapId(id = R.id.userNickNameTextView)
		@ViewMapClickable
		TextView nickNameView;
		PositionClickListener listener;
	}

	public IndexListViewAdapter(ArrayList<String> urls,Context mcontext) {
		this.mcontext = mcontext;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			// Inflated with no parent, so the row's layout params come from the ListView rather
			// than the layout's root.
			view = LayoutInflater.from(mcontext).inflate(R.layout.fans_list_item,
					null);
			holder = new ViewHolder();
			holder.listener = new PositionClickListener(position);
			ViewMapper.map2View4SingleClass(ViewHolder.class, holder, view, true, holder.listener);
			view.setTag(holder);
		} else {
            holder = (ViewHolder) view.getTag();
		}
		// Needed on both branches: a recycled row's listener still holds the position it was
		// created for, so without this the toast would name an item from earlier.
		holder.listener.position = position;
		// The + "" makes a null entry show as the text "null" instead of failing.
		holder.nickNameView
		.setText(urls.get(position) + "");
	
		return view;
	}
	class PositionClickListener implements View.OnClickListener{
		int position;
		PositionClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.userNickNameTextView:
				// The toast shows the item followed by its index, e.g. "abc" at position 3 shows
				// "abc3".
				Toast.makeText(mcontext, urls.get(position) + position, Toast.LENGTH_SHORT).show();
				break;
		}
		}
		
	}

}
