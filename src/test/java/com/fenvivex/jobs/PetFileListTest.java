/*
 * Checks each way onto a pet file screen from a list (my pets, another user's pets, my collections
 * and the quality list) and the owner's title menu there for editing and deleting. Each test seeds
 * the Store, signs in, opens a list, clicks the pet's row by its text and waits on detail for the
 * name. myPet and myPetMenu chain these steps for the owner's flows.
 */
package com.fenvivex.jobs;

import android.app.Dialog;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.EditPetFileActivity;
import com.fenvivex.activity.MyCollectionActivity;
import com.fenvivex.activity.MyPetFileListActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.QualityPetFileListActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.UserPetFilesListActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.server.Store;
import com.fenvivex.view.PasswordEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenvivex.jobs.PetFileDetailTest.detail;
import static com.fenvivex.jobs.PetFileDetailTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pet file lists, and the owner's edit and delete from the pet file screen. */
public class PetFileListTest extends JobTestBase {

	/** My pet files, then my pet's file screen from its row. */
	static PetFileDetailActivity myPet(Store.User me, String name) {
		// With a pet seeded, the empty-list hint must not show.
		MyPetFileListActivity l = start(MyPetFileListActivity.class, null);
		waitForText(l, name);
		assertFalse(texts(root(l)).contains("还没有宠物档案，去创建"));
		clickText(root(l), name);
		PetFileDetailActivity d = detail();
		waitForText(d, name);
		return d;
	}

	/** My pet's file screen, then the item of its title menu. */
	private static PetFileDetailActivity myPetMenu(Store.User me, String name, String item) {
		PetFileDetailActivity d = myPet(me, name);
		// The first title widget opens a dialog menu, and the item is chosen by its text.
		click(titleWidget(d, 0));
		clickText(shownDialog(), item);
		return d;
	}

	@Test
	public void myPetFilesListAndOpen() {
		Store.User me = signIn("13900000301", "secret1");
		store().addPet(me, "球球", 2, null, 1, 0, null, null, null);
		store().addPet(store().addUser("13900000302", "secret2"), "别人的猫", 2, null, 1, 0, null, null, null);
		PetFileDetailActivity d = myPet(me, "球球");
		// For its owner the bottom bar is hidden and the title menu widget is shown.
		assertFalse(d.findViewById(R.id.bottomPartView).isShown());
		assertTrue(titleWidget(d, 0).isShown());
	}

	@Test
	public void otherUsersPetFiles() {
		signIn("13900000303", "secret1");
		Store.User other = store().addUser("13900000304", "secret2");
		other.nickName = "猫奴";
		store().addPet(other, "雪球", 2, null, 1, 0, null, null, null);
		// The collection screen only serves as the starting activity for the user file screen.
		AppHelper.showUserFileDetailActivity(start(MyCollectionActivity.class, null), other.id);
		UserFileDetailActivity u = next(UserFileDetailActivity.class);
		waitForText(u, "猫奴");
		click(u.findViewById(R.id.petFilesLinearLayout));
		UserPetFilesListActivity l = next(UserPetFilesListActivity.class);
		waitForText(l, "雪球");
		clickText(root(l), "雪球");
		waitForText(detail(), "雪球");
	}

	@Test
	public void myCollections() {
		Store.User me = signIn("13900000305", "secret1");
		Store.Pet p = store().addPet(store().addUser("13900000306", "secret2"), "花花", 1, 102, 2, 500, null, null, null);
		// The collection is added straight to the store as user id, pet id and the current time.
		synchronized (store()) { store().collections.add(new long[]{me.id, p.id, System.currentTimeMillis()}); }
		MyCollectionActivity c = start(MyCollectionActivity.class, null);
		waitForText(c, "花花");
		clickText(root(c), "花花");
		waitForText(detail(), "花花");
	}

	@Test
	public void qualityPetsRankedByServer() {
		Store.User owner = store().addUser("13900000307", "secret1");
		Store.Pet top = store().addPet(owner, "人气王", 1, 103, 2, 900, null, null, null);
		store().addPet(owner, "新来的", 1, 103, 2, 900, null, null, null);
		// Five distinct like entries, ids -1 to -5, go into the top pet's like set, while the
		// other pet gets none.
		synchronized (store()) { for (long u = 1; u <= 5; u++) store().votes.computeIfAbsent("petLike:" + top.id, k -> new java.util.HashSet<>()).add(-u); }
		QualityPetFileListActivity q = start(QualityPetFileListActivity.class, null);
		waitForText(q, "人气王");
		String shown = texts(root(q));
		// The order holds if the unliked pet is not shown at all, or is shown after the liked one.
		assertTrue(shown, !shown.contains("新来的") || shown.indexOf("人气王") < shown.indexOf("新来的"));
		clickText(root(q), "人气王");
		waitForText(detail(), "人气王");
	}

	@Test
	public void ownerEditsPetFile() {
		Store.User me = signIn("13900000308", "secret1");
		Store.Pet p = store().addPet(me, "阿黄", 1, 101, 1, 0, null, null, null);
		PetFileDetailActivity d = myPetMenu(me, "阿黄", "编辑档案基本信息");
		EditPetFileActivity e = next(EditPetFileActivity.class);
		// Waits until the form holds the stored name, which shows that the screen's own load is in
		// before anything is typed.
		waitFor(() -> "阿黄".equals(((android.widget.TextView) e.findViewById(R.id.nickNameEditText)).getText().toString()));
		type(e.findViewById(R.id.nickNameEditText), " ");
		click(e.findViewById(R.id.confirmButton));
		// The toast is read with no waiting, so the blank name is rejected on the edit screen
		// itself.
		assertEquals("你尚未填写宠物昵称。", ShadowToast.getTextOfLatestToast());
		type(e.findViewById(R.id.nickNameEditText), "阿黄二世");
		type(e.findViewById(R.id.petDescEditText), "很乖");
		click(e.findViewById(R.id.confirmButton));
		waitToast("提交成功！");
		// Hands the edit screen's result back to the file screen, which then shows the new name.
		returnResult(d, e);
		waitForText(d, "阿黄二世");
		synchronized (store()) {
			assertEquals("阿黄二世", p.nickName);
			assertEquals("很乖", p.desc);
			// The breed code given to addPet is unchanged by the edit.
			assertEquals(Integer.valueOf(101), p.breedCode);
		}
	}

	@Test
	public void ownerDeletesPetFileWithPassword() {
		Store.User me = signIn("13900000309", "secret1");
		Store.Pet p = store().addPet(me, "小黑", 1, 101, 1, 0, null, null, null);
		PetFileDetailActivity d = myPetMenu(me, "小黑", "删除宠物档案");
		Dialog pw = ShadowDialog.getLatestDialog();
		((PasswordEditText) pw.findViewById(R.id.passwordEditText)).setText("secret1");
		clickText(pw.getWindow().getDecorView(), "确定");
		waitToast("删除成功");
		// A successful delete closes the file screen and removes the pet from the store.
		assertTrue(d.isFinishing());
		synchronized (store()) { assertFalse(store().pets.containsKey(p.id)); }
	}
}
