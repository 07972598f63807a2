/*
 * Shows a three-wheel date picker (year, month, day) and reports the chosen date to a
 * SelectTimeDialogCallBack when the right button is clicked. init() fills the year wheel from 1980
 * through the current year and the month wheel with 1 to 12, then positions all three wheels on
 * today. Moving the year or month wheel rebuilds the day list through initWheel3ByYear or
 * initWheel3ByMonth. Both of these can reset the day wheel to its first entry, so a specific day
 * must be set after them, as init() and setCurrentTime do.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.SelectTimeDialogCallBack;
import com.fenvivex.view.wheelview.ArrayWheelAdapter;
import com.fenvivex.view.wheelview.OnWheelChangedListener;
import com.fenvivex.view.wheelview.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SelecteTimeDialog extends BaseDialog {

	private Button leftButton;
	private Button rightButton;
	// year wheel
	private WheelView wheelView1;
	// month wheel
	private WheelView wheelView2;
	// day wheel
	private WheelView wheelView3;
	/**
	 * Year labels from "1980" up to the current year; index i holds 1980 + i, so in 2024 the array
	 * has 45 entries and index 44 is "2024".
	 */
	private String[] years;
	/**
	 * Index i holds the label i + 1, which matches the 0-based Calendar.MONTH used to select an
	 * item.
	 */
	private String[] months = new String[12];
	/**
	 * Always the array behind the day wheel's current adapter, because confirm reads the chosen
	 * day from it.
	 */
	private String[] days;
	SelectTimeDialogCallBack callback;

	/**
	 * Set by setCurrentTime; month is 0-based as in Calendar.MONTH, and -1 means setCurrentTime
	 * has not run.
	 */
	int day = -1;
	int month = -1;
	int year = -1;

	protected SelecteTimeDialog(BaseActivity activity) {
		super(activity, R.layout.selected_time_dialog);
	}

	@Override
	protected void init() {
		Calendar c = Calendar.getInstance(Locale.CHINESE);
		c.setTimeInMillis(System.currentTimeMillis());
		int selectYear = c.get(Calendar.YEAR);
		int selectMonth = c.get(Calendar.MONTH);
		int selectDay = c.get(Calendar.DAY_OF_MONTH);
		// init years
		years = new String[selectYear - 1980 + 1];
		for (int i = 0; i <= selectYear - 1980; i++) {
			years[i] = new String("" + (1980 + i));
		}
		wheelView1.setVisibleItems(3);
		wheelView1.setViewAdapter(new ArrayWheelAdapter<String>(context,
				years));
		wheelView1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initWheel3ByYear();
			}
		});
		// init months
		for (int i = 0; i <= 11; i++) {
			months[i] = new String("" + (1 + i));
		}
		wheelView2.setVisibleItems(3);
		wheelView2.setViewAdapter(new ArrayWheelAdapter<String>(context,
				months));
		wheelView2.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initWheel3ByMonth();
			}
		});
		// init days
		days = new String[31];
		for (int i = 0; i <= 30; i++) {
			days[i] = new String("" + (1 + i));
		}
		wheelView3.setViewAdapter(new ArrayWheelAdapter<String>(context, days));

		// set current choose date
		for (int i = 0; i < years.length; i++) {
			if (Integer.parseInt(years[i]) == selectYear) {
				wheelView1.setCurrentItem(i);
			}
		}
		// The day list depends on both year and month, and each rebuild jumps to index 0, so the
		// day is set last; for example, the 15th becomes index 14.
		initWheel3ByYear();
		wheelView2.setCurrentItem(selectMonth);
		initWheel3ByMonth();
		wheelView3.setCurrentItem(selectDay - 1);

	}

	/**
	 * Rebuilds the day list only when the selected month is February: 29 entries if the year label
	 * divides by 4, otherwise 28, and then selects the first day. Other months are left untouched,
	 * since a year change does not alter their length here.
	 */
	final void initWheel3ByYear() {
		if (Integer.parseInt(years[wheelView1.getCurrentItem()]) % 4 == 0) {// 闰年
			if (Integer.parseInt(months[wheelView2.getCurrentItem()]) == 2) {
				days = new String[29];
				for (int i = 0; i <= 28; i++) {
					days[i] = new String("" + (1 + i));
				}
				wheelView3
						.setViewAdapter(new ArrayWheelAdapter<String>(context,
								days));
				wheelView3.setCurrentItem(0);
			}
		} else {
			if (Integer.parseInt(months[wheelView2.getCurrentItem()]) == 2) {
				days = new String[28];
				for (int i = 0; i <= 27; i++) {
					days[i] = new String("" + (1 + i));
				}
				wheelView3
						.setViewAdapter(new ArrayWheelAdapter<String>(context,
								days));
				wheelView3.setCurrentItem(0);
			}
		}
	}

	/**
	 * Always rebuilds the day list and resets it to index 0. February gets 29 or 28 by the same
	 * divisible-by-4 test. Months 1 to 7 get 30 days when even and 31 when odd, while months 8 to
	 * 12 get 31 when even and 30 when odd. For example, month 9 is odd and at least 8, so it gets
	 * 30.
	 */
	final void initWheel3ByMonth() {
		if (Integer.parseInt(years[wheelView1.getCurrentItem()]) % 4 == 0) {// 闰年
			if (Integer.parseInt(months[wheelView2.getCurrentItem()]) == 2) {
				days = new String[29];
				for (int i = 0; i <= 28; i++) {
					days[i] = new String("" + (1 + i));
				}
				wheelView3
						.setViewAdapter(new ArrayWheelAdapter<String>(context,
								days));
				wheelView3.setCurrentItem(0);
			} else if (Integer
					.parseInt(months[wheelView2.getCurrentItem()]) < 8) {// 小月份
				if (Integer.parseInt(months[wheelView2.getCurrentItem()]) % 2 == 0) {// 30天
					days = new String[30];
					for (int i = 0; i <= 29; i++) {
						days[i] = new String("" + (1 + i));
					}
				} else {
					days = new String[31];
					for (int i = 0; i <= 30; i++) {
						days[i] = new String("" + (1 + i));
					}
				}
			} else {
				if (Integer.parseInt(months[wheelView2.getCurrentItem()]) % 2 == 0) {
					days = new String[31];
					for (int i = 0; i <= 30; i++) {
						days[i] = new String("" + (1 + i));
					}
				} else {
					days = new String[30];
					for (int i = 0; i <= 29; i++) {
						days[i] = new String("" + (1 + i));
					}
				}
			}
			wheelView3
					.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
			wheelView3.setCurrentItem(0);
		} else {// 平年
			if (Integer.parseInt(months[wheelView2.getCurrentItem()]) == 2) {
				days = new String[28];
				for (int i = 0; i <= 27; i++) {
					days[i] = new String("" + (1 + i));
				}
				wheelView3
						.setViewAdapter(new ArrayWheelAdapter<String>(context,
								days));
				wheelView3.setCurrentItem(0);
			} else if (Integer
					.parseInt(months[wheelView2.getCurrentItem()]) < 8) {// 小月份
				if (Integer.parseInt(months[wheelView2.getCurrentItem()]) % 2 == 0) {// 30天
					days = new String[30];
					for (int i = 0; i <= 29; i++) {
						days[i] = new String("" + (1 + i));
					}
				} else {
					days = new String[31];
					for (int i = 0; i <= 30; i++) {
						days[i] = new String("" + (1 + i));
					}
				}
			} else {
				if (Integer.parseInt(months[wheelView2.getCurrentItem()]) % 2 == 0) {
					days = new String[31];
					for (int i = 0; i <= 30; i++) {
						days[i] = new String("" + (1 + i));
					}
				} else {
					days = new String[30];
					for (int i = 0; i <= 29; i++) {
						days[i] = new String("" + (1 + i));
					}
				}
			}
			wheelView3
					.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
			wheelView3.setCurrentItem(0);
		}
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			dismiss();
			break;
		case R.id.rightButton:
			dismiss();
			// Calendar months are 0-based, so the label is reduced by one; the millis mark the
			// start of that day in the default time zone.
			Calendar c = new GregorianCalendar(Integer
					.parseInt(years[wheelView1.getCurrentItem()]),
					Integer.parseInt(months[wheelView2.getCurrentItem()]) - 1,
					Integer.parseInt(days[wheelView3.getCurrentItem()]));
			callback.onSelectTime(years[wheelView1.getCurrentItem()],
					months[wheelView2.getCurrentItem()],
					days[wheelView3.getCurrentItem()],c.getTimeInMillis());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the same year, month, day order as init(). A year outside 1980 to the last listed year
	 * matches no entry and leaves the year wheel where it was.
	 */
	public void setCurrentTime(long time){
		Calendar c = Calendar.getInstance(Locale.CHINESE);
		c.setTimeInMillis(time);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < years.length; i++) {
			if (Integer.parseInt(years[i]) == year) {
				wheelView1.setCurrentItem(i);
			}
		}
		initWheel3ByYear();
		wheelView2.setCurrentItem(month);
		initWheel3ByMonth();
		wheelView3.setCurrentItem(day - 1);
	}

	/**
	 * The callback is only read in onWidgetClick, so it can be attached after startInit().
	 */
	public static SelecteTimeDialog getInstance(BaseActivity activity,
			SelectTimeDialogCallBack callback) {
		SelecteTimeDialog dialog = new SelecteTimeDialog(activity);
		dialog.startInit();
		dialog.callback = callback;
		return dialog;
	}

}
