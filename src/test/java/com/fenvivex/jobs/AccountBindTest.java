/*
 * Exercises the account-and-security screens: the status screen, binding a security mail, and
 * changing the mail or the phone through either the old contact or the other one. Each change is
 * step 1, the login password plus a code sent to an existing contact, then step 2, a code sent to
 * the new contact. codeStep, newMailConfirmed and newPhoneConfirmed hold the shared parts. Store
 * fields are read under the store's lock because the server shares them, while the app's view of
 * the user is checked through Properties. Mail changes pass results back down the chain of
 * screens; phone changes end in a logout instead.
 */
package com.fenvivex.jobs;

import android.app.Activity;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.AccountAndSecurityActivity;
import com.fenvivex.activity.BindMailActivity;
import com.fenvivex.activity.BindMailModifyByOldMailActivity;
import com.fenvivex.activity.BindMailModifyByOldMailCheckCodeActivity;
import com.fenvivex.activity.BindMailModifyByPhoneActivity;
import com.fenvivex.activity.BindMailModifyByPhoneCheckCodeActivity;
import com.fenvivex.activity.BindMailStatusActivity;
import com.fenvivex.activity.BindPhoneModifyByMailActivity;
import com.fenvivex.activity.BindPhoneModifyByMailCheckCodeActivity;
import com.fenvivex.activity.BindPhoneModifyByOldPhoneActivity;
import com.fenvivex.activity.BindPhoneModifyByOldPhoneCheckCodeActivity;
import com.fenvivex.activity.BindPhoneStatusActivity;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.fenvivex.jobs.AccountLoginTest.menu;
import static com.fenvivex.jobs.AccountLoginTest.nextFor;
import static com.fenvivex.jobs.AccountLoginTest.open;
import static com.fenvivex.jobs.AccountLoginTest.put;
import static com.fenvivex.jobs.AccountLoginTest.wrongThenRight;
import static com.fenvivex.jobs.AccountPasswordTest.openSecurity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Account and security status, binding and changing the security mail and the bound phone. */
public class AccountBindTest extends JobTestBase {

	/** Signs in a user whose security mail is set on the server and in the app. */
	private static Store.User withMail(String phone, String mail) {
		// Both the Store user and the locally saved user get the mail, so the server and the app
		// agree that a mail is bound before any screen opens.
		Store.User u = signIn(phone, "secret9");
		synchronized (store()) { u.mail = mail; }
		User me = Properties.getUser();
		me.setMail(mail);
		Properties.saveUser(me);
		return u;
	}

	/**
	 * Read under the store's lock, like every other access here to Store fields the server may
	 * change while a test runs.
	 */
	private static String mailOf(Store.User u) {
		synchronized (store()) { return u.mail; }
	}

	private static String phoneOf(Store.User u) {
		synchronized (store()) { return u.phone; }
	}

	@Test
	public void securityStatusShowsPhoneAndMail() {
		signIn("13833330001", "secret9");
		AccountAndSecurityActivity sec = openSecurity();
		waitForText(sec, "13833330001");
		// This user has no mail set, so the mail row is expected to show the not-bound text.
		waitForText(sec, "未绑定");
	}

	/** Step 1 of a change once its screen is open: the login password, then the code the server sent to codeTo. */
	private static void codeStep(Activity step1, String sent, int codeId, String codeTo) {
		// The password is typed first; changeMailViaOldMail shows that asking for a code without
		// it only raises a toast.
		put(step1, R.id.passwordEditText, "secret9");
		click(step1.findViewById(R.id.requestCodeButton));
		dialog(sent, R.id.confirmButton);
		// The code is read after the dialog is dismissed, so it is the code from this request, the
		// latest one sent to codeTo.
		put(step1, codeId, server.lastCode(codeTo));
	}

	/** Step 2 of a mail change: the code sent to the new mail; the server holds it and the status screen shows it. */
	private static void newMailConfirmed(Activity status, Activity step1, Activity step2, Store.User u, String mail) {
		put(step2, R.id.emailCodeEditText, server.lastCode(mail));
		click(step2.findViewById(R.id.commitButton));
		dialog("修改成功！你的安全邮箱变更为\n" + mail, R.id.confirmButton);
		assertEquals(mail, mailOf(u));
		// Results are handed back innermost first, step 2 to step 1 and then step 1 to the status
		// screen, after which the status screen must show the new mail.
		returnResult(step1, step2);
		returnResult(status, step1);
		waitForText(status, "已绑定安全邮箱：" + mail);
	}

	/** Step 2 of a phone change: the SMS code sent to the new phone; the server holds it and the app asks for a new login. */
	private static void newPhoneConfirmed(Class<? extends Activity> cls, Store.User u, String phone) {
		Activity step2 = nextFor(cls);
		put(step2, R.id.smsCodeEditText, server.lastCode(phone));
		click(step2.findViewById(R.id.commitButton));
		// A phone change is confirmed with rightButton, not confirmButton, and leaves no saved
		// user, so the flow lands on LoginActivity instead of returning to the status screen.
		dialog("修改成功！你的绑定手机变更为\n" + phone + "请用新手机号码重新登录。", R.id.rightButton);
		assertEquals(phone, phoneOf(u));
		assertNull(Properties.getUser());
		next(LoginActivity.class);
	}

