/*
 * Shows a list of 20 placeholder records under a blank header, and slides the search bar above it
 * up out of view when the list scrolls forward and back down when it scrolls back. initView wires
 * the adapter and a scroll listener, and the listener calls startHideAnimation or
 * startShowAnimation. Two flags decide whether a new animation may start: animationMoving and
 * hasSearchBar. Both are shared by the listener and the animation callbacks.
 */
package com.fenvivex.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.adapter.AbstractAdapter;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;
import java.util.List;

public class BrowsingRecordUserFragment extends BaseFragment {
	LinearLayout searchLayout;
	ListView recordListView;
	private EditText searchEditText;

	int mListViewFirstItem = 0;// 获取初始时第一条可见item的位置
	int mScreenY = 0;// 记录不断滑动的实时位置
	boolean animationMoving = false;// 记录动画是否正在执行
	/**
	 * True while the bar is showing. startHideAnimation clears it as soon as the hide animation
	 * starts, and startShowAnimation sets it again only when the show animation ends.
	 */
	boolean hasSearchBar = true;

	List<Record> records = new ArrayList<Record>();

	/**
	 * Fills the list with 20 empty Record objects so the adapter has 20 rows to draw; their name
	 * field is left unset.
	 */
	public BrowsingRecordUserFragment() {
		for (int index = 0; index < 20; index++)
			records.add(new Record());
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.browsing_record_fragment;
	}

	@Override
	protected void onWidgetClick(View v) {
		// Every click falls to the empty default branch, so widget clicks do nothing here.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void initView(View rootView) {
		searchEditText.setHint("搜索个人档案");
		View headView = LayoutInflater.from(getBaseActivity()).inflate(
				R.layout.blank_head_view, null);
		// The header is added before setAdapter, which older ListView versions require.
		recordListView.addHeaderView(headView);
		recordListView.setAdapter(new Adapter());
		recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (recordListView.getChildCount() > 0) {
					// 获取可见的第一个item
					recordListView.getChildAt(firstVisibleItem);
					int[] location = new int[2];
					// 判断是向上滑动还是向下滑动
					if (firstVisibleItem != mListViewFirstItem) {
						if (firstVisibleItem > mListViewFirstItem) {

							if ((!animationMoving) && hasSearchBar)
								startHideAnimation();

						} else {

							if (!hasSearchBar)
								startShowAnimation();
						}
						mListViewFirstItem = firstVisibleItem;
						mScreenY = location[1];
					} else {

						if (mScreenY > location[1]) {

							if ((!animationMoving) && hasSearchBar)
								startHideAnimation();

						} else if (mScreenY < location[1]) {

							if ((!animationMoving) && !hasSearchBar)
								startShowAnimation();
						}
						mScreenY = location[1];
					}
				}
			}
		});
	}

	/**
	 * Moves the bar up by its own height plus the 20 dp margin over 500 ms. For example, a 120 px
	 * bar with 60 px returned for the margin travels from 0 to -180 px. hasSearchBar turns false
	 * at the start, so further forward scrolls don't restart the hide. When the animation ends it
	 * is cleared and the bar is set GONE, so the list takes its space.
	 */
	final void startHideAnimation() {
		// 整个控件的高度，也包括底部的空白高度
		int searchLayoutBottomHeight = (searchLayout.getHeight() + DisplayUtil
				.dpToPx(getBaseActivity(), 20));
		// 标记动画状态
		animationMoving = false;
		// 初始化平移动画对象
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				DisplayUtil.dpToPx(getBaseActivity(), 0),
				-searchLayoutBottomHeight);
		translateAnimation.setDuration(500); // 动画的执行时间
		// 如果不添加下面这行代码会出现动画结束后会跳到动画开始状态
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 标记动画已经开始
				animationMoving = true;
				hasSearchBar = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 标记动画已经结束
				animationMoving = false;
				// 清除动画
				searchLayout.clearAnimation();
				searchLayout.setVisibility(View.GONE);

			}

		});
		searchLayout.startAnimation(translateAnimation);
	}

	final void startShowAnimation() {

		// The bar is made visible before animating because a GONE view is not drawn, so the
		// slide-in would not be seen.
		searchLayout.setVisibility(View.VISIBLE);

		// 整个控件的高度，也包括底部的空白高度
		int searchLayoutBottomHeight = (searchLayout.getHeight() + DisplayUtil
				.dpToPx(getBaseActivity(), 20));

		// 标记动画状态
		animationMoving = false;
		// 初始化平移动画对象和设置平移时间
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				-searchLayoutBottomHeight, 0);
		translateAnimation.setDuration(500); // 动画的执行时间
		// 如果不添加下面这行代码会出现动画结束后会跳到动画开始状态
		translateAnimation.setFillAfter(true);
		// hasSearchBar becomes true only when this slide ends, so no hide can start while the bar
		// is still moving in.
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 标记动画已经开始
				animationMoving = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 标记动画已经结束
				animationMoving = false;
				hasSearchBar = true;
				searchLayout.clearAnimation();
			}

		});
		searchLayout.startAnimation(translateAnimation);
	}

	class Record {
		String name;
	}

	static class ViewHolder {
		@ViewMapClickable
		View itemWidget;
	}

	/**
	 * Feeds the records list to AbstractAdapter with the row layout and holder class.
	 * setupConvertView binds nothing, so each row shows the layout as inflated.
	 */
	class Adapter extends AbstractAdapter<Record, ViewHolder> {
		public Adapter() {
			super(getBaseActivity(), R.layout.browsing_record_user_item,
					records, ViewHolder.class);
		}

		@Override
		protected void setupConvertView(View v, ViewHolder holder,
				int position, Record item) {

		}

		@Override
		protected void onItemWidgetClick(ViewHolder holder, View v,
				int position, Record item) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}
}
