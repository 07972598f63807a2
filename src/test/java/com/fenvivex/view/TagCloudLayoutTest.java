/*
 * Lays out TagCloudLayout at exactly 100 px wide with an adapter of fixed 40x20 px views. It
 * checks that the third tag wraps to a second row and that the height ends at that row. It then
 * raises count and checks that notifyDataSetChanged adds a fourth tag beside the third.
 */
package com.fenvivex.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagCloudLayoutTest {
	/**
	 * Read by getCount, so changing it and notifying acts as new data.
	 */
	private int count = 3;

	@Test
	public void tagsWrapIntoRowsAndFollowDataChanges() {
		final Context context = RuntimeEnvironment.getApplication();
		TagCloudLayout layout = new TagCloudLayout(context);
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View tag = new View(context);
				tag.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
				return tag;
			}
		};
		layout.setAdapter(adapter);
		layoutAt100px(layout);
		// Two 40 px tags and the spacing fit in 100 px; the third starts a new row.
		assertEquals(0, layout.getChildAt(1).getTop());
		assertEquals(0, layout.getChildAt(2).getLeft());
		int secondRowTop = layout.getChildAt(2).getTop();
		// The second row lies below the first row's 20 px, plus any spacing.
		assertEquals(true, secondRowTop >= 20);
		assertEquals(layout.getChildAt(2).getBottom(), layout.getMeasuredHeight());

		count = 4;
		adapter.notifyDataSetChanged();
		layoutAt100px(layout);
		assertEquals(4, layout.getChildCount());
		assertEquals(secondRowTop, layout.getChildAt(3).getTop());
		// The fourth tag sits in the second column, like the second tag.
		assertEquals(layout.getChildAt(1).getLeft(), layout.getChildAt(3).getLeft());
	}

	private static void layoutAt100px(TagCloudLayout layout) {
		// Height UNSPECIFIED lets the layout choose its height from its rows.
		layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, 100, layout.getMeasuredHeight());
	}
}
