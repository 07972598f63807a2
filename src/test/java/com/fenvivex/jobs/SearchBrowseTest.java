/*
 * Covers the home and discovery entry points into pet search results, home ads, and finding the
 * current city at start-up. pet() seeds pets with a type, breed, purpose and place.
 * placeDeviceIn() sets the fix and its reverse geocoding. startMain() starts MainActivity
 * directly. Each shortcut or tile then opens a SearchPetFileResultListActivity, taken with
 * results(). listed() checks its rows by pet name, so each test can assert which seeded pets show
 * up and which do not.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.SearchPetFileResultListActivity;
import com.fenvivex.activity.WapActivity;
import com.fenvivex.database.Properties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.fenvivex.jobs.SearchJobsTest.pet;
import static com.fenvivex.jobs.SearchJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home shortcuts, discovery tiles, home ads, current-city detection at start-up. */
public class SearchBrowseTest extends JobTestBase {

	/** Puts the device at a fix whose reverse geocoding gives the named place. */
	static void placeDeviceIn(String province, String city, String district) {
		// The coordinates and the street are fixed; only the named province, city and district
		// change between callers.
		placeDevice(23.13, 113.32, false, province, city, district, "天河路");
	}

	static MainActivity startMain() {
		// MainActivity is started directly, skipping the launcher path that personTab uses.
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	static SearchPetFileResultListActivity results() {
		return next(SearchPetFileResultListActivity.class);
	}

	static boolean listed(SearchPetFileResultListActivity r, String name) {
		// Matches a pet name against the text of the list's current rows, so it only sees rows
		// already loaded.
		return rows((ListView) r.findViewById(R.id.fileListView)).contains(name);
	}

	@Test
	public void startUpFindsTheCurrentCity() {
		placeDeviceIn("广东", "广州", "天河");
		startMain();
		waitFor(() -> Properties.getCurrentAddress() != null);
		// The city is saved by code, 440100 for the 广州 fix, while the district is left unset even
		// though geocoding named 天河.
		assertEquals(440100, Properties.getCurrentAddress().getCity().getCode());
		assertNull(Properties.getCurrentAddress().getDistrict());
	}

	@Test
	public void startUpWithoutAFixSaysSo() {
		startMain();
		// Without a fix, the toast is shown and no current address is saved.
		assertEquals("无法获取当前位置，打开GPS及连接上Wifi试试？", ShadowToast.getTextOfLatestToast());
		assertNull(Properties.getCurrentAddress());
	}

	@Test
	public void homeShortcutsOpenResultsByTypeNearbyPurposeAndWapPage() {
		pet("13900000061", "咪咪", 2, 201, 2, "广东省", "广州市", "天河区");
		pet("13900000062", "阿黄", 1, 101, 3, "广东省", "深圳市", "南山区");
		MainActivity main = startMain();
		waitForText(main, "萌猫");
		click(main.findViewById(R.id.function5Widget));
		// Without a current address, the nearby shortcut shows a toast and opens no results.
		assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());

		click(main.findViewById(R.id.function2Widget));
		SearchPetFileResultListActivity byType = results();
		// The results header spells out the active filter. The seeded cat appears and the dog does
		// not.
		waitForText(byType, "已筛选项目： 宠物类型：猫");
		waitFor(() -> listed(byType, "咪咪"));
		assertFalse(listed(byType, "阿黄"));

		click(main.findViewById(R.id.function7Widget));
		SearchPetFileResultListActivity byPurpose = results();
		waitForText(byPurpose, "宠物用途：配种");
		waitFor(() -> listed(byPurpose, "阿黄"));
		assertFalse(listed(byPurpose, "咪咪"));

		click(main.findViewById(R.id.function1Widget));
		WapActivity wap = next(WapActivity.class);
		waitForText(wap, "宠物百科");
		assertEquals(server.url() + "/page/wiki", shadowOf((WebView) wap.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void resultsBeyondTheFirstPageStayLoadable() {
		// Seeds 31 cats, 猫猫0 to 猫猫30, each with its own phone number (...910 to ...940).
		for (int i = 0; i < 31; i++) pet("139000009" + (10 + i), "猫猫" + i, 2, 201, 2, "广东省", "广州市", "天河区");
		MainActivity main = startMain();
		waitForText(main, "萌猫");
		click(main.findViewById(R.id.function2Widget));
		SearchPetFileResultListActivity cats = results();
		// 猫猫30 is the last seeded pet, so waiting for it shows that rows past the first page were
		// loaded.
		waitFor(() -> listed(cats, "猫猫30"));
		assertEquals(0, ((ListView) cats.findViewById(R.id.fileListView)).getFooterViewsCount()); // no end-of-list footer yet
	}

	@Test
	public void nearbyShortcutAndCityTileShowPetsOfTheCurrentCity() {
		pet("13900000071", "咪咪", 2, 201, 2, "广东省", "广州市", "天河区");
		pet("13900000072", "阿黄", 1, 101, 3, "广东省", "深圳市", "南山区");
		pet("13900000073", "豆豆", 2, 201, 2, "广东省", "广州市", "越秀区");
		placeDeviceIn("广东省", "广州市", "天河区");
		MainActivity main = startMain();
		// The current city must be saved before the nearby shortcut can search by it.
		waitFor(() -> Properties.getCurrentAddress() != null);
		waitForText(main, "萌猫");
		click(main.findViewById(R.id.function5Widget));
		SearchPetFileResultListActivity nearby = results();
		waitForText(nearby, "地区：广东省 广州市");
		// Both 广州 pets are listed, in two districts, so nearby filters by city only.
		waitFor(() -> listed(nearby, "咪咪") && listed(nearby, "豆豆"));
		assertFalse(listed(nearby, "阿黄"));

		click(main.findViewById(R.id.tab3));
		// The city tile may not exist until the discovery tab has built its views, so null is
		// checked before isShown.
		waitFor(() -> main.findViewById(R.id.cityImageView) != null && main.findViewById(R.id.cityImageView).isShown());
		click(main.findViewById(R.id.cityImageView));
		SearchPetFileResultListActivity city = results();
		waitFor(() -> listed(city, "咪咪") && listed(city, "豆豆"));
		assertFalse(listed(city, "阿黄"));
	}

	@Test
	public void discoveryTilesOpenResultsByTypeAndByServerBreed() {
		pet("13900000081", "咪咪", 2, 202, 2, "广东省", "广州市", "天河区");
		pet("13900000082", "阿黄", 1, 101, 3, "广东省", "深圳市", "南山区");
		MainActivity main = startMain();
		click(main.findViewById(R.id.tab3));
		waitFor(() -> main.findViewById(R.id.cityImageView) != null && main.findViewById(R.id.cityImageView).isShown());
		click(main.findViewById(R.id.cityImageView));
		// As with the nearby shortcut, the city tile needs a current address.
		assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());
		click(main.findViewById(R.id.catImageView));
		SearchPetFileResultListActivity cats = results();
		waitFor(() -> listed(cats, "咪咪"));
		assertFalse(listed(cats, "阿黄"));

		FrameLayout tiles = (FrameLayout) main.findViewById(R.id.frameLayout);
		// The server sends five tiles. The first is the 金毛 breed, which matches only 阿黄's seeded
		// breed.
		waitFor(() -> tiles.getChildCount() == 5);
		click(tiles.getChildAt(0));
		SearchPetFileResultListActivity breed = results();
		waitForText(breed, "宠物类型：金毛；");
		waitFor(() -> listed(breed, "阿黄"));
		assertFalse(listed(breed, "咪咪"));
	}

	@Test
	public void homeAdsSlideAndOpenTheirPage() {
		MainActivity main = startMain();
		waitForText(main, "领养代替购买");
		Gallery gallery = (Gallery) main.findViewById(R.id.slowGallery);
		RadioGroup dots = (RadioGroup) main.findViewById(R.id.galleryRaidoGroup);
		// Two ads give two dots, and the dot with id 0 is checked at first.
		assertEquals(2, dots.getChildCount());
		assertEquals(0, dots.getCheckedRadioButtonId());
		// Advancing the main looper by 2600 ms lets the slide timer move the gallery to the second
		// ad.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		waitFor(() -> gallery.getSelectedItemPosition() == 1 && dots.getCheckedRadioButtonId() == 1);
		// Clicking the selected second ad opens its page, /page/ad2.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		WapActivity wap = next(WapActivity.class);
		waitForText(wap, "春季驱虫提醒");
		assertEquals(server.url() + "/page/ad2", shadowOf((WebView) wap.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
