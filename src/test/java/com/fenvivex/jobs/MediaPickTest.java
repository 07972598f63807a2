/*
 * Drives the app's photo and location pickers under Robolectric. Each test opens a screen, answers
 * the picker or camera intent that screen fired with a result, and then checks what the next
 * screen, the store or the returned result holds. Images are written to real files first, either
 * through ImageIO or the base's picture helper, so the app decodes actual pixels. Two tests switch
 * to native graphics so that decoding and JPEG compression run for real. The nearby helper
 * reprograms the geocoder shadow, and the map test calls it a second time partway through to
 * change what the map lists.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.BaiduMapSelectLocationActivity;
import com.fenvivex.activity.ClipImageActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.MyFileModifyAddressActivity;
import com.fenvivex.activity.MyFileModifyHeaderActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.PublishPetBlogActivity;
import com.fenvivex.activity.SelectBitmapsActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.datamodel.LocationInfo;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.fenvivex.jobs.MediaViewTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a photo with crop, review and deselect picked photos, pick a map location. */
public class MediaPickTest extends JobTestBase {

	@Test
	public void pickAlbumPhotoAndCropTheDraggedFramePart() throws Exception {
		signIn("13900001411", "secret1");
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.tab4));
		click(main.findViewById(R.id.headerWidget));
		MyFileModifyHeaderActivity header = next(MyFileModifyHeaderActivity.class);
		click(header.findViewById(R.id.imageView));
		clickText(shownDialog(), "修改头像(从相册选择)");
		// The first answer is RESULT_OK with an Intent that carries no data URI, so there is no
		// image to read. The header screen shows the error toast checked next and does not open
		// the crop screen.
		Intent pick = asked(Intent.ACTION_PICK);
		shadowOf(header).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("出错了", ShadowToast.getTextOfLatestToast());

		// Left half red, right half blue: the frame starts on the middle, a drag to the left shows the blue end.
		BufferedImage img = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 800; x++) for (int y = 0; y < 400; y++) img.setRGB(x, y, x < 400 ? 0xFF0000 : 0x0000FF);
		// The file goes in the app's cache dir, so Uri.fromFile yields a path the app itself can
		// open.
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		ImageIO.write(img, "png", album);
		click(header.findViewById(R.id.imageView));
		clickText(shownDialog(), "修改头像(从相册选择)");
		pick = asked(Intent.ACTION_PICK);
		// This time the result carries the file URI, so the crop screen opens on the 800x400
		// image.
		shadowOf(header).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		ClipImageActivity clip = next(ClipImageActivity.class);
		View picture = clip.findViewById(R.id.clipImageLayout);
		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). Down at x 300,
		// a move to x 0 and an up at x 0, all at y 100, make one 300-pixel drag to the left inside
		// the clip layout.
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}})
			picture.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], 100, 0));
		click(clip.findViewById(R.id.confirmWidget));
		// Hands the crop screen's result back to the header screen, which then starts the upload
		// and shows its container.
		returnResult(header, clip);
		waitFor(() -> header.findViewById(R.id.uploadContainerView).isShown());
		Bitmap shown = ((BitmapDrawable) ((ImageView) header.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// The cropped avatar is square whatever the 2:1 source.
		assertEquals(shown.getWidth(), shown.getHeight());
		int left = shown.getPixel(2, shown.getHeight() / 2);
		// Scaling blurs colours, so the test asks only for blue above 200 and red below 60 two
		// pixels in from the left edge. The hex string is the failure message.
		assertTrue(Integer.toHexString(left), Color.blue(left) > 200 && Color.red(left) < 60);
	}

	@Test
	public void cameraPhotoWithoutCropIsScaledAndCompressedForThePetbo() throws Exception {
		Store.User me = signIn("13900001413", "secret1");
		Store.Pet pet = store().addPet(me, "豆豆", 1, null, 2, 500, null, null, null);
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showPetFileDetailActivity(main, pet.id, true);
		PetFileDetailActivity detail = next(PetFileDetailActivity.class);
		// The title widget exists only once the pet detail has loaded; clicking earlier would find
		// nothing.
		waitFor(() -> titleWidget(detail, 0) != null);
		click(titleWidget(detail, 0));
		clickText(shownDialog(), "发宠博");
		clickText(shownDialog(), "普通宠博");
		clickText(shownDialog(), "拍照");
		Intent camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera receives a content URI. The test then reads the output file's path straight
		// from that URI's path.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme()); // a file: URI may not leave the app
		// Writes a 2400x1800 picture where the camera would have saved its shot.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 2400, 1800);
		// Camera results carry the photo in the EXTRA_OUTPUT file, so the returned data Intent is
		// null.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(texts(shownDialog()).contains("图片处理中"));
		waitForStart();
		Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishPetBlogActivity.class.getName(), publish.getComponent().getClassName());
		// The publish screen is not run here. The test reads the processed file from the
		// "takePhotoFile" entry of the Intent's params bundle.
		File picked = (File) ((CommonIntent.Bindle) publish.getSerializableExtra(CommonIntent.PARAMS_KEY)).get("takePhotoFile");
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight without loading pixels.
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(picked.getPath(), o);
		// 2400x1800 scaled so the long side is 1080 is a factor of 0.45, which gives 1080x810.
		assertEquals(1080, Math.max(o.outWidth, o.outHeight));
		// Integer division: length / 1024 <= 100 holds for any file under 101 * 1024 = 103424
		// bytes.
		assertTrue(picked.length() / 1024 <= 100);
	}

	/** A camera shot that can't be decoded is reported, and nothing opens. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes only real images, as a device does
	public void undecodableCameraShotIsReported() throws Exception {
		Store.User me = signIn("13900001414", "secret1");
		Store.Pet pet = store().addPet(me, "豆豆", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity detail = PetboPublishTest.publishMenu(pet, "普通宠博");
		clickText(shownDialog(), "拍照");
		Intent camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Creates the output directory, so the write below succeeds before any camera has used it.
		shot.getParentFile().mkdirs();
		// Plain text bytes with no image header, so decoding the file fails.
		java.nio.file.Files.write(shot.toPath(), "not a photo".getBytes());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		waitToast("出错了");
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the processing dialog is gone
		// Peeking leaves the queue as it is. A null result means no activity was started, so the
		// publish screen never opened.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** A shot too detailed to fit 100 KB even at JPEG quality 0 goes to the petbo at quality 0. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // compresses for real, as a device does
	public void cameraShotOverTheLimitAtEveryQualityIsKeptAtTheLowest() throws Exception {
		Store.User me = signIn("13900001415", "secret1");
		Store.Pet pet = store().addPet(me, "豆豆", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity detail = PetboPublishTest.publishMenu(pet, "普通宠博");
		clickText(shownDialog(), "拍照");
		Intent camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
		BufferedImage noise = new BufferedImage(1080, 1080, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same noise on every run.
		java.util.Random random = new java.util.Random(1);
		// Random black and white pixels compress poorly as JPEG, which keeps the output large at
		// any quality.
		for (int y = 0; y < 1080; y++) for (int x = 0; x < 1080; x++) noise.setRGB(x, y, random.nextBoolean() ? 0xffffff : 0);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		ImageIO.write(noise, "png", shot);
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		waitForStart();
		Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishPetBlogActivity.class.getName(), publish.getComponent().getClassName());
		File picked = (File) ((CommonIntent.Bindle) publish.getSerializableExtra(CommonIntent.PARAMS_KEY)).get("takePhotoFile");
		// length / 1024 > 100 needs at least 103424 bytes. The file is still over the 100 KB limit
		// the earlier camera test keeps, yet it was handed on.
		assertTrue(picked.length() / 1024 > 100);
	}

	@Test
	public void reviewPickedPhotosAndDeselectOne() throws Exception {
		List<File> files = new ArrayList<>();
		// Three 300x200 pictures in the cache dir, named picked0 to picked2.
		for (int i = 0; i < 3; i++) files.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + i + ".png"), 300, 200));
		MainActivity main = start(MainActivity.class, null);
		// Opens the review screen with indexes 0 and 1 selected.
		AppHelper.showSelectBitmapsActivity(main, "已选照片", files, 1, new HashSet<>(Arrays.asList(0, 1)), null);
		SelectBitmapsActivity select = next(SelectBitmapsActivity.class);
		waitForText(select, "2/3");
		CheckBox box = (CheckBox) select.findViewById(R.id.checkBox);
		// The screen opens on a photo that is already selected, so its box starts ticked.
		assertTrue(box.isChecked());
		click(box);
		assertFalse(box.isChecked());
		// Unticking drops the selection from two to one, and the done button's count follows.
		waitForText(select, "完成(1)");
		back(select);
		// Leaving by back with a changed selection asks for confirmation. Cancelling keeps the
		// screen open.
		assertTrue(texts(shownDialog()).contains("现在退出你的变更操作将会失效，确定退出？"));
		clickText(shownDialog(), "取消");
		assertFalse(select.isFinishing());
		clickText(select.getWindow().getDecorView(), "完成(1)");
		assertTrue(select.isFinishing());
		// The result {0} shows the unticked photo was index 1, the one the screen opened on.
		assertEquals(new HashSet<>(Arrays.asList(0)),
				shadowOf(select).getResultIntent().getSerializableExtra(SelectBitmapsActivity.RESULT_IMAGE_SELECTED_INDEXS_KEY));
	}

	/** The geocoder stand-in's answer from now on: places along one street of Shanghai. */
	static void nearby(String street, String... names) {
		List<Address> places = new ArrayList<>();
		for (String name : names) {
			Address a = new Address(Locale.CHINA);
			a.setCountryName("中国");
			a.setAdminArea("上海市");
			a.setLocality("上海市");
			a.setSubLocality("黄浦区");
			a.setThoroughfare(street);
			a.setFeatureName(name);
			// places.size() is read before this address is added, so the first name gets house
			// number 1, the second 2, and so on.
			a.setAddressLine(0, "黄浦区" + street + (places.size() + 1) + "号");
			a.setLatitude(31.23);
			a.setLongitude(121.48);
			places.add(a);
		}
		// Replaces whatever list was set before. Every lookup after this returns these places, all
		// at 31.23, 121.48.
		shadowOf(SDKInitializer.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(places);
	}

	@Test
	public void pickMapLocationAmongPlacesNearTheMapCentre() {
		signIn("13900001412", "secret1");
		// The device fix lies close to, but not on, the coordinates nearby gives its places.
		gpsFix(31.2304, 121.4737, true);
		nearby("人民大道", "人民广场");

		MainActivity main = start(MainActivity.class, null);
		AppHelper.showMyFileModifyAddressActivity(main, null);
		MyFileModifyAddressActivity address = next(MyFileModifyAddressActivity.class);
		click(address.findViewById(R.id.locationWidget));
		BaiduMapSelectLocationActivity map = next(BaiduMapSelectLocationActivity.class);
		View list = map.findViewById(R.id.listView);
		waitForText(map, "人民广场");
		// Ticks the first place in the list.
		click(inRow(list, "人民广场", R.id.ll));

		// Touching the map looks up the places at its centre again; the tick goes with the old list.
		nearby("中山东一路", "外滩");
		press(map.findViewById(R.id.mapView), 0);
		waitForText(map, "外滩");
		clickText(map.getWindow().getDecorView(), "确定");
		// The tick did not carry over to the new list, so confirming with nothing ticked gives the
		// prompt toast and the screen stays open.
		assertEquals("请从列表中勾选一个位置", ShadowToast.getTextOfLatestToast());
		click(inRow(list, "外滩", R.id.ll));
		clickText(map.getWindow().getDecorView(), "确定");
		LocationInfo picked = (LocationInfo) shadowOf(map).getResultIntent().getSerializableExtra(BaiduMapSelectLocationActivity.RESULT_KEY);
		// The detail is the place's thoroughfare followed by its feature name, not its address
		// line.
		assertEquals("中山东一路外滩", picked.getAddressDesc().getDetail());
		// 121.48 is the picked place's longitude, not the device fix's 121.4737.
		assertEquals(121.48, picked.getLocation().getLongitude(), 1e-6);
		returnResult(address, map);
		// Once the map's result reaches the address screen, the screen shows it has a location.
		waitForText(address, "已定位");
	}
}
