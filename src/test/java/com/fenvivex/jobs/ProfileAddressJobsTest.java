/*
 * Covers the profile address jobs: setting a location from the map screen, or choosing province,
 * city and district from the server's address tree. Both tests open the address screen from the
 * profile detail, check that commit starts disabled, and finish the choice on a child screen. They
 * hand its result back with returnResult, commit, and then check the store and the detail screen.
 */
package com.fenvivex.jobs;

import android.location.Address;

import com.baidu.mapapi.SDKInitializer;
import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.BaiduMapSelectLocationActivity;
import com.fenvivex.activity.MyFileDetailActivity;
import com.fenvivex.activity.MyFileModifyAddressActivity;
import com.fenvivex.activity.SelectAddressActivity;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile job: location from the map screen, or province/city/district from the server's address tree. */
public class ProfileAddressJobsTest extends JobTestBase {

	/**
	 * Waits for the text to be on screen first, so the click does not miss a row that is still
	 * loading.
	 */
	static void clickShown(android.app.Activity a, String text) {
		waitForText(a, text);
		clickText(a.getWindow().getDecorView(), text);
	}

	static MyFileModifyAddressActivity addressScreen(MyFileDetailActivity d) {
		click(d.findViewById(R.id.editAddressWidget));
		MyFileModifyAddressActivity a = next(MyFileModifyAddressActivity.class);
		// Commit must stay unclickable until a location or an address has been chosen.
		assertFalse(a.findViewById(R.id.commitButton).isClickable());
		return a;
	}

	@Test
	public void locationPickedOnTheMap() {
		Store.User me = signIn("13800000201", "secret1");
		gpsFix(39.9087, 116.4605, true);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("北京市");
		place.setLocality("北京市");
		place.setSubLocality("朝阳区");
		place.setThoroughfare("建国门外大街");
		place.setFeatureName("国贸大厦");
		place.setAddressLine(0, "北京市朝阳区建国门外大街1号");
		place.setLatitude(39.9090);
		place.setLongitude(116.4610);
		// The shadow geocoder answers every lookup with this single place, which is what puts 国贸大厦
		// in the map's list.
		shadowOf(SDKInitializer.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(place));

		MyFileDetailActivity d = ProfileEditJobsTest.detail();
		MyFileModifyAddressActivity a = addressScreen(d);
		click(a.findViewById(R.id.locationWidget));
		BaiduMapSelectLocationActivity map = next(BaiduMapSelectLocationActivity.class);
		waitForText(map, "国贸大厦");
		// Confirming before any row is ticked must only show a toast and leave the map open.
		clickShown(map, "确定");
		assertEquals("请从列表中勾选一个位置", ShadowToast.getTextOfLatestToast());
		clickShown(map, "国贸大厦");
		clickShown(map, "确定");
		returnResult(a, map);
		waitForText(a, "已定位");
		assertTrue(a.findViewById(R.id.commitButton).isClickable());
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		synchronized (store()) {
			// Index 1 holds the chosen place's latitude, 39.9090, not the GPS fix's 39.9087, which
			// shows the picked row is what gets saved.
			assertEquals(39.9090, me.location[1], 1e-6);
			assertEquals("朝阳区", me.address.district.desc);
			// The detail is the thoroughfare and the feature name joined with no space.
			assertEquals("建国门外大街国贸大厦", me.address.detail);
		}
		returnResult(d, a);
		waitForText(d, "已定位");
	}

	@Test
	public void addressFromTheServersTree() {
		Store.User me = signIn("13800000211", "secret1");
		MyFileDetailActivity d = ProfileEditJobsTest.detail();
		MyFileModifyAddressActivity a = addressScreen(d);
		click(a.findViewById(R.id.provinceCityDistrictWidget));
		SelectAddressActivity s = next(SelectAddressActivity.class);
		String[] levels = {"广东省", "深圳市", "南山区"};
		String[] missing = {"请选择省份", "请选择城市", "请选择行政区"};
		// For each level, confirming before choosing gives that level's prompt, and then the level
		// is chosen. For i=0, confirm gives 请选择省份 and then 广东省 is clicked; the loop ends after
		// 南山区.
		for (int i = 0; i < 3; i++) {
			waitForText(s, levels[i]);
			clickShown(s, "确定");
			assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
			clickShown(s, levels[i]);
		}
		clickShown(s, "确定");
		returnResult(a, s);
		waitForText(a, "南山区");
		type(a.findViewById(R.id.detailEditText), "科技园1号");
		// Leaving with unsaved changes must ask first and keep the screen open.
		click(a.findViewById(R.id.backImageView));
		assertTrue(texts(shownDialog()).contains("你修改的所在地信息还没有上传，确定要退出吗？"));
		assertFalse(a.isFinishing());
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		synchronized (store()) {
			assertNotNull(me.address);
			// The stored district is the server tree's code for 南山区, not its text.
			assertEquals(440305, me.address.district.code);
			assertEquals("科技园1号", me.address.detail);
		}
		returnResult(d, a);
		// Shows that the detail screen refreshed from the returned result.
		waitForText(d, "科技园1号");
	}
}
