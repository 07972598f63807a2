/*
 * Covers the social screens by driving real activities against the test store. Users, pets and
 * follows are seeded directly in store(); screens open from the home tab or the person tab;
 * results are checked in the UI and back in the store. findContaining searches depth first for a
 * visible TextView holding a text, and around and clickRow climb from that view to the row's
 * button or click handler. Follow rows in store().follows are arrays of follower id, followed id
 * and time, and follows() counts them by follower.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.BrowsingRecordActivity;
import com.fenvivex.activity.FansListActivity;
import com.fenvivex.activity.FollowListActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.ReportSuccessActivity;
import com.fenvivex.activity.ReportUserActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Social jobs: follow, follow and fan lists, recommended users, report, browsing history. */
public class SocialJobsTest extends JobTestBase {

	static MainActivity startMain() {
		// Marks the app as already started so MainActivity opens as on a later launch.
		Properties.setFirstStart(false);
		return start(MainActivity.class, new Intent());
	}

	/** The view with the given id in the row (an ancestor of the shown text view holding that text). */
	static View around(View root, String text, int id) {
		View t = findContaining(root, text);
		assertNotNull("\"" + text + "\" not shown:\n" + texts(root), t);
		// Walks up from the text view and searches each ancestor's subtree, so the match closest
		// to the text wins; in a list, the row holding the text is searched before the list
		// itself.
		for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			View w = v.findViewById(id);
			if (w != null) return w;
		}
		throw new AssertionError("no view " + id + " around \"" + text + "\"");
	}

	/** Clicks the nearest clickable view around the shown text (a list row or a panel row). */
	static void clickRow(View root, String text) {
		View v = findContaining(root, text);
		assertNotNull("\"" + text + "\" not shown:\n" + texts(root), v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		click(v);
	}

	static View findContaining(View v, String text) {
		// A view that is not VISIBLE is skipped together with all its children, so only shown text
		// can match.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Matching is by substring, and the first TextView in depth-first order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findContaining(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Opens the other user's file detail from the home tab's recommended users. */
	static UserFileDetailActivity openFromHome(Store.User other) {
		MainActivity main = startMain();
		View users = main.findViewById(R.id.userSegmentContentView); // the pet list above also shows owners' names
		// Recommended users load asynchronously, so the name must appear before the row can be
		// found.
		waitFor(() -> texts(users).contains(other.nickName));
		click(around(users, other.nickName, R.id.itemWidget));
		UserFileDetailActivity d = next(UserFileDetailActivity.class);
		waitForText(d, other.nickName);
		return d;
	}

	static Store.User owner(String phone, String nick, String pet) {
		Store.User u = store().addUser(phone, "secret1");
		u.nickName = nick;
		store().addPet(u, pet, 1, null, 2, 800, null, null, null);
		return u;
	}

	static int follows(Store.User u) {
		synchronized (store()) {
			int n = 0;
			// Counts only the rows whose first element, the follower, is u.
			for (long[] f : store().follows) if (f[0] == u.id) n++;
			return n;
		}
	}

	@Test
	public void followAndUnfollowFromRecommendedUser() {
		final Store.User me = signIn("13800000001", "secret1");
		final Store.User other = owner("13800000002", "豆豆妈", "豆豆");
		final UserFileDetailActivity d = openFromHome(other);
		click(d.findViewById(R.id.followWidget));
		waitForText(d, "已关注");
		synchronized (store()) {
			assertEquals(1, follows(me));
			for (long[] f : store().follows) if (f[0] == me.id) assertEquals(other.id, f[1]);
			// Following sends a message: the newest stored message must have type 1 and the
			// followed user as recipient.
			assertEquals(1, store().messages.get(store().messages.size() - 1).type);
			assertEquals(other, store().messages.get(store().messages.size() - 1).recipient);
		}
		click(d.findViewById(R.id.followWidget));
		// After the second tap the label returns to the unfollowed text, and the store holds no
		// follow for me.
		waitFor(() -> "关注".equals(((TextView) d.findViewById(R.id.followTextView)).getText().toString()));
		assertEquals(0, follows(me));
	}

	/** A fans list whose first load failed loads again from a tap on the failure plate. */
	@Test
	public void fansListLoadsAgainFromTheFailurePlate() {
		Store.User me = signIn("13800000021", "secret1");
		Store.User fan = store().addUser("13800000022", "secret1");
		synchronized (store()) {
			store().follows.add(new long[]{fan.id, me.id, 1});
		}
		MainActivity main = startMain();
		// Nothing listens on port 1 of the loopback address, so the first load fails and the retry
		// plate appears.
		Properties.saveHost("http://127.0.0.1:1"); // nothing answers there
		AppHelper.showFansListActivity(main, me.id, null);
		FansListActivity fans = next(FansListActivity.class);
		waitFor(() -> fans.findViewById(R.id.asynchronousLoadRetryWidget).isShown());
		// The real host is restored before the retry tap, so the second load reaches the server
		// and lists the fan.
		Properties.saveHost(server.url());
		click(fans.findViewById(R.id.asynchronousLoadRetryWidget));
		waitForText(fans, fan.nickName);
	}

	@Test
	public void followsAndFansOfAUserAndUnfollowFromMyList() {
		Store.User me = signIn("13800000011", "secret1");
		Store.User other = owner("13800000012", "球球爸", "球球");
		Store.User fan = store().addUser("13800000013", "secret1");
		Store.User followed = store().addUser("13800000014", "secret1");
		synchronized (store()) {
			// The fan follows other, other follows followed, and me follows followed, so other has
			// one fan and one follow and me has one follow.
			store().follows.add(new long[]{fan.id, other.id, 1});
			store().follows.add(new long[]{other.id, followed.id, 2});
			store().follows.add(new long[]{me.id, followed.id, 3});
		}
		UserFileDetailActivity d = openFromHome(other);
		click(d.findViewById(R.id.followButton));
		FollowListActivity follows = next(FollowListActivity.class);
		waitForText(follows, "球球爸的关注");
		waitForText(follows, followed.nickName);
		click(d.findViewById(R.id.fansButton));
		FansListActivity fans = next(FansListActivity.class);
		waitForText(fans, "球球爸的粉丝");
		waitForText(fans, fan.nickName);

		MainActivity main = startMain();
		click(main.findViewById(R.id.tab4));
		click(main.findViewById(R.id.followWidget));
		FollowListActivity mine = next(FollowListActivity.class);
		waitForText(mine, followed.nickName);
		// Cancelling from my own list removes only my row: follows(me) goes from 1 to 0, while
		// other's follow of the same user stays at 1.
		click(around(mine.getWindow().getDecorView(), followed.nickName, R.id.cancelFollowTextView));
		waitToast("取消关注成功");
		assertEquals(0, follows(me));
		assertEquals(1, follows(other));
	}

	@Test
	public void reportAUser() {
		signIn("13800000021", "secret1");
		Store.User other = owner("13800000022", "咪咪姐", "咪咪");
		UserFileDetailActivity d = openFromHome(other);
		click(d.findViewById(R.id.reportWidget));
		ReportUserActivity r = next(ReportUserActivity.class);
		// Whitespace-only text counts as empty and is refused with a toast, so no complaint is
		// stored.
		type(r.findViewById(R.id.reportEditText), "   ");
		click(r.findViewById(R.id.confirmButton));
		assertEquals("举报描述为空哦", ShadowToast.getTextOfLatestToast());
		type(r.findViewById(R.id.reportEditText), "发广告");
		click(r.findViewById(R.id.confirmButton));
		waitForStart();
		next(ReportSuccessActivity.class);
		synchronized (store()) {
			// Exactly one complaint must exist, aimed at other and holding the typed text.
			assertEquals(1, store().complaints.size());
			assertEquals(other.id, store().complaints.get(0).target);
			assertEquals("发广告", store().complaints.get(0).content);
		}
	}

	@Test
	public void browsingHistoryOpensFromPersonTab() {
		signIn("13800000031", "secret1");
		MainActivity main = startMain();
		click(main.findViewById(R.id.tab4));
		click(main.findViewById(R.id.my_saw_record));
		BrowsingRecordActivity b = next(BrowsingRecordActivity.class);
		waitForText(b, "浏览记录");
		waitForText(b, "宠物");
		// Taps the tab2 view around the second tab's label; the pager must then move to page index
		// 1.
		click(around(b.getWindow().getDecorView(), "用户", R.id.tab2));
		assertTrue(b.findViewById(R.id.tab2).isSelected());
		assertEquals(1, first(b.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).getCurrentItem());
	}
}
