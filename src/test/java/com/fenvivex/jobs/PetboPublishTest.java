/*
 * Covers publishing petbos, which are posts about a pet, from the pet file screen: the title menu,
 * the kind of petbo, the photo source, the publish form and the label picker. publishMenu opens
 * the menu on a pet file, and publishScreen answers the picker or camera intent to reach the
 * publish screen. Each test sets a located GPS fix before pressing the location widget, because
 * the commit button stays unclickable until a location is shown. Results are checked in the server
 * store under synchronized(store()) through petbo, which finds a post by its text.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.PublishPetBlogActivity;
import com.fenvivex.activity.SelectBitmapsActivity;
import com.fenvivex.activity.SelectLabelActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.network.enumtype.PetboMethod;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing normal and label petbos from a pet file, picking a label. */
public class PetboPublishTest extends JobTestBase {

	/** A GPS fix in Hangzhou that the geocoder names. */
	static void located() {
		// Arguments: latitude, longitude, a fix flag, then the province, city, district and street
		// the geocoder returns.
		placeDevice(30.26, 120.13, true, "浙江省", "杭州市", "西湖区", "文三路");
	}

	/** My pet's file, its title menu "发宠博" and then the kind chosen. */
	static PetFileDetailActivity publishMenu(Store.Pet pet, String kind) {
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showPetFileDetailActivity(main, pet.id, true);
		PetFileDetailActivity file = next(PetFileDetailActivity.class);
		waitFor(() -> file.findViewById(R.id.healthPetboSegmentContainerView).isShown()); // the pet's detail is in
		// The first title widget opens the pet owner's menu.
		click(titleWidget(file, 0));
		clickText(shownDialog(), "发宠博");
		clickText(shownDialog(), kind);
		return file;
	}

	/** A pet not for sale has no health segment, so its publish menu offers no health petbo. */
	@Test
	public void petNotForSaleOffersNoHealthPetbo() {
		Store.User me = signIn("13900000303", "secret3");
		// Created with arguments unlike the other tests' pets, and the file then shows the
		// not-for-sale text.
		Store.Pet pet = store().addPet(me, "球球", 1, null, 1, 0, null, null, null);
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showPetFileDetailActivity(main, pet.id, true);
		PetFileDetailActivity file = next(PetFileDetailActivity.class);
		waitForText(file, "非卖品");
		click(titleWidget(file, 0));
		clickText(shownDialog(), "发宠博");
		assertTrue(texts(shownDialog()).contains("普通宠博"));
		assertFalse(texts(shownDialog()).contains("保健宠博"));
	}

	/** Answers the picker or camera the file screen opened; the publish screen then opens. */
	private static PublishPetBlogActivity publishScreen(PetFileDetailActivity file, Intent asked, Intent data) {
		// Answering an intent the file screen never fired would not match its pending request, so
		// callers pass the Intent that asked returned.
		shadowOf(file).receiveResult(asked, Activity.RESULT_OK, data);
		waitForStart();
		return next(PublishPetBlogActivity.class);
	}

	static Store.Petbo petbo(String desc) {
		// Linear scan by description that returns the first match. It throws AssertionError so the
		// test fails naming the text. It takes no lock itself; callers hold the store's monitor.
		for (Store.Petbo b : store().petbos.values()) if (desc.equals(b.desc)) return b;
		throw new AssertionError("no petbo " + desc);
	}

