/*
 * Shows a swipeable onboarding sequence: four full-screen images followed by a separately inflated
 * last page whose button opens the main activity and closes this one. initViewPage builds the page
 * list, hands it to GuideAdapter and creates one non-clickable radio dot per page inside the radio
 * group. addEvn then keeps the checked dot in step with the selected page. The dots rely on each
 * button's id being set to its page index, so selecting page n checks id n.
 */
package com.fenvivex.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseNoTitleActivity;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseNoTitleActivity{
	private ViewPager viewPage;
	RadioButton[] gallery_point;
	RadioGroup galleryRaidoGroup;
	/**
	 * Assigned by hand in initViewPage from the last page's layout, where its own click listener
	 * is also set.
	 */
	@ViewMapClickable
	private TextView loginNowTextView;
	private LinearLayout layout;

	private void initViewPage(){
		// Inflated with a null parent, so the view gets its layout params only when the pager adds
		// it.
		View lv = LayoutInflater.from(this).inflate(R.layout.guide_page_last_view, null);
		this.loginNowTextView = (TextView)lv.findViewById(R.id.loginNowTextView);
		loginNowTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppHelper.showMainActivity(GuidePageActivity.this);
				// Finishing removes the guide from the back stack, so Back from the main activity
				// does not return here.
				finish();
			}
		});
		
		int[] imageIds=new int[]{R.drawable.guidepage1,
										R.drawable.guidepage2,
										R.drawable.guidepage3,
										R.drawable.guidepage4
								};
		List<View> list = new ArrayList<View>();
		for(int i = 0; i < imageIds.length; i++){
			ImageView im = new ImageView(this);
			im.setScaleType(ImageView.ScaleType.CENTER_CROP);
			im.setImageResource(imageIds[i]);
			list.add(im);
		}
		// The login page goes last, so it is index 4 of 5 pages.
		list.add(lv);
		viewPage.setAdapter(new GuideAdapter(list));
		
		// One dot per page, five in total, the login page included.
		gallery_point = new RadioButton[list.size()];
		for (int i = 0; i < gallery_point.length; i++) {
			layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.gallery_point_for_guide, null);
			gallery_point[i] = (RadioButton) layout.findViewById(R.id.gallery_radiobutton);
			// The id equals the page index; onPageSelected checks dots by this id, and check(0)
			// selects the first one.
			gallery_point[i].setId(i);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(DisplayUtil.dpToPx(getApplicationContext(), 10.0F), 
					DisplayUtil.dpToPx(getApplicationContext(), 10.0F));
			// Margins are raw pixels, unlike the 10dp size converted above.
			layoutParams.setMargins(8, 0, 8, 0);
			gallery_point[i].setLayoutParams(layoutParams);
			// Dots only reflect the pager's position and cannot be tapped to change pages.
			gallery_point[i].setClickable(false);
			// A view that still has a parent cannot be added to another group, so it is detached
			// from its inflated wrapper first.
			layout.removeView(gallery_point[i]);
			galleryRaidoGroup.addView(gallery_point[i]);
			galleryRaidoGroup.check(0);
		}
		addEvn();
	}

	@Override
	protected void init() {
		initViewPage();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.guide_page_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch(v.getId()){

		}
	}
	
	void addEvn(){
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// With five pages and five dots the modulo leaves the position unchanged, e.g.
				// page 4 checks dot id 4.
				galleryRaidoGroup.check(gallery_point[position%gallery_point.length].getId());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	class GuideAdapter extends PagerAdapter{
		private List<View> imageViewList;
		public GuideAdapter(List<View> imageViews){
			this.imageViewList = imageViews;
		}
		
		@Override
		public int getCount() {
			return imageViewList.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, which is why instantiateItem returns the same
			// view it adds.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViewList.get(position% imageViewList.size()));
			return imageViewList.get(position% imageViewList.size());
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added for this position.
			container.removeView(imageViewList.get(position% imageViewList.size()));
		}
	}
}
