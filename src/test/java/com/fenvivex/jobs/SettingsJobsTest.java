/*
 * Tests the settings screen for a signed-in user and for a guest, logging out, clearing cached
 * server answers, and switching the server environment from settings and from the login header.
 * setHosts sets one system property per ServerEnvironment that points at a path on this test
 * server, and both host tests clear them in finally so later tests see the default host.
 * assertHostOfToastedEnvironment finds the environment named in the latest toast and checks that
 * Properties now holds that environment's address.
 */
package com.fenvivex.jobs;

import android.app.Dialog;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.activity.SettingActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.database.ServerResultSQLiteOpenHepler;
import com.fenvivex.network.RequestFactory.ServerEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings screen, log out, clear cache, the environment switch in settings and login. */
public class SettingsJobsTest extends JobTestBase {

	/** Opens the settings screen the way a user does: the person tab of the main screen, then "设置". */
	static SettingActivity openSettings() {
		return fromPersonTab(R.id.my_setting, SettingActivity.class);
	}

	static void clickDialogButton(int id) {
		// The latest dialog has to still be showing, so a button on an already dismissed dialog is
		// never clicked.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		click(d.findViewById(id));
	}

	@Test
	public void settingsShowsLogoutAndNewVersionMarkForAUser() {
		signIn("13800000001", "secret1");
		// The new-version flag is saved before the screen opens, and the screen then shows the
		// mark.
		Properties.saveHasNewVersion(true);
		SettingActivity s = openSettings();
		waitForText(s, "设置");
		assertTrue(s.findViewById(R.id.logoutWidget).isShown());
		waitForText(s, "发现新版本");
	}

	@Test
	public void guestSeesNoLogoutRow() {
		// There is no sign-in in this test, so the screen sees a guest.
		SettingActivity s = openSettings();
		assertFalse(s.findViewById(R.id.logoutWidget).isShown());
		assertFalse(s.findViewById(R.id.newMessageTextView).isShown());
	}

	@Test
	public void logoutClearsUserAndOpensLogin() {
		signIn("13800000002", "secret1");
		SettingActivity s = openSettings();
		click(s.findViewById(R.id.logoutWidget));
		assertTrue(texts(shownDialog()).contains("确定要退出？"));
		clickDialogButton(R.id.rightButton);
		assertNull(Properties.getUser());
		assertNull(Properties.getToken());
		next(LoginActivity.class);
		assertTrue(s.isFinishing());
	}

	@Test
	public void cleanCacheAsksThenClears() {
		SettingActivity s = openSettings();
		// the main screen stored the server's answer for its home buttons
		final String home = com.fenvivex.network.RequestFactory.homePlatformRequest().getRequestContentString();
		// Waiting until the entry exists makes sure there is something to clear; otherwise the
		// final null check would pass with nothing cleared.
		waitFor(() -> ServerResultSQLiteOpenHepler.readResult(home) != null);
		click(s.findViewById(R.id.cleanCacheWidget));
		assertTrue(texts(shownDialog()).contains("清除缓存将会降低页面加载速度"));
		clickDialogButton(R.id.rightButton);
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(ServerResultSQLiteOpenHepler.readResult(home));
	}

	/** Points every environment at this machine's server through its setting. */
	static void setHosts(boolean on) {
		// An environment named X gets the property fenvivex.host.X with the server URL followed by
		// /X as its value, so every environment has its own address.
		for (ServerEnvironment e : ServerEnvironment.values())
			if (on) System.setProperty("fenvivex.host." + e.name(), server.url() + "/" + e.name());
			else System.clearProperty("fenvivex.host." + e.name());
	}

	/** The host is now the set address of the environment the toast names. */
	static void assertHostOfToastedEnvironment() {
		String shown = ShadowToast.getTextOfLatestToast();
		ServerEnvironment e = null;
		// The toast names the environment through its string form; if no name matches, e stays
		// null and the next line throws.
		for (ServerEnvironment x : ServerEnvironment.values()) if (shown.equals("已将当前环境设为" + x)) e = x;
		assertEquals(server.url() + "/" + e.name(), Properties.getHost());
	}

	@Test
	public void changeHostCyclesEnvironmentsFromTheirSetting() {
		setHosts(true);
		try {
			SettingActivity s = openSettings();
			java.util.Set<String> hosts = new java.util.HashSet<>();
			// One click per environment: the set of hosts only reaches the number of environments
			// if each click moved to an environment not yet seen.
			for (int i = 0; i < ServerEnvironment.values().length; i++) {
				click(s.findViewById(R.id.changeHostWidget));
				assertHostOfToastedEnvironment();
				hosts.add(Properties.getHost());
			}
			assertEquals(ServerEnvironment.values().length, hosts.size());
		} finally {
			setHosts(false);
		}
	}

	@Test
	public void loginHeaderTenTapsSwitchHost() {
		setHosts(true);
		try {
			SettingActivity s = openSettings();
			click(s.findViewById(R.id.accountAndSaveLinearLayout));
			assertTrue(texts(shownDialog()).contains("你还没登录"));
			clickDialogButton(R.id.rightButton);
			LoginActivity login = next(LoginActivity.class);
			// Nine taps leave the host at the plain server URL, and the tenth tap switches to an
			// environment's set address.
			for (int i = 0; i < 9; i++) click(login.findViewById(R.id.headerImageView));
			assertEquals(server.url(), Properties.getHost());
			click(login.findViewById(R.id.headerImageView));
			assertHostOfToastedEnvironment();
		} finally {
			setHosts(false);
		}
	}
}