	@Test
	public void publishNormalPetboWithAnAlbumPhoto() throws Exception {
		Store.User me = signIn("13900000301", "secret1");
		Store.Pet pet = store().addPet(me, "花花", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity file = publishMenu(pet, "普通宠博");
		clickText(shownDialog(), "相册");
		Intent pick = asked(Intent.ACTION_PICK);
		File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"), 400, 300);
		PublishPetBlogActivity publish = publishScreen(file, pick, new Intent().setData(Uri.fromFile(album)));

		// Placing the fix before the location widget is pressed lets that press resolve at once.
		located();
		type(publish.findViewById(R.id.petboDescEditText), "花花在窗台上");
		// A description alone is not enough to send.
		assertFalse(publish.findViewById(R.id.commitButton).isClickable()); // no location yet
		click(publish.findViewById(R.id.locationWidget));
		waitForText(publish, "杭州市");
		assertTrue(publish.findViewById(R.id.commitButton).isClickable());
		click(publish.findViewById(R.id.commitButton));
		waitToast("发表成功");
		assertTrue(publish.isFinishing());
		synchronized (store()) {
			Store.Petbo b = petbo("花花在窗台上");
			assertEquals(1, b.type);
			assertEquals(1, b.photos.size());
			// An album photo is stored with realTime false; the camera test below stores true.
			assertFalse(b.realTime);
			// The district comes from the geocoder answer set by located.
			assertEquals("西湖区", b.address.district.desc);
		}
	}

	@Test
	public void publishLabelPetboWithACameraPhotoAndATypedLabel() throws Exception {
		Store.User me = signIn("13900000302", "secret2");
		Store.Pet pet = store().addPet(me, "豆豆", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity file = publishMenu(pet, "标签宠博");
		clickText(shownDialog(), "拍照");
		Intent camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
		PublishPetBlogActivity publish = publishScreen(file, camera, null);

		// No location fix yet: the code says so and the post can't be sent.
		waitToast("无法获取当前位置，打开GPS及连接上Wifi试试？");
		type(publish.findViewById(R.id.petboDescEditText), "豆豆学会握手");
		assertFalse(publish.findViewById(R.id.commitButton).isClickable());
		located();
		click(publish.findViewById(R.id.locationWidget));
		waitForText(publish, "杭州市");

		click(publish.findViewById(R.id.labelLinearLayout));
		SelectLabelActivity labels = next(SelectLabelActivity.class);
		waitForText(labels, "可爱");
		type(labels.findViewById(R.id.searchEditText), "会握手");
		// The tip view offers the typed text as a new label, so no existing label has to match.
		click(labels.findViewById(R.id.tipTextView));
		returnResult(publish, labels);
		waitForText(publish, "会握手");
		click(publish.findViewById(R.id.commitButton));
		waitToast("发表成功");
		synchronized (store()) {
			Store.Petbo b = petbo("豆豆学会握手");
			assertEquals(2, b.type);
			assertEquals("会握手", b.label);
			assertEquals(1, b.photos.size());
			assertTrue(b.realTime);
		}
	}

	/** The tile at position of the publish screen's photo grid, as its adapter makes it. */
	private static View tile(PublishPetBlogActivity publish, int position) {
		GridView grid = (GridView) publish.findViewById(R.id.myGridView);
		// Builds a fresh tile from the adapter with no convertView, so the tile at any position
		// can be clicked or read whether or not the grid has laid it out.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.myImageView);
	}

	/** With nine photos the add tile is gone; the preview still offers all nine and keeps them. */
	@Test
	public void allNinePhotosStayThroughThePreview() throws Exception {
		Store.User me = signIn("13900000304", "secret4");
		Store.Pet pet = store().addPet(me, "毛毛", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity file = publishMenu(pet, "普通宠博");
		clickText(shownDialog(), "相册");
		File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"), 400, 300);
		final PublishPetBlogActivity publish = publishScreen(file, asked(Intent.ACTION_PICK), new Intent().setData(Uri.fromFile(album)));
		for (int n = 2; n <= 9; n++) {
			// With n-1 photos the add tile sits at index n-1, right after the last photo.
			click(tile(publish, n - 1)); // the add tile
			clickText(shownDialog(), "相册");
			shadowOf(publish).receiveResult(asked(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
			final int photos = n;
			// The wait holds until tile n-1 shows a bitmap. Eight passes take the grid from one
			// photo to nine.
			waitFor(() -> ((ImageView) tile(publish, photos - 1)).getDrawable() instanceof BitmapDrawable); // the new photo is in
		}

		// Index 8 is the ninth photo: with nine photos the add tile is gone.
		click(tile(publish, 8));
		SelectBitmapsActivity preview = next(SelectBitmapsActivity.class);
		waitForText(preview, "9/9");
		clickText(preview.getWindow().getDecorView(), "完成(9)");
		returnResult(publish, preview);
		// Nine photos and no add tile.
		assertEquals(9, ((GridView) publish.findViewById(R.id.myGridView)).getAdapter().getCount());

		located();
		type(publish.findViewById(R.id.petboDescEditText), "毛毛的九张照片");
		click(publish.findViewById(R.id.locationWidget));
		waitForText(publish, "杭州市");
		click(publish.findViewById(R.id.commitButton));
		waitToast("发表成功");
		synchronized (store()) {
			assertEquals(9, petbo("毛毛的九张照片").photos.size());
		}
	}

	/** A normal video petbo can't be sent while its video is still being processed. */
	@Test
	public void normalVideoPetboWaitsForItsVideo() {
		Store.User me = signIn("13900000305", "secret5");
		Store.Pet pet = store().addPet(me, "阿福", 1, null, 2, 500, null, null, null);
		// The executor drops every task, so background tasks such as the video merge and crop
		// never run.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the merge and crop never finish
		MainActivity main = start(MainActivity.class, null);
		// Opens the publish screen on a video file name, with the normal type and the video
		// method, for this pet.
		AppHelper.showPublishPetBlogActivity(main, new String[] {"clip.mp4"}, null, PetboType.NORMAL, PetboMethod.VIDEO, pet.id);
		PublishPetBlogActivity publish = next(PublishPetBlogActivity.class);
		type(publish.findViewById(R.id.petboDescEditText), "阿福的视频");
		assertFalse(publish.findViewById(R.id.commitButton).isClickable());
	}
}
