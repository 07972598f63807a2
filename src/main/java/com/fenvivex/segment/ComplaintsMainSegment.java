/*
 * Holds three complaint list segments (newest, this month, history) as tabs with a header at the
 * top. The constructor taking the callback builds all three and passes it to each. getItemSegments
 * and getTabItemWidgetIds return matching arrays, so the tab at a given index shows the segment at
 * that index.
 */
package com.fenvivex.segment;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.ComplainActivity;

public class ComplaintsMainSegment extends TabSegment{
	public ComplaintsNewestSegment segment1;
	public ComplaintsThisMonthSegment segment2;
	public ComplaintsHistorySegment segment3;

	public ComplaintsMainSegment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
		super(DisappearPattern.INHERENT);
		segment1 = new ComplaintsNewestSegment(iShowOrHideBottomPart);
		segment2 = new ComplaintsThisMonthSegment(iShowOrHideBottomPart);
		segment3 = new ComplaintsHistorySegment(iShowOrHideBottomPart);
	}

	public ComplaintsMainSegment(){
		super(DisappearPattern.INHERENT);
	}

	@Override
	protected int getTabHeaderLayout() {
		return R.layout.complaints_main_view_page_fragment;
	}

	@Override
	protected void initView(View view) {

	}

	// 显示在顶部还是底部
	@Override
	protected TabHeaderGravity getTabHeaderGravity() {
		return TabHeaderGravity.TOP;
	}


	/**
	 * 返回各个子Segment实例
	 */
	@Override
	protected Segment[] getItemSegments() {
		// Order matters: index 0 is the newest list, 1 this month, 2 history.
		return new Segment[]{segment1, segment2, segment3};
	}

	/**
	 * 返回给定的有序id号，顺序与getItemSegments相匹配
	 */
	@Override
	protected int[] getTabItemWidgetIds() {
		// tab1, tab2 and tab3 map to segment1, segment2 and segment3 by position.
		return new int[]{R.id.tab1,R.id.tab2,R.id.tab3};
	}
}
