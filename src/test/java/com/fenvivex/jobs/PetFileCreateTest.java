/*
 * Walks the create-pet-file screen and its sub-screens with Robolectric, using a location fix
 * placed by create. A sub-screen's result comes back in one of two ways. answer takes the next
 * started Intent, checks its class and feeds back a chosen result without running the sub-screen.
 * Otherwise the real sub-screen is driven and its result passed back with returnResult. The
 * FileImageView shadow applies to the whole class through Config, so image views can show a picked
 * file Uri.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.Looper;
import android.app.Dialog;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.ClipImageActivity;
import com.fenvivex.activity.CreatePetFileActivity;
import com.fenvivex.activity.SelectMyPetActivity;
import com.fenvivex.activity.SelectPetTypeActivity;
import com.fenvivex.activity.MyPetFileListActivity;
import com.fenvivex.activity.PetFileModifyHeaderActivity;
import com.fenvivex.activity.SelectPetPurposeActivity;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a pet file and its sub-screens. */
@Config(shadows = PetFileCreateTest.FileImageView.class)
public class PetFileCreateTest extends JobTestBase {
	/** Robolectric's ImageDecoder can't read a file Uri: the picked header file is shown decoded by BitmapFactory. */
	@Implements(ImageView.class)
	public static class FileImageView extends org.robolectric.shadows.ShadowView {
		/**
		 * The ImageView this shadow is bound to, injected by Robolectric.
		 */
		@RealObject ImageView real;

		@Implementation
		protected void setImageURI(Uri uri) {
			// Decodes the file at the Uri's path, so it only works for file Uris, which are the
			// ones these tests pass.
			real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}

	static ImageUploadAttach header() throws Exception {
		// A 40x30 bitmap is written as PNG to a temp file and the attach holds both; that width of
		// 40 reappears in the stored header.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		File f = File.createTempFile("header", ".png");
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		return new ImageUploadAttach(f, b);
	}

