/*
 * Shows a horizontally scrolling advertisement gallery with a row of radio-button dots beneath it,
 * and advances the gallery automatically. initView sizes the gallery and requests the
 * advertisement list. Both the cached and the server callback call consummateAdvertisementView,
 * which rebuilds the dots from rows and then either creates the adapter and its listeners or
 * refreshes the existing adapter. Auto-advance is a self-rescheduling Handler message. It starts
 * after the first build, on resume and on touch release, and stops on touch down and on pause.
 * rows is shared state read by the adapter, the click listener and the auto-switch guards.
 */
package com.fenvivex.segment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.datamodel.Advertisement;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.TaskCallback;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.SlowGallery;
import com.fenvivex.view.mapper.ViewMapper;

import java.util.ArrayList;

/**
 * 名称：MainHomeAdvertisementSegment.java <br>
 * 描述：广告栏<br>
 */
public class MainHomeAdvertisementSegment extends BaseSegment {

	/**
	 * Message code for each auto-advance tick; startAutoSwitch removes any pending message with
	 * this code before posting a new one.
	 */
	private static final int MSG_GALLERY_AUTO_SWITCH = 2000;
	
	/**
	 * Delay in milliseconds between auto-advance ticks.
	 */
	private static final int AUTO_SWITCH_INTERVAL = 2500;
	
	RadioGroup galleryRaidoGroup;
	
	/**
	 * One dot per advertisement, rebuilt on each data load; each button's id equals its index.
	 */
	private RadioButton[] galleryPointButtons;
	
	SlowGallery slowGallery;
	
	/**
	 * Advertisement list read by consummateAdvertisementView, the adapter and the click listener;
	 * while it is null, startAutoSwitch and stopAutoSwitch do nothing.
	 */
	@Named(name = "")
	@FieldFlag
	ArrayList<Advertisement> rows;

	/**
	 * Gallery height as a fraction of screen width: a 1080 px wide screen gives a 324 px tall
	 * gallery.
	 */
	private static final float ADVERTISEMENT_HEIGHT_WIDTH_RATIO = 0.3f;

	/**
	 * Created once, on the first non-empty data load; later loads only call notifyDataSetChanged
	 * on it.
	 */
	Adapter adapter;

	public MainHomeAdvertisementSegment() {
		super(DisappearPattern.INHERENT);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.main_home_advertisement_segment;
	}

