/*
 * Exercises the complaint screen reached from the person tab, and what the app does when the
 * server no longer accepts its session. The post test types text, sends it, reads the saved report
 * back from the store, checks it on every tab, then likes and dislikes it and checks both votes by
 * report id and user id. shownView and find look only at views that are shown, so they return the
 * view on the current tab and not one with the same id on a hidden tab.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.view.View;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.ComplainActivity;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Complaints: tabs, post, like / unlike; forced re-login on a lost session. */
public class SettingsComplainTest extends JobTestBase {

	@Test
	public void postShowsInTabsThenLikeAndUnlike() {
		Store.User u = signIn("13700000001", "secret1");
		final ComplainActivity c = fromPersonTab(R.id.complaintsLayout, ComplainActivity.class);
		waitForText(c, "暂无数据"); // the tab's first load is back, so it can't overwrite the refresh after the post
		type(c.findViewById(R.id.contentEditText), "首页加载太慢了");
		// The counter shows typed length over 256, so seven characters give this text, which also
		// proves the text reached the screen.
		waitForText(c, "7/256");
		click(c.findViewById(R.id.reportTextView));
		waitToast("发表成功");
		waitForText(c, "首页加载太慢了");
		long id;
		synchronized (store()) {
			// This test has posted only one report, so the first value in the map is the one just
			// sent.
			Store.Report r = store().reports.values().iterator().next();
			assertEquals("首页加载太慢了", r.content);
			assertEquals(u, r.user);
			id = r.id;
		}
		// The new post must appear on the other two tabs as well.
		for (int tab : new int[]{R.id.tab2, R.id.tab3}) {
			click(c.findViewById(tab));
			waitForText(c, "首页加载太慢了");
		}
		// Like and dislike are separate votes, so the same user can hold both at once.
		click(shownView(c, R.id.likedCountLinearLayout));
		waitToast("点赞成功");
		click(shownView(c, R.id.unlikedCountLinearLayout));
		waitToast("点踩成功");
		synchronized (store()) {
			// Votes are stored per key made of the kind and the report id, each holding the ids of
			// the users who voted.
			assertTrue(store().votes.get("reportLike:" + id).contains(u.id));
			assertTrue(store().votes.get("reportUnlike:" + id).contains(u.id));
		}
	}

	@Test
	public void emptyTextKeepsSendDisabled() {
		signIn("13700000002", "secret1");
		ComplainActivity c = fromPersonTab(R.id.complaintsLayout, ComplainActivity.class);
		View send = c.findViewById(R.id.reportTextView);
		// Send starts unclickable, and even a single space enables it, so only truly empty text
		// keeps it off.
		assertFalse(send.isClickable());
		type(c.findViewById(R.id.contentEditText), " ");
		assertTrue(send.isClickable());
	}

	@Test
	public void lostSessionForcesLogin() {
		signIn("13700000003", "secret1");
		// Clearing every session leaves the app holding a token that the server no longer knows.
		synchronized (store()) { store().sessions.clear(); }
		// the person tab asks the server for the user's data, which the lost session makes it refuse
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(main.findViewById(R.id.tab4));
		android.app.Dialog d = dialog("登录已失效", 0);
		// By the time the dialog shows, the stored user has already been removed locally.
		assertNull(com.fenvivex.database.Properties.getUser());
		click(d.findViewById(R.id.rightButton));
		LoginActivity login = next(LoginActivity.class);
		// Back on the login screen leads to the main screen rather than leaving the app.
		login.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		next(MainActivity.class);
	}

	/** The first shown view with this id on the current tab. */
	static View shownView(ComplainActivity c, int id) {
		View found = find(c.getWindow().getDecorView(), id);
		assertTrue("no shown view " + id, found != null);
		return found;
	}

	static View find(View v, int id) {
		// A hidden view stops the search for its whole subtree, because isShown is false for all
		// of its descendants too.
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		return null;
	}
}
