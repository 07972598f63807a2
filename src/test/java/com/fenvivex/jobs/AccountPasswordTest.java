/*
 * Runs both password-reset paths from the login screen and the logged-in password change from
 * settings. Each result is checked against the server's stored hash rather than by logging in
 * again. The two reset flows share finishReset for their second step. openSecurity, which
 * AccountBindTest also uses, starts SettingActivity directly and opens the account-and-security
 * screen from it.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.AccountAndSecurityActivity;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.activity.ModifyPassWordActivity;
import com.fenvivex.activity.ResetPasswordByMailActivity;
import com.fenvivex.activity.ResetPasswordByMailCheckMailCodeActivity;
import com.fenvivex.activity.ResetPasswordByPhoneActivity;
import com.fenvivex.activity.ResetPasswordByPhoneCheckSmsCodeActivity;
import com.fenvivex.activity.SettingActivity;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.fenvivex.jobs.AccountLoginTest.menu;
import static com.fenvivex.jobs.AccountLoginTest.open;
import static com.fenvivex.jobs.AccountLoginTest.nextFor;
import static com.fenvivex.jobs.AccountLoginTest.openLogin;
import static com.fenvivex.jobs.AccountLoginTest.put;
import static com.fenvivex.jobs.AccountLoginTest.wrongThenRight;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset the password by phone or by mail, change it when logged in. */
public class AccountPasswordTest extends JobTestBase {

	/** The hash changes only when the password is set again. */
	private static String hash(Store.User u) {
		// Read under the store's lock; comparing the value from before and after a flow tells
		// whether the server set a new password, without depending on how the hash is made.
		synchronized (store()) { return u.hash; }
	}

	/** Step 2 of a reset: the code the server sent to `to` and a new password; the hash changes and both steps close. */
	private static void finishReset(Activity step1, Activity step2, int codeId, String to, String password, Store.User u, String before) {
		put(step2, codeId, server.lastCode(to));
		put(step2, R.id.newPassWordEditText, password);
		click(step2.findViewById(R.id.commitButton));
		dialog("重置成功，请使用新密码登录。", R.id.confirmButton);
		// Once step 2's result reaches step 1, step 1 must be finishing as well, so neither form
		// stays open after the reset.
		assertTrue(!before.equals(hash(u)));
		returnResult(step1, step2);
		assertTrue(step1.isFinishing());
	}

	@Test
	public void resetPasswordByPhoneAndSms() {
		Store.User u = store().addUser("13822223333", "oldpass");
		// Taken before any screen opens, so any change during the flow is caught.
		String before = hash(u);
		LoginActivity login = openLogin();
		click(login.findViewById(R.id.resetPasswordTextView));
		menu("通过手机找回密码");
		ResetPasswordByPhoneActivity step1 = next(ResetPasswordByPhoneActivity.class);
		wrongThenRight(step1, R.id.phoneEditText, "23822223333", R.id.commitButton, "你输入的手机号码格式不正确", "13822223333");
		ResetPasswordByPhoneCheckSmsCodeActivity step2 = nextFor(ResetPasswordByPhoneCheckSmsCodeActivity.class);
		waitForText(step2, "已向阁下的手机号码13822223333发送验证码短信");
		finishReset(step1, step2, R.id.smsCodeEditText, "13822223333", "newpass1", u, before);
	}

	@Test
	public void resetPasswordByMail() {
		Store.User u = store().addUser("13822224444", "oldpass");
		// The mail is set only on the server side, since nobody is signed in; step 1 is then given
		// the phone and that mail.
		synchronized (store()) { u.mail = "pet@example.com"; }
		String before = hash(u);
		click(openLogin().findViewById(R.id.resetPasswordTextView));
		menu("通过邮箱找回密码");
		ResetPasswordByMailActivity step1 = next(ResetPasswordByMailActivity.class);
		put(step1, R.id.accountEditText, "13822224444");
		wrongThenRight(step1, R.id.emailEditText, "pet.example.com", R.id.commitButton, "你输入的邮箱格式不正确", "pet@example.com");
		ResetPasswordByMailCheckMailCodeActivity step2 = nextFor(ResetPasswordByMailCheckMailCodeActivity.class);
		waitForText(step2, "pet@example.com");
		finishReset(step1, step2, R.id.mailCodeEditText, "pet@example.com", "newpass2", u, before);
	}

	static AccountAndSecurityActivity openSecurity() {
		// Callers sign a user in first, so the settings screen opens for a logged-in user.
		SettingActivity setting = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		return open(AccountAndSecurityActivity.class, setting, R.id.accountAndSaveLinearLayout);
	}

	@Test
	public void changePassword() {
		Store.User u = signIn("13822225555", "oldpass");
		ModifyPassWordActivity modify = open(ModifyPassWordActivity.class, openSecurity(), R.id.changePassWordLinearLayout);
		put(modify, R.id.oldPasswordEditText, "wrongpass");
		put(modify, R.id.newPasswordEditText, "newpass3");
		click(modify.findViewById(R.id.confirmButton));
		dialog("密码错误", 0);
		// before is taken after the refused attempt, so the later comparison covers only the
		// successful change.
		String before = hash(u);
		put(modify, R.id.oldPasswordEditText, "oldpass");
		click(modify.findViewById(R.id.confirmButton));
		waitToast("修改成功");
		assertTrue(modify.isFinishing());
		assertFalse(before.equals(hash(u)));
	}
}
