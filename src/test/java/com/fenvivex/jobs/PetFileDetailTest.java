/*
 * Drives the pet file detail screen against the test server, as a signed-in user who does not own
 * the pet and as a signed-out visitor. open seeds the Store with an owner, a pet and one petbo,
 * signs a second user in, and reaches the screen by clicking the pet on the quality list, so each
 * test starts from a loaded screen. Comments that must already exist are posted through the
 * server's HTTP API with the author's session. The effects of clicks are then checked in the Store
 * while holding its lock.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.ImageActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.QualityPetFileListActivity;
import com.fenvivex.activity.ReportPetFileActivity;
import com.fenvivex.activity.ReportSuccessActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.WapActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pet file seen by another user, reached from the quality pets list. */
public class PetFileDetailTest extends JobTestBase {
	Store.User owner, me;
	Store.Pet pet;

	/** An owner's pet "豆豆" with a petbo and a comment by the owner; I am signed in as someone else. */
	PetFileDetailActivity open() {
		return open(null);
	}

	/** The same, the pet's father being the owner's male pet of this name (when not null). */
	PetFileDetailActivity open(String father) {
		// Only pets, petbos and comments are emptied, and under the store's lock, so that the
		// checks that take the first comment or expect no comments see only this test's data.
		synchronized (store()) { store().pets.clear(); store().petbos.clear(); store().comments.clear(); }
		owner = store().addUser("13900000201", "secret1");
		owner.nickName = "豆豆主人";
		Store.Pet f = father == null ? null : store().addPet(owner, father, 1, 101, 1, 0, null, null, null);
		pet = store().addPet(owner, "豆豆", 1, 101, 2, 1200, "浙江省", "杭州市", "西湖区");
		// The father is linked only after the pet exists, by setting its gender to 1 and the pet's
		// fatherId on the returned objects; with father null nothing is linked.
		if (f != null) { f.gender = 1; pet.fatherId = f.id; }
		store().addPetbo(pet, "豆豆在草地上", null);
		// Signing in after seeding makes me a second user, so the screen shows someone else's pet.
		me = signIn("13900000202", "secret2");
		QualityPetFileListActivity q = start(QualityPetFileListActivity.class, null);
		waitForText(q, "豆豆");
		clickText(q.getWindow().getDecorView(), "豆豆");
		PetFileDetailActivity d = detail();
		// The petbo tab's count of 1 comes from the single petbo added above; waiting for it means
		// the detail load has finished before a test clicks anything.
		waitForText(d, "宠博(1)");
		return d;
	}

