/*
 * Covers the petbo feed on MainActivity's second tab and the detail screen opened from a feed row:
 * like and 踩 votes, posting a comment, replying to it and deleting the reply. seedPetbo puts an
 * owner, a pet and the petbo in the Store, feed shows it, and inRow finds controls inside the row
 * that holds a given text.
 */
package com.fenvivex.jobs;

import android.view.View;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetboCircleDetailActivity;
import com.fenvivex.server.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The petbo circle feed, like / 踩, the detail screen from the feed, comments, replies, deletes. */
public class PetboFeedTest extends JobTestBase {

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
		// The vote controls are found inside the row that shows the petbo's text.
		click(inRow(main.getWindow().getDecorView(), "球球第一次游泳", R.id.likedCountLinearLayout));
		waitToast("点赞成功");
		click(inRow(main.getWindow().getDecorView(), "球球第一次游泳", R.id.unlikedCountLinearLayout));
		waitToast("点踩成功");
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

		// The new comment's box and its send control, reportTextView, live in this segment
		// container.
		View seg = detail.findViewById(R.id.petFileCommenListSegmentContainerView);
		type(seg.findViewById(R.id.contentEditText), "真可爱");
		click(seg.findViewById(R.id.reportTextView));
		waitToast("发表成功");
		waitForText(detail, "真可爱");

		View root = detail.getWindow().getDecorView();
		// Replying opens an input box in that comment's row, which is found again by the comment's
		// text.
		click(inRow(root, "真可爱", R.id.replyTextView));
		View box = inRow(root, "真可爱", R.id.contentEditText);
		assertNotNull(box);
		type(box, "谢谢");
		click(inRow(root, "真可爱", R.id.reportTextView));
		waitToast("回复评论成功");
		synchronized (store()) {
			// The comment and its reply are both stored, two in all.
			assertEquals(2, store().comments.size());
		}
		waitForText(detail, "谢谢");
		click(inRow(root, "谢谢", R.id.delectTextView));
		waitToast("删除评论成功");
		synchronized (store()) {
			// Deleting the reply leaves only the first comment, still tied to the petbo.
			assertEquals(1, store().comments.size());
			assertEquals("真可爱", store().comments.values().iterator().next().content);
			assertEquals(b, store().comments.values().iterator().next().petbo);
		}
	}
}
