/*
 * Base for Robolectric tests of whole app flows. One FenvivexServer is started per test class, and
 * before every test the app's stored host, user and cached server answers are reset so that tests
 * don't affect each other. The main looper is paused, so nothing posted to it runs until a helper
 * idles it; waitFor polls by idling 50 ms of looper time per round while real worker threads
 * answer. The other helpers start activities, find and click views by text, and supply cameras,
 * location fixes, geocoder answers and activity results.
 */
package com.fenvivex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;

import com.fenvivex.database.Properties;
import com.fenvivex.database.ServerResultSQLiteOpenHepler;
import com.fenvivex.server.FenvivexServer;
import com.fenvivex.server.Store;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the replacement server runs once per test class, the app (started by
 * Robolectric from the manifest) is pointed at it, and the main looper runs until the screen shows
 * what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {
	protected static FenvivexServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new FenvivexServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		Properties.saveHost(server.url());
		Properties.cleanUser();
		ServerResultSQLiteOpenHepler.clean(); // a fresh app: no answers cached by an earlier test
	}

	protected static Store store() {
		return server.store();
	}

	/** Logs the app in as a user made on the server, as a finished login leaves it. */
	protected static Store.User signIn(String phone, String password) {
		// Creates the account on the server, then stores its token and user in the app as a login
		// would, which skips the login screen.
		Store.User u = store().addUser(phone, password);
		com.fenvivex.datamodel.User me = new com.fenvivex.datamodel.User(phone);
		me.setId(u.id);
		me.setNickName(u.nickName);
		Properties.saveToken(store().session(u));
		Properties.saveUser(me);
		return u;
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds, at most 15 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		// Uses a wall-clock deadline because the paused looper's clock advances only through
		// idling.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Advances the paused looper by 50 ms and runs whatever is due, including anything
				// worker threads posted to it.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) fail("timed out waiting");
				// A real sleep gives worker threads time to finish before the next round.
				Thread.sleep(20);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until some text view of the activity shows the given text. */
	protected static void waitForText(final Activity a, final String text) {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return texts(a.getWindow().getDecorView()).contains(text);
				}
			});
		} catch (AssertionError e) {
			// Replaces the bare timeout message with the screen's texts, so the failure is
			// readable.
			throw new AssertionError("\"" + text + "\" not shown; the screen shows:\n" + texts(a.getWindow().getDecorView()));
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the lifecycle up to resumed, windowFocusChanged(true) gives the window
		// focus, and idle() then runs whatever those steps posted.
		T a = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Starts the activity that the app last asked for, checking its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity also removes the intent from the queue, so each started activity
		// is taken only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	protected static void type(View v, String text) {
		((TextView) v).setText(text);
	}

	protected static void click(View v) {
		// Idling after the click runs whatever the click posted before the test checks the screen.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of every shown text view below v, one a line. */
	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	/** Waits until the latest toast reads text. */
	protected static void waitToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity the app last asked for, which must be for this action (a picker, the camera, the dialler). */
	protected static Intent asked(String action) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, i.getAction());
		return i;
	}

	/** Waits until the app has asked to start an activity. */
	protected static void waitForStart() {
		// Peeking leaves the intent queued, so next() or asked() can still take it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** Hands the finished child's result back to the screen that started it for a result (as the system does). */
	protected static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's result code and data to the parent's onActivityResult, matched
		// through the child's intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The decor view of the latest dialog, which must be showing. */
	protected static View shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	/** Waits for a dialog showing text, then clicks its view with the given id (0: none). */
	protected static Dialog dialog(final String text, int clickId) {
		try {
			// Reads the latest dialog again each round, because a newer dialog may replace the one
			// shown earlier.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		} catch (AssertionError e) {
			Dialog d = ShadowDialog.getLatestDialog();
			throw new AssertionError("\"" + text + "\" not shown; last dialog: " + (d == null ? null : texts(d.getWindow().getDecorView())));
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// A clickId of 0 only waits; otherwise the click goes to the same dialog that matched.
		if (clickId != 0) click(d.findViewById(clickId));
		return d;
	}

	/** The main screen's person tab, then the row with this id once it is shown, opening the screen cls. */
	protected static <T extends Activity> T fromPersonTab(final int rowId, Class<T> cls) {
		final com.fenvivex.activity.MainActivity main = start(com.fenvivex.activity.MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.fenvivex.activity.MainActivity.class));
		click(main.findViewById(R.id.tab4));
		// The row may appear only after the tab's content has loaded, so the test waits for it
		// before clicking.
		waitFor(() -> main.findViewById(rowId) != null && main.findViewById(rowId).isShown());
		click(main.findViewById(rowId));
		return next(cls);
	}

	/** The shown text view below v whose text is exactly text (or null). */
	protected static View find(View v, String text) {
		// Hidden or gone views are skipped together with their whole subtree; views above v are
		// not checked.
		if (v.getVisibility() != View.VISIBLE) return null;
		// The whole text must match exactly, and the first match in depth-first order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Clicks the shown text view with this text, through its nearest clickable ancestor or its list row. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("\"" + text + "\" not shown:\n" + texts(root), v);
		// Climbs to the nearest view with a click listener; a list met on the way turns the click
		// into an item click on the row that holds the text, as a tap would.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> l = (AdapterView<?>) v.getParent();
				int pos = l.getPositionForView(v);
				l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			v = (View) v.getParent();
		}
		click(v);
	}

	/** The view with the given id in the shown list row that shows text. */
	protected static View inRow(View root, String text, int id) {
		if (root instanceof ListView) {
			ListView l = (ListView) root;
			// A ListView's children are only its laid-out rows, so a row scrolled off screen is
			// not found.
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

	/** The first view of this class below v (or null). */
	protected static <T extends View> T first(View v, Class<T> cls) {
		// Searches depth-first, starting with v itself, and ignores visibility.
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = first(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) return f;
			}
		return null;
	}

	/** The n-th title bar widget (0-2) of a screen. */
	protected static View titleWidget(Activity a, int n) {
		// n indexes the three container ids, so a value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException; the widget is the container's first child.
		return ((ViewGroup) a.findViewById(new int[]{R.id.titleFunctionContainer1, R.id.titleFunctionContainer2, R.id.titleFunctionContainer3}[n])).getChildAt(0);
	}

	/** A finger down and, after holdMs, up at the middle of v. */
	protected static void press(View v, long holdMs) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper time between down and up lets timers posted on down fire, such as a long
		// press, when holdMs is long enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A back and a front camera and a 480p recording profile, for the recording screen. */
	protected static void cameras() {
		// Adds camera ids 0 and 1 with facing 0 and 1, which are CAMERA_FACING_BACK and
		// CAMERA_FACING_FRONT.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
	}

	/** A w x h PNG: black with a white middle. */
	protected static byte[] png(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// The Graphics default colour is white, and TYPE_INT_RGB starts out all black, so the
		// middle half in each direction turns white; 8x8 gives a 4x4 square at 2,2.
		img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Writes a w x h PNG into f (an album file or the camera's output), making its folder. */
	protected static File picture(File f, int w, int h) throws Exception {
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), png(w, h));
		return f;
	}

	/** A GPS fix at lat/lon: delivered as a new fix, or only left as the last known one. */
	protected static void gpsFix(double lat, double lon, boolean deliver) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The time is set to now, so code that checks a fix's age sees a new one.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to registered listeners as a new one; otherwise only
		// getLastKnownLocation returns it.
		if (deliver) shadowOf(lm).simulateLocation(fix);
		else shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A GPS fix at lat/lon (see gpsFix) that the geocoder stand-in names as this place in China. */
	protected static void placeDevice(double lat, double lon, boolean deliver, String province, String city, String district, String street) {
		gpsFix(lat, lon, deliver);
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		a.setThoroughfare(street);
		a.setLatitude(lat);
		a.setLongitude(lon);
		shadowOf(SDKInitializer.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
	}

	private static void collect(View v, StringBuilder b) {
		// Hidden subtrees are left out, and empty text views add no line.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}
}
