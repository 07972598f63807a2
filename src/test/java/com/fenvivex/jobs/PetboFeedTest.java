package com.fenvivex.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetboCircleDetailActivity;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** D3-D8: the petbo circle feed, like / 踩, the detail screen from the feed, comments, replies, deletes. */
public class PetboFeedTest extends JobTestBase {

	/** The view with the given id in the shown list row that shows text. */
	static View inRow(View root, String text, int id) {
		if (root instanceof ListView) {
			ListView l = (ListView) root;
			for (int i = 0; i < l.getChildCount(); i++)
				if (texts(l.getChildAt(i)).contains(text) && l.getChildAt(i).findViewById(id) != null) return l.getChildAt(i).findViewById(id);
		} else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = inRow(((ViewGroup) root).getChildAt(i), text, id);
				if (v != null) return v;
			}
		}
		return null;
	}

	static Store.Petbo seedPetbo(String desc) {
		Store.User owner = store().addUser("13900000101", "secret1");
		return store().addPetbo(store().addPet(owner, "球球", 1, null, 2, 500, null, null, null), desc, null);
	}

	private MainActivity feed(String desc) {
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.tab2));
		waitForText(main, desc);
		return main;
	}

	@Test
	public void feedShowsPetbosAndLikeAndUnlikeReachTheServer() {
		Store.Petbo b = seedPetbo("球球第一次游泳");
		Store.User me = signIn("13900000102", "secret2");
		MainActivity main = feed("球球第一次游泳");
		click(inRow(main.getWindow().getDecorView(), "球球第一次游泳", R.id.likedCountLinearLayout));
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		click(inRow(main.getWindow().getDecorView(), "球球第一次游泳", R.id.unlikedCountLinearLayout));
		waitFor(() -> "点踩成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store()) {
			assertTrue(store().votes.get("petboLike:" + b.id).contains(me.id));
			assertTrue(store().votes.get("petboUnlike:" + b.id).contains(me.id));
		}
	}

	@Test
	public void commentReplyAndDeleteOnTheDetailScreen() {
		Store.Petbo b = seedPetbo("球球晒太阳");
		signIn("13900000103", "secret3");
		MainActivity main = feed("球球晒太阳");
		click(inRow(main.getWindow().getDecorView(), "球球晒太阳", R.id.addCommentLayout));
		PetboCircleDetailActivity detail = next(PetboCircleDetailActivity.class);
		waitForText(detail, "球球晒太阳");

		View seg = detail.findViewById(R.id.petFileCommenListSegmentContainerView);
		type(seg.findViewById(R.id.contentEditText), "真可爱");
		click(seg.findViewById(R.id.reportTextView));
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		waitForText(detail, "真可爱");

		View root = detail.getWindow().getDecorView();
		click(inRow(root, "真可爱", R.id.replyTextView));
		View box = inRow(root, "真可爱", R.id.contentEditText);
		assertNotNull(box);
		type(box, "谢谢");
		click(inRow(root, "真可爱", R.id.reportTextView));
		waitFor(() -> "回复评论成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store()) {
			assertEquals(2, store().comments.size());
		}
		waitForText(detail, "谢谢");
		click(inRow(root, "谢谢", R.id.delectTextView));
		waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store()) {
			assertEquals(1, store().comments.size());
			assertEquals("真可爱", store().comments.values().iterator().next().content);
			assertEquals(b, store().comments.values().iterator().next().petbo);
		}
	}
}
