/*
 * A generic list adapter that inflates one layout per row, creates a view holder by reflection and
 * has ViewMapper bind it to the inflated view along with both click listeners. A recycled row
 * carries its holder and listeners in its tag. Each getView call points those listeners at the
 * current position, so clicks reach onItemWidgetClick or onItemWidgetLongClick with the right
 * item. Subclasses fill in row content in setupConvertView.
 */
package com.fenvivex.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvivex.reflect.ReflectUtils;
import com.fenvivex.view.mapper.ViewMapper;

import java.util.List;

public abstract class AbstractAdapter<DataType, ViewHolderType> extends
		BaseAdapter {

	protected Activity context;
	protected int layoutId;
	protected List<DataType> datas;
	protected Class<ViewHolderType> viewHolderClass;
	
	/**
	 * Stored as the row view's tag so a recycled view gets back its holder and listeners without
	 * reflection or mapping again.
	 */
	class ViewAndListenerHolder {

		ViewHolderType viewHolder;

		OnItemLongClickListener onItemLongClickListener;

		OnItemClickListener onItemClickListener;

		public ViewAndListenerHolder(ViewHolderType viewHolder,
				OnItemClickListener onItemClickListener,
				OnItemLongClickListener onItemLongClickListener) {
			super();
			this.viewHolder = viewHolder;
			this.onItemClickListener = onItemClickListener;
			this.onItemLongClickListener = onItemLongClickListener;
		}

	}
	
	public AbstractAdapter(Activity context, int layoutId,
			List<DataType> datas, Class<ViewHolderType> viewHolderClass) {
		super();
		this.context = context;
		this.layoutId = layoutId;
		this.datas = datas;
		this.viewHolderClass = viewHolderClass;
	}

	/**
	 * Unlike setDatas, this refreshes the list view at once.
	 */
	public void updateDatas(List<DataType> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		if (datas == null) {
			return 0;
		}
		return datas.size();
	}

	@Override
	public DataType getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderType viewHolderType = null;
		OnItemClickListener onItemClickListener = null;
		OnItemLongClickListener onItemLongClickListener = null;
		if (convertView == null) {
			viewHolderType = (ViewHolderType) ReflectUtils
					.newInstanceForOuter(viewHolderClass, context);
			onItemClickListener = new OnItemClickListener(viewHolderType,
					position);
			onItemLongClickListener = new OnItemLongClickListener(
					viewHolderType, position);

			view = context.getLayoutInflater().inflate(layoutId, null);
			ViewMapper.map2View4SingleClass(viewHolderClass, viewHolderType,
					view, true, onItemClickListener, onItemLongClickListener);
			view.setTag(new ViewAndListenerHolder(viewHolderType,
					onItemClickListener, onItemLongClickListener));
			view.setOnClickListener(onItemClickListener);
			view.setOnLongClickListener(onItemLongClickListener);
		} else {
			view = convertView;
			// The cast assumes convertView came from this adapter; a view whose tag is of another
			// type throws ClassCastException.
			ViewAndListenerHolder viewAndListenerHolder = (ViewAndListenerHolder) view
					.getTag();
			viewHolderType = viewAndListenerHolder.viewHolder;
			onItemClickListener = viewAndListenerHolder.onItemClickListener;
			onItemLongClickListener = viewAndListenerHolder.onItemLongClickListener;
		}
		// Reused listeners still hold the row they were built for. For example, a view built for
		// position 0 and recycled for position 12 must report 12, or clicks would hit the wrong
		// item.
		onItemClickListener.position = position;
		onItemClickListener.viewHolder = viewHolderType;
		onItemLongClickListener.position = position;
		onItemLongClickListener.viewHolder = viewHolderType;
		setupConvertView(view, viewHolderType, position, datas.get(position));
		return view;
	}

	protected abstract void setupConvertView(View view,
			ViewHolderType viewHolder, int position, DataType item);

	protected abstract void onItemWidgetClick(ViewHolderType viewHolder,
			View view, int position, DataType item);

	protected boolean onItemWidgetLongClick(ViewHolderType viewHolder,
			View view, int position, DataType item) {
		// The default returns false, so the long press is reported as not consumed.
		return false;
	}

	public class OnItemClickListener implements View.OnClickListener {

		ViewHolderType viewHolder;

		int position;

		OnItemClickListener(ViewHolderType viewHolder, int position) {
			super();
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The item is looked up when the click happens, so the click reflects the list as it
			// is at that moment.
			onItemWidgetClick(viewHolder, v, position, getItem(position));
		}

	}

	public class OnItemLongClickListener implements View.OnLongClickListener {

		ViewHolderType viewHolder;

		int position;

		OnItemLongClickListener(ViewHolderType viewHolder, int position) {
			super();
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			return onItemWidgetLongClick(viewHolder, v, position,
					getItem(position));
		}
	}

	/**
	 * This does not call notifyDataSetChanged; the caller must do it, or use updateDatas.
	 */
	public void setDatas(List<DataType> datas) {
		this.datas = datas;
	}

	public List<DataType> getDatas() {
		return datas;
	}

}
