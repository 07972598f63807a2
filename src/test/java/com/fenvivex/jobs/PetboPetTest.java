/*
 * Exercises a pet's petbos from its pet file screen. One test likes a petbo, opens its comment
 * screen and comments, then the owner deletes the petbo with a password, which also removes its
 * comments. The other, as a visitor, opens the health petbo list and votes there. Screens are
 * started through AppHelper from MainActivity with a mine flag, and outsideLists tells the
 * screen's own controls from list rows that reuse the same ids.
 */
package com.fenvivex.jobs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetBlogCommentListActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.PetFileDetailHealthPetboListActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A pet's petbo list, its detail screen, deleting my petbo, a pet's health petbos. */
public class PetboPetTest extends JobTestBase {

	private static PetFileDetailActivity petFile(Store.Pet pet, boolean mine) {
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showPetFileDetailActivity(main, pet.id, mine);
		return next(PetFileDetailActivity.class);
	}

	/** The view with this id that is not in a list row (the rows' reply boxes use the same ids). */
	static View outsideLists(View v, int id) {
		// Searches depth first in child order and returns the first match; a ListView's subtree is
		// never searched, and null means there is no match outside lists.
		if (v.getId() == id) return v;
		if (!(v instanceof ViewGroup) || v instanceof android.widget.ListView) return null;
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = outsideLists(((ViewGroup) v).getChildAt(i), id);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void petPetboListOpensDetailAndOwnerDeletesWithPassword() {
		Store.User me = signIn("13900000201", "secret1");
		Store.Pet pet = store().addPet(me, "旺财", 1, null, 2, 500, null, null, null);
		Store.Petbo b = store().addPetbo(pet, "旺财吃骨头", null);
		// A comment by a third user is put straight into the store, tied to both the pet and the
		// petbo, so the comment screen has one to show.
		Store.Comment c = new Store.Comment();
		c.id = "petbo-comment-1"; c.pet = pet; c.petbo = b; c.author = store().addUser("13900000204", "secret4"); c.content = "好香的骨头"; c.time = System.currentTimeMillis();
		synchronized (store()) { store().comments.put(c.id, c); }
		PetFileDetailActivity file = petFile(pet, true);
		waitForText(file, "旺财吃骨头");
		click(inRow(file.getWindow().getDecorView(), "旺财吃骨头", R.id.likedCountLinearLayout));
		waitToast("点赞成功");
		synchronized (store()) { assertTrue(store().votes.get("petboLike:" + b.id).contains(me.id)); }

		click(inRow(file.getWindow().getDecorView(), "旺财吃骨头", R.id.itemWidget));
		PetBlogCommentListActivity detail = next(PetBlogCommentListActivity.class);
		waitForText(detail, "旺财吃骨头");
		waitForText(detail, "好香的骨头");
		View seg = detail.findViewById(R.id.petFileCommenListSegmentContainerView);
		type(seg.findViewById(R.id.contentEditText), "我也想吃");
		click(outsideLists(seg, R.id.reportTextView));
		waitToast("发表成功");
		waitForText(detail, "我也想吃");
		// Two comments now exist: the seeded one and the one just posted.
		synchronized (store()) { assertEquals(2, store().comments.size()); }
		click(titleWidget(detail, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("确定删除宠博？"));
		// The password field is a ViewGroup; the text goes into its first child.
		type(((ViewGroup) d.findViewById(R.id.passwordEditText)).getChildAt(0), "secret1");
		click(d.findViewById(R.id.rightButton));
		waitToast("删除宠博成功");
		synchronized (store()) {
			assertFalse(store().petbos.containsKey(b.id));
			// Deleting the petbo also removed its comments from the store.
			assertTrue(store().comments.isEmpty());
		}
	}

	@Test
	public void healthPetbosOpenTheHealthList() {
		Store.User owner = store().addUser("13900000202", "secret2");
		Store.Pet pet = store().addPet(owner, "咪咪", 1, null, 2, 500, null, null, null);
		Store.Petbo h = store().addPetbo(pet, "咪咪打了疫苗", null);
		// Type and health code are set under the lock before the visitor signs in; the screen then
		// lists this petbo among the health petbos.
		synchronized (store()) { h.type = 3; h.healthCode = 101; }
		Store.User me = signIn("13900000203", "secret3");
		PetFileDetailActivity file = petFile(pet, false);
		waitFor(() -> file.findViewById(R.id.healthPetboGridView) != null
				&& ((android.widget.GridView) file.findViewById(R.id.healthPetboGridView)).getAdapter() != null); // its health petbos are in
		waitForText(file, "疫苗");
		click(file.findViewById(R.id.healthPetboLinearLayout));
		PetFileDetailHealthPetboListActivity list = next(PetFileDetailHealthPetboListActivity.class);
		waitForText(list, "咪咪打了疫苗");
		// The vote is made from the health list's row and must reach the store as my unlike.
		click(inRow(list.getWindow().getDecorView(), "咪咪打了疫苗", R.id.unlikedCountLinearLayout));
		waitToast("点踩成功");
		synchronized (store()) {
			assertTrue(store().votes.get("petboUnlike:" + h.id).contains(me.id));
		}
	}
}
