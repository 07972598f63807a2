/*
 * Walks the app from its launcher intent through the guide pages to the main screen and each of
 * its four tabs against the replacement server, printing every screen's visible texts instead of
 * asserting anything. show pauses for a fixed time so that a screen's server replies can arrive
 * before its view tree is dumped. The loop pairs each tab id with its printed label by index, so
 * the two arrays must stay the same length and order.
 */
package com.fenvivex;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.fenvivex.activity.GuidePageActivity;
import com.fenvivex.activity.InitActivity;
import com.fenvivex.activity.MainActivity;

import org.junit.Test;

/**
 * The start command (see README): starts the replacement server, points the app at it, launches
 * the app from its launcher intent and prints what each screen shows on the way to the main screen
 * and its four tabs. Not a test (its name doesn't end in Test); run it with -Dtest=StartApp.
 */
public class StartApp extends JobTestBase {

	private static void show(String screen, Activity a) {
		// A fixed pause rather than a condition, since there is no single text to wait for; every
		// show call adds 1.5 s to the run.
		long until = System.currentTimeMillis() + 1500; // lets the screen's requests come back
		waitFor(() -> System.currentTimeMillis() > until);
		System.out.println("==== " + screen + " (" + a.getClass().getSimpleName() + ")\n" + texts(a.getWindow().getDecorView()));
	}

	@Test
	public void run() {
		System.out.println("replacement server at " + server.url());
		show("launcher", start(InitActivity.class, StartTest.launcherIntent()));
		waitForStart();
		GuidePageActivity guide = next(GuidePageActivity.class);
		show("guide pages", guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPage);
		// Jumps without animation to the last guide page, the one that holds the login-now link;
		// with 4 pages that is item 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		waitFor(() -> pager.findViewById(R.id.loginNowTextView) != null);
		click(pager.findViewById(R.id.loginNowTextView));
		MainActivity main = next(MainActivity.class);
		String[] names = {"home tab", "petbo circle tab", "discovery tab", "person tab"};
		int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
		for (int i = 0; i < tabs.length; i++) {
			click(main.findViewById(tabs[i]));
			show(names[i], main);
		}
	}
}
