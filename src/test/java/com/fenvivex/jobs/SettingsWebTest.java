/*
 * Covers screens that show web pages or share content: the orders page in WapActivity, links
 * leaving it, the about screen's share dialog and share preview, copying the app link, the
 * gallery's selection mode and the settings test entry. Shares are checked through each ShareSDK
 * Platform's shared list, counted before and after, so entries from earlier tests don't matter.
 * withText finds a view by its text and climbs to the nearest ancestor that has a click listener,
 * because the listener may sit on a container around the text.
 */
package com.fenvivex.jobs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.AboutUsActivity;
import com.fenvivex.activity.BusinessCooperationActivity;
import com.fenvivex.activity.GalleryActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.SelectAddress4FilterActivity;
import com.fenvivex.activity.SettingActivity;
import com.fenvivex.activity.SharePreviewActivity;
import com.fenvivex.activity.WapActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app web pages, my orders, about us, share dialog and preview, debug helpers. */
public class SettingsWebTest extends JobTestBase {

	static WapActivity openMyOrders() {
		return fromPersonTab(R.id.my_order, WapActivity.class);
	}

	static SettingActivity settings() {
		return start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
	}

	/** The clickable view that shows this text (a title widget). */
	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Matching is a case-insensitive contains test, and the first view found is used.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no view shows " + text, found.isEmpty());
		View v = found.get(0);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		// The climb stops at the first view with a listener or at the root, so a text with no
		// clickable ancestor returns the topmost view.
		return v;
	}

	@Test
	public void myOrdersLoadsOwnHostPageWithToken() throws Exception {
		signIn("13600000001", "secret1");
		WapActivity w = openMyOrders();
		waitForText(w, "我的订单");
		ShadowWebView web = shadowOf((WebView) w.findViewById(R.id.webView));
		// The page comes from the test server's own host, and the token is sent in the header that
		// is read next.
		assertEquals(server.url() + "/share/myorder.html", web.getLastLoadedUrl());
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		assertEquals(Properties.getToken(), headers.get("Fenvivex-Ring"));
		// the page the server serves for that load names the signed-in user's orders
		HttpURLConnection c = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
		c.setRequestProperty("Fenvivex-Ring", headers.get("Fenvivex-Ring"));
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("您暂无订单"));
		}
	}

	@Test
	public void ownHostPetLinkOpensNativeScreenForeignLinkGetsClose() {
		Store.User u = signIn("13600000002", "secret1");
		Store.Pet pet = store().addPet(u, "豆豆", 1, null, 2, 500, null, null, null);
		WapActivity w = openMyOrders();
		WebView webView = (WebView) w.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(webView);
		// Calling the client directly stands for a link tap: a pet link on the app's own host
		// opens the native detail screen.
		web.getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "/share/petfile?petId=" + pet.id);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PetFileDetailActivity.class.getName(), opened.getComponent().getClassName());

		// A foreign link is loaded in the WebView itself, without the token header, and a close
		// control appears.
		web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/news");
		assertEquals("https://www.example.org/news", web.getLastLoadedUrl());
		assertNull(web.getLastAdditionalHttpHeaders().get("Fenvivex-Ring"));
		waitForText(w, "关闭");
		// Back walks the web history before it closes the screen (Robolectric's WebView loads no
		// page, so the two loads are entered into its history as the engine would)
		web.pushEntryToHistory(server.url() + "/share/myorder.html");
		web.pushEntryToHistory(web.getLastLoadedUrl());
		// With two history entries, back goes back once in the page and leaves the screen open.
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(w.isFinishing());
		click(withText(w.getWindow().getDecorView(), "关闭"));
		assertTrue(w.isFinishing());
	}

	@Test
	public void aboutUsSharesAppAndOpensBusinessCooperation() {
		click(settings().findViewById(R.id.aboutUs));
		AboutUsActivity about = next(AboutUsActivity.class);
		waitForText(about, "关于汪喵乐园");
		click(about.findViewById(R.id.shapeLayout));
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// Counting before the tap isolates this share from earlier entries in the list.
		int before = wechat.shared.size();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.weChatFriendsView));
		assertEquals(before + 1, wechat.shared.size());
		assertEquals("汪喵乐园", wechat.shared.get(before).get("title"));
		// Choosing a target dismisses the share dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(about.findViewById(R.id.businessCooperation));
		BusinessCooperationActivity b = next(BusinessCooperationActivity.class);
		waitForText(b, "商务合作");
		click(b.findViewById(R.id.emailView));
		// Tapping the email view starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void sharePreviewEditsAndSharesToWeibo() {
		click(settings().findViewById(R.id.aboutUs));
		AboutUsActivity about = next(AboutUsActivity.class);
		click(about.findViewById(R.id.shapeLayout));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sinaBlogView));
		SharePreviewActivity p = next(SharePreviewActivity.class);
		waitForText(p, "分享到新浪微博");
		type(p.findViewById(R.id.descEditText), "快来看看");
		waitForText(p, "10/140");
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		int before = weibo.shared.size();
		click(p.findViewById(R.id.commitButton));
		waitToast("成功分享到新浪微博");
		// The shared text is the typed description followed by a separator and the app link.
		assertEquals("快来看看；更多详情：https://www.wangmiao.example", weibo.shared.get(before).get("text"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void copyPutsLinkOnClipboard() {
		click(settings().findViewById(R.id.aboutUs));
		AboutUsActivity about = next(AboutUsActivity.class);
		click(about.findViewById(R.id.shapeLayout));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.copyView));
		assertEquals("已复制链接到粘贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://www.wangmiao.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void galleryTogglesSelectionModeAndTestOpensAddressFilter() {
		SettingActivity s = settings();
		click(s.findViewById(R.id.appGallery));
		GalleryActivity g = next(GalleryActivity.class);
		waitForText(g, "图片和视频");
		// The selection label toggles the bottom bar on, and cancel hides it again.
		click(withText(g.getWindow().getDecorView(), "选择"));
		assertTrue(g.findViewById(R.id.bottomView).isShown());
		click(withText(g.getWindow().getDecorView(), "取消"));
		assertFalse(g.findViewById(R.id.bottomView).isShown());

		// The settings screen is still alive under the gallery, and its test entry opens the
		// address picker.
		click(s.findViewById(R.id.testWidget));
		next(SelectAddress4FilterActivity.class);
	}
}
