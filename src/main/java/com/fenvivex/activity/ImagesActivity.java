/*
 * Pages through a list of ImageDownloadAttach entries passed in the intent bundle, one
 * ImageFragment per page, under an "n/total" indicator. init reads the list and start index,
 * installs the adapter, jumps to the start page and then keeps the indicator text in step with
 * page selection.
 */
package com.fenvivex.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseNoTitleActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.fragment.ImageFragment;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.photoview.HackyViewPager;

import java.util.List;

public class ImagesActivity extends BaseNoTitleActivity {
	public static final String REQUEST_IMAGE_DOWNLOAD_ATTACHS_KEY = "images",
	REQUEST_IMAGE_SHOWING_INDEX_KEY = "showingIndex";
	private List<ImageDownloadAttach> images;
	private ImagePagerAdapter adapter;
	HackyViewPager viewPager;
	TextView indicatorTextView;
	private int showingIndex;
	@ViewMapIgnore
	private TextView titleFinishWidget;
	
	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		this.images = (List<ImageDownloadAttach>) bindle.get(REQUEST_IMAGE_DOWNLOAD_ATTACHS_KEY);
		// Falls back to 0 when the bundle holds no index.
		showingIndex = bindle.get(REQUEST_IMAGE_SHOWING_INDEX_KEY, Integer.valueOf(0)).intValue();
		
		// A missing list fails here, before the adapter whose getCount calls images.size().
		if(images == null){
			throw new NullPointerException();
		}
		this.adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(showingIndex);
		// The indicator is 1-based, e.g. index 2 of 5 images shows "3/5"; it is set by hand
		// because the listener is attached only after setCurrentItem.
		indicatorTextView.setText((showingIndex+1)+"/"+adapter.getCount());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
		
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
		
			}
	
			@Override
			public void onPageSelected(int arg0) {
				indicatorTextView.setText((arg0+1)+"/"+viewPager.getAdapter().getCount());
			}
	    });
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.images_activity;
	}
	
	/**
	 * FragmentStatePagerAdapter drops the fragments of distant pages and keeps only their saved
	 * state, so long image lists do not hold every fragment in memory.
	 */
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
			ImageDownloadAttach image = images.get(position);
			// A new fragment is built whenever the pager needs this page again.
			return new ImageFragment(image);
		}
	}

	@Override
	protected void onWidgetClick(View v) {
		switch(v.getId()){

		}
	}
}
