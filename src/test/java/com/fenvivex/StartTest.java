/*
 * Drives the launcher chain under Robolectric against the test server's store. The first test
 * seeds a user, a pet and a petbo post so that the main tabs must show data from the server. The
 * second test clears the first-start flag so the guide pages are skipped. launcherIntent is shared
 * with StartApp so both start the app the way the home screen would.
 */
package com.fenvivex;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fenvivex.activity.GuidePageActivity;
import com.fenvivex.activity.InitActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** The start chain: launcher, guide pages on a first start, the main screen and its four tabs. */
public class StartTest extends JobTestBase {

	/**
	 * Resolves the launcher activity through the package manager, which returns null when the
	 * manifest declares no launcher activity for that package.
	 */
	static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvivex");
	}

	@Test
	public void launchShowsGuideThenMainTabsWithServerData() {
		Store.User owner = store().addUser("13900000001", "secret1");
		owner.nickName = "阿花主人";
		// Seeding happens before the launch so the home and circle tabs find these records on
		// their first requests.
		store().addPetbo(store().addPet(owner, "阿花", 1, null, 2, 800, null, null, null), "阿花今天洗澡了", null);

		start(InitActivity.class, launcherIntent());
		waitForStart();
		GuidePageActivity guide = next(GuidePageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPage);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		waitFor(() -> pager.findViewById(R.id.loginNowTextView) != null);
		click(pager.findViewById(R.id.loginNowTextView));

		final MainActivity main = next(MainActivity.class);
		// The pet name and the owner's nickname are both expected on the home tab, which opens
		// first.
		waitForText(main, "阿花");
		waitForText(main, "阿花主人");

		click(main.findViewById(R.id.tab2));
		waitForText(main, "阿花今天洗澡了");
		int[] tabs = {R.id.tab3, R.id.tab4};
		final int[] shown = {R.id.cityImageView, R.id.my_setting};
		for (int i = 0; i < tabs.length; i++) {
			click(main.findViewById(tabs[i]));
			final int id = shown[i];
			// Tabs 3 and 4 are checked by one view that each tab holds becoming shown, not by a
			// text.
			waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
		}
	}

	@Test
	public void laterStartGoesStraightToMain() {
		// With the first-start flag cleared, the next activity after the launcher is expected to
		// be MainActivity, with no guide pages in between.
		com.fenvivex.database.Properties.setFirstStart(false);
		start(InitActivity.class, launcherIntent());
		waitForStart();
		assertNotNull(next(MainActivity.class));
	}
}
