package com.fenvivex.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.PublishPetBlogActivity;
import com.fenvivex.activity.SelectLabelActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1 publishing normal and label petbos from a pet file, D12 picking a label. */
public class PetboPublishTest extends JobTestBase {

	static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("\"" + text + "\" not shown; shown:\n" + texts(root));
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		click(v);
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	/** A GPS fix in Hangzhou that the geocoder names. */
	static void located() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.26);
		fix.setLongitude(120.13);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("浙江省");
		a.setLocality("杭州市");
		a.setSubLocality("西湖区");
		a.setThoroughfare("文三路");
		a.setLatitude(30.26);
		a.setLongitude(120.13);
		shadowOf(SDKInitializer.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
	}

	/** My pet's file, its title menu "发宠博" and then the kind chosen. */
	static PetFileDetailActivity publishMenu(Store.Pet pet, String kind) {
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showPetFileDetailActivity(main, pet.id, true);
		PetFileDetailActivity file;
		synchronized (store()) { file = next(PetFileDetailActivity.class); }
		waitFor(() -> file.findViewById(R.id.healthPetboSegmentContainerView).isShown()); // the pet's detail is in
		click(((ViewGroup) file.findViewById(R.id.titleFunctionContainer1)).getChildAt(0));
		clickText(dialog(), "发宠博");
		clickText(dialog(), kind);
		return file;
	}

	static Store.Petbo petbo(String desc) {
		for (Store.Petbo b : store().petbos.values()) if (desc.equals(b.desc)) return b;
		throw new AssertionError("no petbo " + desc);
	}

	static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", f);
		return f;
	}

	@Test
	public void publishNormalPetboWithAnAlbumPhoto() throws Exception {
		Store.User me = signIn("13900000301", "secret1");
		Store.Pet pet = store().addPet(me, "花花", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity file = publishMenu(pet, "普通宠博");
		clickText(dialog(), "相册");
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(file).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("album.png"))));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PublishPetBlogActivity publish = next(PublishPetBlogActivity.class);

		located();
		type(publish.findViewById(R.id.petboDescEditText), "花花在窗台上");
		click(publish.findViewById(R.id.locationWidget));
		waitForText(publish, "杭州市");
		click(publish.findViewById(R.id.commitButton));
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(publish.isFinishing());
		synchronized (store()) {
			Store.Petbo b = petbo("花花在窗台上");
			assertEquals(1, b.type);
			assertEquals(1, b.photos.size());
			assertFalse(b.realTime);
			assertEquals("西湖区", b.address.district.desc);
		}
	}

	@Test
	public void publishLabelPetboWithACameraPhotoAndATypedLabel() throws Exception {
		Store.User me = signIn("13900000302", "secret2");
		Store.Pet pet = store().addPet(me, "豆豆", 1, null, 2, 500, null, null, null);
		PetFileDetailActivity file = publishMenu(pet, "标签宠博");
		clickText(dialog(), "拍照");
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(out.getPath()).getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out.getPath())) { o.write(java.nio.file.Files.readAllBytes(png("camera.png").toPath())); }
		shadowOf(file).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PublishPetBlogActivity publish = next(PublishPetBlogActivity.class);

		// No location fix yet: the code says so and the post can't be sent.
		waitFor(() -> "无法获取当前位置，打开GPS及连接上Wifi试试？".equals(ShadowToast.getTextOfLatestToast()));
		type(publish.findViewById(R.id.petboDescEditText), "豆豆学会握手");
		assertFalse(publish.findViewById(R.id.commitButton).isClickable());
		located();
		click(publish.findViewById(R.id.locationWidget));
		waitForText(publish, "杭州市");

		click(publish.findViewById(R.id.labelLinearLayout));
		Intent labelIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		SelectLabelActivity labels = next(SelectLabelActivity.class);
		waitForText(labels, "可爱");
		type(labels.findViewById(R.id.searchEditText), "会握手");
		click(labels.findViewById(R.id.tipTextView));
		assertTrue(labels.isFinishing());
		shadowOf(publish).receiveResult(labelIntent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		waitForText(publish, "会握手");
		click(publish.findViewById(R.id.commitButton));
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store()) {
			Store.Petbo b = petbo("豆豆学会握手");
			assertEquals(2, b.type);
			assertEquals("会握手", b.label);
			assertEquals(1, b.photos.size());
			assertTrue(b.realTime);
		}
	}
}