	/** Starts the pet file screen the app asked for, laid out before the server answers /Pet/Detail. */
	static PetFileDetailActivity detail() {
		return next(PetFileDetailActivity.class);
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void viewShowsBasicInfoPetboAndCommentTabs() {
		PetFileDetailActivity d = open();
		waitForText(d, "豆豆在草地上");
		waitForText(d, "金毛");
		waitForText(d, "豆豆主人");
		commentRow(d, owner, "好可爱");
		assertTrue(d.findViewById(R.id.bottomPartView).isShown());
	}

	/** A comment by u made on the server, then its row on the comment tab. */
	View commentRow(PetFileDetailActivity d, Store.User u, String text) {
		// The comment is made on the server before the tab is clicked, so the tab's load already
		// contains it.
		comment(u, text);
		click(d.findViewById(R.id.commentTabTextView));
		waitForText(d, text);
		return row(d, text);
	}

	/** A comment by u on the pet, made through the server's own API. */
	void comment(Store.User u, String text) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/Pet/Comment").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			// The session the store issued for u goes in a request header, so the server records u
			// as the author.
			c.setRequestProperty("Fenvivex-Ring", store().session(u));
			c.getOutputStream().write(("{\"petId\":" + pet.id + ",\"content\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
			assertTrue(read(c.getInputStream()).contains("SUCCESS"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String read(InputStream in) {
		// The \\A delimiter matches only the start of input, so the first token is the whole body;
		// an empty stream yields an empty string.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { return s.hasNext() ? s.next() : ""; }
	}

	@Test
	public void likeAndUnlike() {
		PetFileDetailActivity d = open();
		click(d.findViewById(R.id.likeWidget));
		waitToast("点赞成功");
		click(d.findViewById(R.id.unlikeWidget));
		waitToast("点踩成功");
		// Like and unlike are kept in separate sets keyed by kind and pet id, and the second vote
		// does not remove me from the first.
		synchronized (store()) {
			assertTrue(store().votes.get("petLike:" + pet.id).contains(me.id));
			assertTrue(store().votes.get("petUnlike:" + pet.id).contains(me.id));
		}
	}

	@Test
	public void collectThenUncollect() {
		PetFileDetailActivity d = open();
		// Collecting uses collectLinearLayout while uncollecting uses collectWidget; each stored
		// collection is an array whose first two items are the user id and the pet id.
		click(d.findViewById(R.id.collectLinearLayout));
		waitToast("收藏成功");
		synchronized (store()) { assertTrue(store().collections.stream().anyMatch(c -> c[0] == me.id && c[1] == pet.id)); }
		click(d.findViewById(R.id.collectWidget));
		waitToast("取消收藏成功");
		synchronized (store()) { assertTrue(store().collections.stream().noneMatch(c -> c[0] == me.id)); }
	}

	@Test
	public void reportPetFile() {
		PetFileDetailActivity d = open();
		click(d.findViewById(R.id.reportImageView));
		ReportPetFileActivity r = next(ReportPetFileActivity.class);
		type(r.findViewById(R.id.reportEditText), "   ");
		click(r.findViewById(R.id.confirmButton));
		// The toast is read with no waiting, so blank input is rejected on the report screen
		// itself.
		assertEquals("举报描述为空哦", ShadowToast.getTextOfLatestToast());
		type(r.findViewById(R.id.reportEditText), "冒用别人的照片");
		click(r.findViewById(R.id.confirmButton));
		waitFor(r::isFinishing);
		next(ReportSuccessActivity.class);
		synchronized (store()) {
			Store.Complaint c = store().complaints.get(0);
			assertEquals("PET", c.kind);
			assertEquals(pet.id, c.target);
			assertEquals("冒用别人的照片", c.content);
		}
	}

	@Test
	public void commentOnPetFile() {
		PetFileDetailActivity d = open();
		click(d.findViewById(R.id.publisCommentWidget));
		View box = d.findViewById(R.id.petboAndCommentSegmentContainerView);
		// The input box is inflated inside the segment container only after the publish click, so
		// it is looked up there once it exists.
		waitFor(() -> box.findViewById(R.id.contentEditText) != null);
		waitFor(() -> texts(box).contains("暂无数据")); // the tab's first load is back, so it can't overwrite the post
		type(box.findViewById(R.id.contentEditText), "想要一只");
		click(box.findViewById(R.id.reportTextView));
		waitToast("发表成功");
		waitForText(d, "想要一只");
		synchronized (store()) {
			// open emptied the comments, so the first one left is the comment just posted.
			Store.Comment c = store().comments.values().iterator().next();
			assertEquals("想要一只", c.content);
			assertEquals(me, c.author);
		}
	}

	@Test
	public void commentsShowWhenSignedOut() {
		// No one signs in and open is not used: the pet and its comment are seeded directly, and
		// the screen is started from MainActivity with false as the mine flag.
		owner = store().addUser("13900000203", "secret3");
		pet = store().addPet(owner, "豆豆", 1, 101, 2, 1200, "浙江省", "杭州市", "西湖区");
		comment(owner, "好可爱");
		AppHelper.showPetFileDetailActivity(start(MainActivity.class, null), pet.id, false);
		PetFileDetailActivity d = detail();
		click(d.findViewById(R.id.commentTabTextView));
		waitForText(d, "好可爱");
		assertFalse(row(d, "好可爱").findViewById(R.id.delectTextView).isShown());
	}

	/** The comment row that shows this text. */
	static View row(Activity a, String text) {
		// Climbs from the text's view to the ancestor whose parent is an AdapterView, which is the
		// list item; for text outside any AdapterView the climb passes the root and throws instead
		// of returning.
		View v = find(root(a), text);
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		return v;
	}

	@Test
	public void replyToComment() {
		PetFileDetailActivity d = open();
		click(commentRow(d, owner, "欢迎咨询").findViewById(R.id.replyTextView));
		View r = row(d, "欢迎咨询");
		// The reply box opens inside the comment's row, and its send control stays unclickable
		// until text is typed.
		assertFalse(r.findViewById(R.id.reportTextView).isClickable()); // nothing to send yet
		type(r.findViewById(R.id.contentEditText), "多少钱");
		click(r.findViewById(R.id.reportTextView));
		waitToast("回复评论成功");
		synchronized (store()) {
			Store.Comment c = null;
			for (Store.Comment x : store().comments.values()) if (x.content.equals("多少钱")) c = x;
			assertEquals(owner, c.replyUser);
			assertEquals(me, c.author);
		}
	}

	@Test
	public void deleteOwnComment() {
		PetFileDetailActivity d = open();
		click(commentRow(d, me, "说错了").findViewById(R.id.delectTextView));
		waitToast("删除评论成功");
		assertFalse(texts(root(d)).contains("说错了"));
		synchronized (store()) { assertTrue(store().comments.isEmpty()); }
	}

	@Test
	public void qrCardShareHeaderOwnerAndParents() {
		PetFileDetailActivity d2 = open("老金");
		waitForText(d2, "老金");
		click(d2.findViewById(R.id.qrCodeImageView));
		assertTrue(texts(shownDialog()).contains("豆豆"));
		ShadowDialog.getLatestDialog().dismiss();
		click(d2.findViewById(R.id.shareImageView));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(d2.findViewById(R.id.petHeaderImageView));
		next(ImageActivity.class);
		click(d2.findViewById(R.id.userWidget));
		waitForText(next(UserFileDetailActivity.class), "豆豆主人");
		click(d2.findViewById(R.id.petFatherContentView));
		waitForText(detail(), "老金");
	}

	@Test
	public void buyOpensServerBuyPage() throws Exception {
		PetFileDetailActivity d = open();
		click(d.findViewById(R.id.bottomBuyWidget));
		WapActivity w = next(WapActivity.class);
		waitForText(w, "购买");
		// The shadow WebView only records the loaded URL and its extra headers, so the test
		// fetches the page itself, with the same headers, to check what the server serves.
		WebView web = first(root(w), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/buypage/" + pet.id, url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (Map.Entry<String, String> h : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
		String page = read(c.getInputStream());
		// The page must contain the pet's name and the 1200 given to addPet; the page text itself
		// is the failure message.
		assertTrue(page, page.contains("豆豆") && page.contains("1200"));
	}
}