	@Override
	protected void onWidgetClick(View widget) {

	}
	
	
	/**
	 * Moves the gallery forward one item per tick, wrapping from the last item to the first, then
	 * reschedules itself so the loop keeps running until its messages are removed. With 3 items
	 * and item 2 selected, 2 >= 2, so the next selection is 0. With one item or no adapter nothing
	 * is rescheduled, so the loop ends.
	 */
	Handler galleryHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (adapter != null) {
				if (adapter.getCount() > 1) {
					int currentItem = slowGallery.getSelectedItemPosition();
					if (currentItem >= adapter.getCount() - 1) {
						currentItem = 0;
					} else {
						currentItem++;
					}
					slowGallery.setSelection(currentItem, true);
					startAutoSwitch();
				}
			}
		};

	};

	@Override
	protected void initView(View contentView) {
		Logger.info(tag, "initView");
		
		// The request starts before the gallery is sized; its results reach the views later,
		// through the callbacks.
		refreshData();

		ViewGroup.LayoutParams lp = slowGallery.getLayoutParams();
		lp.width = DisplayUtil.getScreenWidthPx();
		lp.height = (int) (DisplayUtil.getScreenWidthPx() * ADVERTISEMENT_HEIGHT_WIDTH_RATIO);
		slowGallery.setLayoutParams(lp);
		
		// Pauses auto-advance while a finger is down so a manual swipe is not cut off, and
		// restarts the full interval on release or cancel.
		slowGallery.setOnDispatchTouchEventListener(new SlowGallery.OnDispatchTouchEventListener() {

			@Override
			public void dispatchTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopAutoSwitch();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startAutoSwitch();
					break;
				}
			}
		});
	}

	/**
	 * Requests the advertisement list; both the cache result and the server result lead to
	 * consummateAdvertisementView.
	 */
	public void refreshData() {
		sendNetworkRequestOnSegment(RequestFactory.advertisementsRequest(), new TaskCallback<Object>() {

			@Override
			public void onProgressUpdate(ProgressStep progressStep) {

			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostResultFromCache(NetworkResult result, Object targetObject) {
				consummateAdvertisementView();
			}

			@Override
			public void onPostResultFormServer(NetworkResult result, Object targetObject) {
				consummateAdvertisementView();
			}
			
			@Override
			public void onCancelTask() {

			}

			// Returns true when the cached result is more than 3,600,000 ms old: a cache saved
			// 3,700,000 ms ago gives true, and one saved 1,000 ms ago gives false.
			@Override
			public boolean onGetResultFromCacheOnAsynchronousThread(long startRequestTime,
				long cacheAchiveTime, NetworkResult result, Object targetObject) {
				// 缓存一小时，过期则从服务器请求数据
				long currentTime = System.currentTimeMillis();
				if (currentTime - cacheAchiveTime > 1 * 60 * 60 * 1000) {
					return true;
				} else {
					return false;
				}
			}

		}, true);
	}

	/**
	 * Returns at once when rows is null or empty, leaving the previous views in place; otherwise
	 * it rebuilds the dot row and wires the gallery on first use.
	 */
	final void consummateAdvertisementView() {
		if (rows == null || rows.size() <= 0) {
			return;
		}

		// 加载图片下部的Radio
		galleryRaidoGroup.removeAllViews();

		galleryPointButtons = new RadioButton[rows.size()];

		for (int i = 0; i < galleryPointButtons.length; i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(getBaseSegmentActivity()).inflate(
				R.layout.gallery_point, null);
			galleryPointButtons[i] = radioButton;
			// Because the id equals the index, galleryRaidoGroup.check(position) in the selection
			// listener selects this dot.
			galleryPointButtons[i].setId(i);
			RadioGroup.LayoutParams para = new RadioGroup.LayoutParams(DisplayUtil.dpToPx(8),
				DisplayUtil.dpToPx(8));
			// The margins are raw pixels, while the dot size is converted from dp.
			para.setMargins(8, 0, 8, 0);
			galleryPointButtons[i].setLayoutParams(para);
			galleryPointButtons[i].setClickable(false);
			galleryRaidoGroup.addView(galleryPointButtons[i]);
		}// end for

		// Listeners and the first auto-advance are set up only together with the first adapter;
		// later refreshes reuse them.
		if (adapter == null) {
			adapter = new Adapter();
			slowGallery.setAdapter(adapter);
			AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					galleryRaidoGroup.check(position);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			// 设置图片的点击及选择事件
			slowGallery.setOnItemSelectedListener(onItemSelectedListener);
			
			slowGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads rows at click time, so the click follows the most recently loaded
					// list.
					Advertisement item = rows.get(position);
					if (item != null) {
						AppHelper.showWapActivity(getBaseSegmentActivity(), item.getTitle(), item.getUrl());
					}
				}
				
			});
			
			startAutoSwitch();
		} else {
			adapter.notifyDataSetChanged();
		}
		// Resets the selected dot to the first one after every rebuild.
		galleryRaidoGroup.check(0);
	}

	@Override
	public void onActivityDidPause() {
		super.onActivityDidPause();
		stopAutoSwitch();
	}

	@Override
	public void onActivityDidDestroy() {
		super.onWillDetach();
		
		// Releases the list and detaches the adapter from the gallery.
		if (rows != null) {
			rows.clear();
			rows = null;
			adapter = null;
			slowGallery.setAdapter(adapter);
		}
		stopAutoSwitch();
		super.onActivityDidDestroy();
		
	}

	@Override
	public void onActivityDidResume() {
		super.onActivityDidResume();
		startAutoSwitch();
	}

	@Override
	public void onWillDetach() {
		super.onWillDetach();
		
		if (rows != null) {
			rows.clear();
			rows = null;
			adapter = null;
			slowGallery.setAdapter(adapter);
		}
		stopAutoSwitch();
	}

	/**
	 * Removes any pending tick before posting a new one, so repeated calls from resume, touch
	 * release and the handler leave only one tick queued, and the interval restarts from now.
	 */
	public void startAutoSwitch() {
		if (rows != null) {
			galleryHandler.removeMessages(MSG_GALLERY_AUTO_SWITCH);
			galleryHandler.sendEmptyMessageDelayed(MSG_GALLERY_AUTO_SWITCH, AUTO_SWITCH_INTERVAL);
		}
	}

	/**
	 * Removes every pending message and callback on the handler, so no tick fires afterwards.
	 */
	public void stopAutoSwitch() {
		if (rows != null) {
			galleryHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Serves rows to the gallery; its count and items follow rows as it stands whenever the
	 * gallery asks.
	 */
	public class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row view and maps a ViewHolder only for a new view; reused views carry
			// their holder in the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getBaseSegmentActivity().getLayoutInflater().inflate(
						R.layout.main_home_advertisement_item, null);
				ViewMapper.map2View4SingleClass(ViewHolder.class, holder, convertView, true, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Advertisement item = rows.get(position);
			holder.advertisementTitleTextView.setText(item.getTitle());
			holder.advertisementContentTextView.setText(item.getContent());
			// Clears a reused view's old image before the new one loads, so a recycled item does
			// not show another advertisement's picture while loading.
			holder.advertisementImageView.setImageResource(R.drawable.transparent_bg_shape);
			ImageLoader2.display(MainHomeAdvertisementSegment.this, holder.advertisementImageView,
					item.getPic());
			return convertView;
		}
	}// end Adapter

	private static class ViewHolder {
		TextView advertisementTitleTextView;
		TextView advertisementContentTextView;
		ImageView advertisementImageView;
	}
	
}