	@Test
	public void bindSecurityMail() {
		Store.User u = signIn("13833330002", "secret9");
		AccountAndSecurityActivity sec = openSecurity();
		click(sec.findViewById(R.id.changeEmailLinearLayout));
		BindMailStatusActivity status = nextFor(BindMailStatusActivity.class);
		waitForText(status, "未绑定安全邮箱");
		click(status.findViewById(R.id.commitButton));
		BindMailActivity bind = nextFor(BindMailActivity.class);
		click(bind.findViewById(R.id.requestCodeButton));
		// Clicking before any password is typed is refused with a toast.
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		put(bind, R.id.passwordEditText, "secret9");
		// An address without an @ is refused with a toast; the valid one is then accepted and a
		// code is mailed to it.
		wrongThenRight(bind, R.id.emailEditText, "new.example.com", R.id.requestCodeButton, "邮箱账号格式不正确", "new@example.com");
		dialog("邮箱验证码已下发，请查收。", R.id.confirmButton);
		put(bind, R.id.emailCodeEditText, server.lastCode("new@example.com"));
		click(bind.findViewById(R.id.commitButton));
		dialog("绑定成功！你的安全邮箱为\nnew@example.com", R.id.confirmButton);
		assertEquals("new@example.com", mailOf(u));
		returnResult(status, bind);
		waitForText(status, "已绑定安全邮箱：new@example.com");
		// The status screen is finished before its result is passed to the security screen, which
		// must then show the new mail.
		status.finish();
		returnResult(sec, status);
		waitForText(sec, "new@example.com");
	}

	@Test
	public void changeMailViaOldMail() {
		Store.User u = withMail("13833330003", "old@example.com");
		// withMail gives the user a mail first, since changing a mail starts from an existing one.
		BindMailStatusActivity status = open(BindMailStatusActivity.class, openSecurity(), R.id.changeEmailLinearLayout);
		click(status.findViewById(R.id.commitButton));
		// The status screen's commit button opens a menu dialog of change methods; menu picks one
		// by its text.
		menu("通过旧邮箱验证修改");
		BindMailModifyByOldMailActivity step1 = nextFor(BindMailModifyByOldMailActivity.class);
		click(step1.findViewById(R.id.requestCodeButton));
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		codeStep(step1, "邮箱验证码已下发，请查收。", R.id.emailCodeEditText, "old@example.com");
		// The new mail is entered on step 1 itself; step 2 only confirms the code sent to it.
		put(step1, R.id.emailEditText, "fresh@example.com");
		click(step1.findViewById(R.id.commitButton));
		BindMailModifyByOldMailCheckCodeActivity step2 = nextFor(BindMailModifyByOldMailCheckCodeActivity.class);
		waitForText(step2, "fresh@example.com");
		newMailConfirmed(status, step1, step2, u, "fresh@example.com");
	}

	@Test
	public void changeMailViaPhoneSms() {
		Store.User u = withMail("13833330004", "old4@example.com");
		BindMailStatusActivity status = open(BindMailStatusActivity.class, openSecurity(), R.id.changeEmailLinearLayout);
		click(status.findViewById(R.id.commitButton));
		menu("通过手机号码验证修改");
		BindMailModifyByPhoneActivity step1 = nextFor(BindMailModifyByPhoneActivity.class);
		codeStep(step1, "短信验证码已下发，请查收。", R.id.smsCodeEditText, "13833330004");
		wrongThenRight(step1, R.id.emailEditText, "fresh4.example.com", R.id.commitButton, "新的邮箱账号格式不正确", "fresh4@example.com");
		newMailConfirmed(status, step1, nextFor(BindMailModifyByPhoneCheckCodeActivity.class), u, "fresh4@example.com");
	}

	@Test
	public void changePhoneViaOldPhone() {
		Store.User u = signIn("13833330005", "secret9");
		BindPhoneStatusActivity status = open(BindPhoneStatusActivity.class, openSecurity(), R.id.changePhoneLinearLayout);
		waitForText(status, "绑定的手机号：13833330005");
		click(status.findViewById(R.id.commitButton));
		menu("通过本手机号码验证修改");
		BindPhoneModifyByOldPhoneActivity step1 = next(BindPhoneModifyByOldPhoneActivity.class);
		codeStep(step1, "短信验证码已下发，请查收。", R.id.smsCodeEditText, "13833330005");
		// 23833330006 starts with 2 and is refused; 13833330006 is accepted and must become the
		// bound phone.
		wrongThenRight(step1, R.id.phoneEditText, "23833330006", R.id.commitButton, "新的手机号码格式不正确", "13833330006");
		newPhoneConfirmed(BindPhoneModifyByOldPhoneCheckCodeActivity.class, u, "13833330006");
	}

	@Test
	public void changePhoneViaSecurityMail() {
		Store.User u = withMail("13833330007", "m7@example.com");
		BindPhoneStatusActivity status = open(BindPhoneStatusActivity.class, openSecurity(), R.id.changePhoneLinearLayout);
		click(status.findViewById(R.id.commitButton));
		menu("通过安全邮箱验证修改");
		BindPhoneModifyByMailActivity step1 = next(BindPhoneModifyByMailActivity.class);
		codeStep(step1, "邮箱验证码已下发，请查收。", R.id.emailCodeEditText, "m7@example.com");
		// The mail-based path checks the same phone format but shows a shorter toast text than the
		// phone-based path.
		wrongThenRight(step1, R.id.phoneEditText, "23833330008", R.id.commitButton, "手机格式不正确", "13833330008");
		newPhoneConfirmed(BindPhoneModifyByMailCheckCodeActivity.class, u, "13833330008");
	}
}
