/*
 * Drives the profile screens against the test server through the shared job test base. Each test
 * signs in, reaches a screen through the ProfileEditJobsTest helpers, taps views, and checks what
 * the server or the stored Properties user produced. get fetches a served page so its content can
 * be checked. decodeQr reads back the text encoded in a dialog's bitmap. storedUser rewrites
 * whatever user Properties holds to control the nickname a screen shows, so the tests call it
 * after signIn.
 */
package com.fenvivex.jobs;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.MyFileDetailActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.WapActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.server.Store;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs: credit rules page, my QR card, sharing my profile, another user's profile. */
public class ProfileCardJobsTest extends JobTestBase {

	static String get(String url) throws Exception {
		// The \\A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty body makes next() throw.
		try (InputStream in = new URL(url).openStream()) { return new Scanner(in, "UTF-8").useDelimiter("\\A").next(); }
	}

	static String decodeQr(ImageView v) throws Exception {
		// The cast expects the view to hold a BitmapDrawable; any other drawable fails the test
		// here.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies every pixel row by row with a stride equal to the width, the flat layout
		// RGBLuminanceSource takes.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer turns luminance into black and white; decode throws when no QR code is
		// found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** Leaves the stored user as a login answer would: the server's gender, and the given nickname. */
	static void storedUser(String nickName) {
		User me = Properties.getUser();
		me.setGender(UserGender.UNKNOW);
		me.setNickName(nickName);
		// Writing the user back is what lets screens that read Properties show the new nickname.
		Properties.saveUser(me);
	}

	@Test
	public void creditRulesPageFromTheServer() throws Exception {
		signIn("13800000301", "secret1");
		MyFileDetailActivity d = ProfileEditJobsTest.detail();
		click(d.findViewById(R.id.creditWidget));
		WapActivity wap = next(WapActivity.class);
		waitForText(wap, "用户信誉规则");
		WebView web = (WebView) wap.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/page/creditrule", url);
		// The web view must send the session token in the Fenvivex-Ring header, the same value
		// Properties holds after signIn.
		assertEquals(Properties.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Fenvivex-Ring"));
		// Fetches the URL directly to confirm that the server serves the rules page at that
		// address.
		assertTrue(get(url).contains("信用规则"));
	}

	@Test
	public void myQrCardLeadsToMyProfilePage() throws Exception {
		Store.User me = signIn("13800000311", "secret1");
		storedUser("二维码主人");
		MainActivity main = ProfileEditJobsTest.personTab();
		click(main.findViewById(R.id.qrCodeImageView));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("二维码主人"));
		String qr = decodeQr((ImageView) dialog.findViewById(R.id.myImageView));
		// The code encodes server.url() plus /qr/user/ and the id. Fetching it must give a page
		// that points to the share personfile page for the same id, so id 7 gives targetUserId=7.
		assertEquals(server.url() + "/qr/user/" + me.id, qr);
		assertTrue(get(qr).contains("/share/personfile?targetUserId=" + me.id));
		dialog.dismiss();
		storedUser("改名之后"); // renamed elsewhere; the tab shows the user again on its return
		// Leaving for tab1 and coming back to tab4 makes the person tab read the stored user
		// again, so the next dialog shows the new name.
		click(main.findViewById(R.id.tab1));
		click(main.findViewById(R.id.tab4));
		click(main.findViewById(R.id.qrCodeImageView));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("改名之后"));
	}

	@Test
	public void shareMyProfileNeedsANickname() {
		Store.User me = signIn("13800000321", "secret1");
		// An empty nickname counts as incomplete, so the share tap shows a toast and not the share
		// dialog.
		storedUser("");
		MainActivity main = ProfileEditJobsTest.personTab();
		click(main.findViewById(R.id.shareImageView));
		assertEquals("您的信息不完整，请先完善信息...", ShadowToast.getTextOfLatestToast());
		storedUser("分享达人");
		click(main.findViewById(R.id.shareImageView));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// wechat.shared keeps each share in order, so the entry added by the tap sits at index
		// before.
		int before = wechat.shared.size();
		click(dialog.findViewById(R.id.weChatFriendsView));
		assertEquals(before + 1, wechat.shared.size());
		Platform.ShareParams sp = wechat.shared.get(before);
		assertEquals("分享达人", sp.get("title"));
		assertEquals(server.url() + "/qr/user/" + me.id, sp.get("url"));
		// Choosing a platform also closes the share dialog.
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void anotherUsersProfileDialAndCopy() {
		Store.User me = signIn("13800000331", "secret1");
		Store.User other = store().addUser("13800000332", "secret2");
		synchronized (store()) {
			other.nickName = "狗狗达人";
			other.telephone = "010-12345678";
			other.wechat = "wx_dog";
			other.introduction = "家有三只柯基";
			// A follow row is follower id, followed id and time, so this row makes me follow other
			// and the profile must show the followed label.
			store().follows.add(new long[]{me.id, other.id, System.currentTimeMillis()});
		}
		MainActivity main = ProfileEditJobsTest.personTab();
		AppHelper.showUserFileDetailActivity(main, other.id);
		UserFileDetailActivity a = next(UserFileDetailActivity.class);
		waitForText(a, "狗狗达人的个人档案");
		waitForText(a, "010-12345678");
		waitForText(a, "家有三只柯基");
		waitForText(a, "已关注");
		click(a.findViewById(R.id.telephoneRightIconImageView));
		Intent dial = asked(Intent.ACTION_DIAL);
		// The dash is dropped from the dial URI: 010-12345678 becomes tel:01012345678.
		assertEquals("tel:01012345678", dial.getDataString());
		click(a.findViewById(R.id.wechatRightIconImageView));
		// The toast shows the copied id, a newline and a notice, while the clipboard's first item
		// holds only the id.
		assertEquals("wx_dog\n已复制到黏贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wx_dog", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
