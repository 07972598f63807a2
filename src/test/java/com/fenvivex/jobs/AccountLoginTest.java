/*
 * Covers login, wrong input, SMS registration and the service agreement, and supplies the helpers
 * that the other account tests import statically. Screens are reached as a user would reach them,
 * through the person tab of MainActivity. Each check reads either the app's saved user in
 * Properties or the server's Store under its lock. Registration also places an SMS in a
 * Robolectric content provider so that the app's inbox observer fills in the code.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.ConsummateUserDataActivity;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.RegisterActivity;
import com.fenvivex.activity.WapActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.server.Store;
import com.fenvivex.view.PasswordEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register with an SMS code, the service agreement, the sign-up follow-up screen. */
public class AccountLoginTest extends JobTestBase {

	static LoginActivity openLogin() {
		// Clears the first-start flag before starting MainActivity directly, then reaches the
		// login screen through the person tab's login link.
		Properties.setFirstStart(false);
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(main.findViewById(R.id.tab4));
		click(main.findViewById(R.id.loginTextView));
		return next(LoginActivity.class);
	}

	/** Types into an edit text or a PasswordEditText. */
	static void put(Activity a, int id, String text) {
		View v = a.findViewById(id);
		if (v instanceof PasswordEditText) ((PasswordEditText) v).setText(text);
		else type(v, text);
	}

	/** Types a wrong value into a field and clicks: the code's toast; then the right value and clicks again. */
	static void wrongThenRight(Activity a, int fieldId, String wrong, int buttonId, String toast, String right) {
		put(a, fieldId, wrong);
		click(a.findViewById(buttonId));
		// The toast must come from the wrong value before the right one is typed; what the second
		// click leads to is left for the caller to check.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		put(a, fieldId, right);
		click(a.findViewById(buttonId));
	}

	/** Clicks the row of the shown dialog (a menu) that reads text. */
	static void menu(String text) {
		// Finds the dialog showing text with dialog(text, 0), then clicks that text inside the
		// dialog's own view tree rather than the activity's.
		clickText(dialog(text, 0).getWindow().getDecorView(), text);
	}

	/** Starts the activity the app asks for once it has asked (the failure shows the last dialog). */
	static <T extends Activity> T nextFor(Class<T> cls) {
		try {
			waitForStart();
		} catch (AssertionError e) {
			Dialog d = ShadowDialog.getLatestDialog();
			throw new AssertionError(cls.getSimpleName() + " not started; last dialog: " + (d == null ? null : texts(d.getWindow().getDecorView())));
		}
		return next(cls);
	}

	@Test
	public void logInWithPhoneAndPassword() {
		long id = store().addUser("13811112222", "goodpass").id;
		LoginActivity login = openLogin();
		put(login, R.id.phoneEditText, "13811112222");
		put(login, R.id.passwordEditText, "goodpass");
		click(login.findViewById(R.id.confirmButton));
		// Login completes asynchronously, so the test waits for the saved user before comparing
		// ids and checking that the server holds a session for that id.
		waitFor(() -> Properties.getUser() != null);
		assertEquals(id, Properties.getUser().getId());
		synchronized (store()) { assertTrue(store().sessions.containsValue(id)); }
		nextFor(MainActivity.class);
	}

	@Test
	public void wrongPasswordAndBadPhone() {
		store().addUser("13811113333", "goodpass");
		LoginActivity login = openLogin();
		put(login, R.id.phoneEditText, "23811113333");
		click(login.findViewById(R.id.confirmButton));
		// A phone starting with 2 is refused with a toast; the wrong password that follows is
		// refused in a dialog and leaves no saved user.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		put(login, R.id.phoneEditText, "13811113333");
		put(login, R.id.passwordEditText, "badpass");
		click(login.findViewById(R.id.confirmButton));
		dialog("手机号码或密码错误", 0);
		assertNull(Properties.getUser());
	}

	@Test
	public void registerWithSmsCodeThenSkip() {
		RegisterActivity reg = open(RegisterActivity.class, openLogin(), R.id.registerTextView);
		wrongThenRight(reg, R.id.phoneEditText, "1380000", R.id.requestSmsCodeButton, "手机号码不正确", "13800001111");
		dialog("短信验证码已下发，请查收。", R.id.confirmButton);
		put(reg, R.id.passwordEditText, "newpass1");
		put(reg, R.id.smsCodeEditText, "abcdef");
		click(reg.findViewById(R.id.confirmButton));
		// The made-up code is refused, and afterwards the server has no user with that phone.
		dialog("验证码错误或已过期", R.id.confirmButton);
		assertNull(user("13800001111"));
		// The server's SMS arrives in the device's inbox: the app reads its code into the field.
		Uri sms = Uri.parse("content://sms");
		// The single inbox row carries the text of the last SMS the server sent to the number; a
		// type of 1 marks an inbox message in Android's SMS provider columns.
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("_id", "address", "person", "body", "date", "type"));
		List<Store.Sent> sent = server.outbox("13800001111");
		inbox.setResults(new Object[][]{{1, "10690000", null, sent.get(sent.size() - 1).text, System.currentTimeMillis(), 1}});
		shadowOf(reg.getContentResolver()).setCursor(sms, inbox);
		// notifyChange wakes the app's content observer, and idling the main looper lets it query
		// the cursor and fill the code field before the assertion.
		reg.getContentResolver().notifyChange(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.lastCode("13800001111"), ((TextView) reg.findViewById(R.id.smsCodeEditText)).getText().toString());
		click(reg.findViewById(R.id.confirmButton));
		waitFor(() -> Properties.getUser() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user("13800001111").id, Properties.getUser().getId());
		// A new registration leads to the profile follow-up screen; skipping it must lead to
		// MainActivity.
		ConsummateUserDataActivity more = nextFor(ConsummateUserDataActivity.class);
		waitForText(more, "编辑资料");
		click(more.findViewById(R.id.skipTextView));
		nextFor(MainActivity.class);
	}

	@Test
	public void serviceAgreementOpensServerUrl() {
		RegisterActivity reg = open(RegisterActivity.class, openLogin(), R.id.registerTextView);
		click(reg.findViewById(R.id.serviceAgreementTextView));
		WapActivity wap = next(WapActivity.class);
		waitForText(wap, "用户服务协议");
		final android.webkit.WebView web = first(wap.getWindow().getDecorView(), android.webkit.WebView.class);
		// The WebView's last loaded URL must become the agreement page on the test server, which
		// shows the link is built from the server's base URL.
		waitFor(() -> (server.url() + "/page/agreement").equals(shadowOf(web).getLastLoadedUrl()));
	}

	/** The server's user with that phone (or null). */
	static com.fenvivex.server.Store.User user(String phone) {
		synchronized (store()) {
			// Scans every user for the phone and returns the first match.
			for (com.fenvivex.server.Store.User u : store().users.values()) if (phone.equals(u.phone)) return u;
		}
		return null;
	}

	static <T extends Activity> T open(Class<T> cls, Activity from, int clickId) {
		// Clicks the view in from and returns the next started activity, for screens that open
		// without a dialog in between.
		click(from.findViewById(clickId));
		return next(cls);
	}
}