	/** The sub-screen the app just asked for (of class cls) answers at once with this result. */
	static void answer(Activity parent, Class<?> cls, int resultCode, Intent data) {
		// The Intent comes from the application's queue, so this is called right after the click
		// that starts the sub-screen. The class check fails if anything else was started.
		Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), req.getComponent().getClassName());
		shadowOf(parent).receiveResult(req, resultCode, data);
		// Idling the main looper lets the parent finish handling the result before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Store.Pet lastPet(Store.User owner) {
		// Returns the owner's pet met last while iterating the pets map, or null if the owner has
		// none.
		Store.Pet last = null;
		synchronized (store()) { for (Store.Pet p : store().pets.values()) if (p.owner == owner) last = p; }
		return last;
	}

	/** My pet files → title "+" → the create screen, with a location fix ready. */
	static CreatePetFileActivity create(MyPetFileListActivity list) {
		// The device location is placed before the create screen opens, and the screen then shows
		// the address text for that fix.
		placeDevice(30.27, 120.15, false, "浙江省", "杭州市", "西湖区", "文三路");
		click(titleWidget(list, 0));
		CreatePetFileActivity c = next(CreatePetFileActivity.class);
		waitForText(c, "中国浙江省杭州市西湖区");
		return c;
	}

	@Test
	public void createPetFileUploadsHeaderThenCreates() throws Exception {
		Store.User me = signIn("13900000101", "secret1");
		MyPetFileListActivity list = start(MyPetFileListActivity.class, null);
		waitForText(list, "还没有宠物档案，去创建");
		CreatePetFileActivity c = create(list);
		click(c.findViewById(R.id.headerWidget));
		// The header sub-screen answers with OK and the attach under result, without being opened.
		answer(c, PetFileModifyHeaderActivity.class, Activity.RESULT_OK, new Intent().putExtra("result", header()));
		type(c.findViewById(R.id.nickNameEditText), "旺财");
		click(c.findViewById(R.id.maleRadioBt));
		// Without a purpose, confirm gives the missing-purpose toast and nothing is submitted.
		click(c.findViewById(R.id.confirmButton));
		assertEquals("你尚未选择用途。", ShadowToast.getTextOfLatestToast());
		click(c.findViewById(R.id.purposeView));
		// Purpose sale with code 2 and price 800.0, under purposeResult and priceResult.
		answer(c, SelectPetPurposeActivity.class, Activity.RESULT_OK, new Intent().putExtra("purposeResult", new PetPurpose("出售", 2)).putExtra("priceResult", 800.0));
		click(c.findViewById(R.id.confirmButton));
		// After the success toast, the create screen's result goes back to the list, which then
		// shows the new pet.
		waitToast("提交成功！");
		returnResult(list, c);
		waitForText(list, "旺财");
		// The stored pet keeps what was sent: gender 1 from the male button, purpose code 2, price
		// 800, header width 40, the city from the fix, and location[0] as the 120.15 longitude.
		synchronized (store()) {
			Store.Pet p = lastPet(me);
			assertEquals("旺财", p.nickName);
			assertEquals(1, p.gender);
			assertEquals(2, p.purposeCode);
			assertEquals(800.0, p.price, 0);
			assertEquals(40, p.header.width);
			assertEquals("杭州", p.address.city.desc.substring(0, 2));
			assertEquals(120.15, p.location[0], 1e-6);
		}
	}

	@Test
	public void pickHeaderFromAlbumCropsAndReturnsIt() throws Exception {
		signIn("13900000102", "secret1");
		CreatePetFileActivity c = create(start(MyPetFileListActivity.class, null));
		click(c.findViewById(R.id.headerWidget));
		PetFileModifyHeaderActivity h = next(PetFileModifyHeaderActivity.class);
		click(h.findViewById(R.id.imageView));
		clickText(shownDialog(), "修改头像(从相册选择)");
		Intent pick = asked(Intent.ACTION_PICK);
		// The album answer points at a freshly written header file, which the crop screen then
		// opens.
		shadowOf(h).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(header().getFile())));
		ClipImageActivity clip = next(ClipImageActivity.class);
		// Confirming the crop without a drag returns the image, and the header screen shows its
		// confirm once it has it.
		click(clip.findViewById(R.id.confirmWidget));
		returnResult(h, clip);
		waitFor(() -> h.findViewById(R.id.confirmWidget).isShown());
		click(h.findViewById(R.id.confirmWidget));
		// Confirm returns a non-empty file in an ImageUploadAttach under result, and the create
		// screen shows it through FileImageView.
		ImageUploadAttach picked = (ImageUploadAttach) shadowOf(h).getResultIntent().getSerializableExtra("result");
		assertTrue(picked.getFile().length() > 0);
		returnResult(c, h);
		assertNotNull(((ImageView) c.findViewById(R.id.headerImageView)).getDrawable());
	}

	@Test
	public void pickTypeAndBreedFromServerLists() {
		signIn("13900000103", "secret1");
		CreatePetFileActivity c = create(start(MyPetFileListActivity.class, null));
		click(c.findViewById(R.id.selectPetTypeWidget));
		SelectPetTypeActivity t = next(SelectPetTypeActivity.class);
		// Once the type list has loaded, confirming with nothing chosen gives the missing-type
		// toast.
		waitForText(t, "龟");
		click(titleWidget(t, 0));
		assertEquals("你尚未选择一个类别", ShadowToast.getTextOfLatestToast());
		// Choosing a type loads its breeds; confirming without a breed gives the missing-breed
		// toast.
		clickText(t.findViewById(R.id.typeListView), "狗");
		waitForText(t, "哈士奇");
		click(titleWidget(t, 0));
		assertEquals("你尚未选择一个品种", ShadowToast.getTextOfLatestToast());
		clickText(t.findViewById(R.id.breedListView), "哈士奇");
		click(titleWidget(t, 0));
		returnResult(c, t);
		assertEquals("哈士奇", ((TextView) c.findViewById(R.id.petTypeDetailTextView)).getText().toString());
	}

	@Test
	public void pickPurposeAndPrice() {
		signIn("13900000104", "secret1");
		CreatePetFileActivity c = create(start(MyPetFileListActivity.class, null));
		click(c.findViewById(R.id.purposeView));
		SelectPetPurposeActivity p = next(SelectPetPurposeActivity.class);
		waitForText(p, "配种");
		// Commit checks purpose first and price second: sale with no price gives the missing-price
		// toast.
		click(p.findViewById(R.id.commitButton));
		assertEquals("尚未选择用途", ShadowToast.getTextOfLatestToast());
		clickText(p.findViewById(R.id.purposeListView), "出售");
		click(p.findViewById(R.id.commitButton));
		assertEquals("尚未填写价格", ShadowToast.getTextOfLatestToast());
		click(p.findViewById(R.id.priceWidget));
		// The price keypad is the latest dialog shown; the keys 8, 0, 0 and then the right button
		// enter 800.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int b : new int[]{R.id.button8, R.id.button0, R.id.button0, R.id.rightButton}) click(d.findViewById(b));
		click(p.findViewById(R.id.commitButton));
		returnResult(c, p);
		// The text may show 800 or 800.00, with one or more spaces after the purpose name.
		assertTrue(((TextView) c.findViewById(R.id.purposeTextView)).getText().toString().matches("出售 +800(\\.00)?元"));
	}

	@Test
	public void pickParentsFromMyPetsByGender() {
		Store.User me = signIn("13900000105", "secret1");
		// The two pets get explicit genders of 1 and 2, and the father check refuses the one with
		// gender 2.
		store().addPet(me, "大黄", 1, 101, 1, 0, null, null, null).gender = 1;
		store().addPet(me, "小花", 1, 101, 1, 0, null, null, null).gender = 2;
		CreatePetFileActivity c = create(start(MyPetFileListActivity.class, null));
		click(c.findViewById(R.id.selectFatherWidget));
		SelectMyPetActivity f = next(SelectMyPetActivity.class);
		waitForText(f, "选择父亲");
		// Picking the gender-2 pet as father comes back with the must-be-male toast, and no father
		// is set.
		waitForText(f, "小花");
		clickText(f.getWindow().getDecorView(), "小花");
		returnResult(c, f);
		assertEquals("父亲必须是雄性", ShadowToast.getTextOfLatestToast());
		// Picking the gender-1 pet fills in the father's name and shows the father section.
		click(c.findViewById(R.id.selectFatherWidget));
		f = next(SelectMyPetActivity.class);
		waitForText(f, "大黄");
		clickText(f.getWindow().getDecorView(), "大黄");
		returnResult(c, f);
		assertEquals("大黄", ((TextView) c.findViewById(R.id.fatherNickNameTextView)).getText().toString());
		assertTrue(c.findViewById(R.id.fatherContentView).isShown());
	}
}
