/*
 * Shows image files in a swipeable pager with a check box for marking each page, and returns the
 * marked page indexes to the caller. init reads the title, files, starting page and preselected
 * index set from the bindle. It then wires the pager so that each page change updates the
 * "n/total" indicator and sets the check box from selectedIndexs. Check box clicks toggle the
 * current index in that set and refresh the count in the title action, which returns the set with
 * RESULT_OK. Pressing back after any toggle asks for confirmation first.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.fragment.LocalImageFragment;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.photoview.HackyViewPager;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class SelectBitmapsActivity extends BaseActivity {

	public static final String REQUEST_BITMAP_FILES_KEY = "images";
	public static final String REQUEST_BITMAP_SELECTED_INDEXS_KEY = "selectedIndexs";
	public static final String REQUEST_BITMAP_SHOWING_INDEX_KEY = "showingIndex";
	/**
	 * Same key string as the request's selected-index key, so the result extra carries the same
	 * name.
	 */
	public static final String RESULT_IMAGE_SELECTED_INDEXS_KEY = "selectedIndexs";
	public static final String REQUEST_TITLE_KEY = "title";
	
	
	private String title = "图片筛选";
	private List<File> images;
	HashSet<Integer> selectedIndexs;
	private int showingIndex;

	private ImagePagerAdapter adapter;
	
	/**
	 * Set by any check box toggle; onBack then asks for confirmation before leaving.
	 */
	boolean isEdited = false;
	
	@ViewMapIgnore
	private TextView titleFinishWidget;
	
	HackyViewPager viewPager;
	CheckBox checkBox;
	TextView indicatorTextView;
	
	@Override
	protected void onBack() {
		// The right button finishes without setting a result; the left button keeps the screen
		// open.
		if ( isEdited ) {
			showSelectorDialog("现在退出你的变更操作将会失效，确定退出？", new SelectorCallback() {
				
				@Override
				public void onClickRightFunction() {
					finish();
				}
				
				@Override
				public void onClickLeftFunction() {
					
				}
			}, "取消", "确定");
		} else {
			super.onBack();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		String title = (String) bindle.get(REQUEST_TITLE_KEY);
		if ( !TextUtils2.isBlank(title) ) {
			this.title = title;
		}
		images = (List<File>) bindle.get(REQUEST_BITMAP_FILES_KEY);
		// The starting page defaults to 0 when the bindle has no index. The same value seeds the
		// check box, the pager position and the 1-based indicator, so index 2 of 5 files shows
		// 3/5.
		showingIndex = bindle.get(REQUEST_BITMAP_SHOWING_INDEX_KEY, Integer.valueOf(0)).intValue();
		if ( images == null ) {
			// A missing file list stops init with a NullPointerException.
			throw new NullPointerException();
		} else {
			selectedIndexs = (HashSet<Integer>) bindle.get(REQUEST_BITMAP_SELECTED_INDEXS_KEY);
		}
		titleFinishWidget = addTitleTextFunction("完成("+selectedIndexs.size()+")", new OnTitleWidgetClickCallback() {
			
			@Override
			public void onClick(View view, int position) {
				callback();
			}
		});
		
		checkBox.setChecked(selectedIndexs.contains(showingIndex));
		
		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(showingIndex);
		indicatorTextView.setText(showingIndex + 1 + "/" + adapter.getCount());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				indicatorTextView.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
				if ( selectedIndexs.contains(position) ) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	final void callback() {
		Intent data = new Intent();
		data.putExtra(RESULT_IMAGE_SELECTED_INDEXS_KEY, selectedIndexs);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.select_bitmaps_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.checkBox:
			isEdited = true;
			int position = viewPager.getCurrentItem();
			// Toggles the current page's index in the set and sets the box to match. For example,
			// with {0, 2} on page 2, a click leaves {0} and the title shows a count of 1.
			if ( selectedIndexs.contains(position) ) {
				checkBox.setChecked(false);
				selectedIndexs.remove(position);
			} else {
				checkBox.setChecked(true);
				selectedIndexs.add(position);
			}
			titleFinishWidget.setText("完成("+selectedIndexs.size()+")");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected String getTitleText() {
		return title;
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment for each position; a state pager adapter can drop off-screen
			// pages and ask for them again.
			return new LocalImageFragment(images.get(position));
		}

	}

}
