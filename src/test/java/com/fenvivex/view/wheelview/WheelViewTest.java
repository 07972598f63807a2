/*
 * Drives WheelView with five items, three of them visible, through a synthetic drag and then
 * setCurrentItem. It records each change the OnWheelChangedListener reports as old>new.
 */
package com.fenvivex.view.wheelview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void dragAndSetCurrentItemChangeTheValueAndTellTheListener() {
		Context context = RuntimeEnvironment.getApplication();
		String[] descs = { "1", "2", "3", "4", "5" };
		final List<String> changes = new ArrayList<String>();
		WheelView wheel = new WheelView(context);
		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, descs));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// Three visible items of 50 px each.
		wheel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 200, 150);

		// The finger pulls the items up by 110 px: two items pass the centre line.
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 75);
		touch(wheel, MotionEvent.ACTION_MOVE, 100, 15);
		touch(wheel, MotionEvent.ACTION_MOVE, 200, -35);
		touch(wheel, MotionEvent.ACTION_UP, 1200, -35);
		// y went 75→15→-35, which is 110 px up: two 50 px items plus 10 px, under half an item. So
		// the wheel ends on index 2, whose text is 3.
		assertEquals("3", descs[wheel.getCurrentItem()]);
		// Each item passing the centre reports its own change.
		assertEquals("[0>1, 1>2]", changes.toString());

		wheel.setCurrentItem(4);
		wheel.setCurrentItem(5); // outside the items: ignored
		assertEquals(4, wheel.getCurrentItem());
		// A jump reports one change, 2>4, and index 5 reports none.
		assertEquals("[0>1, 1>2, 2>4]", changes.toString());
	}

	private static void touch(WheelView wheel, int action, long time, float y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}
}
