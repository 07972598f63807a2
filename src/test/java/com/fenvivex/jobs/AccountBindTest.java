package com.fenvivex.jobs;

import android.content.Intent;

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

import static com.fenvivex.jobs.AccountLoginTest.dialog;
import static com.fenvivex.jobs.AccountLoginTest.lastIntent;
import static com.fenvivex.jobs.AccountLoginTest.menu;
import static com.fenvivex.jobs.AccountLoginTest.nextFor;
import static com.fenvivex.jobs.AccountLoginTest.open;
import static com.fenvivex.jobs.AccountLoginTest.put;
import static com.fenvivex.jobs.AccountLoginTest.returnResult;
import static com.fenvivex.jobs.AccountPasswordTest.openSecurity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A8-A14: account and security status, binding and changing the security mail and the bound phone. */
public class AccountBindTest extends JobTestBase {

	/** Signs in a user whose security mail is set on the server and in the app. */
	private static Store.User withMail(String phone, String mail) {
		Store.User u = signIn(phone, "secret9");
		synchronized (store()) { u.mail = mail; }
		User me = Properties.getUser();
		me.setMail(mail);
		Properties.saveUser(me);
		return u;
	}

	private static String mailOf(Store.User u) {
		synchronized (store()) { return u.mail; }
	}

	private static String phoneOf(Store.User u) {
		synchronized (store()) { return u.phone; }
	}

	@Test
	public void a8SecurityStatusShowsPhoneAndMail() {
		signIn("13833330001", "secret9");
		AccountAndSecurityActivity sec = openSecurity();
		waitForText(sec, "13833330001");
		waitForText(sec, "未绑定");
	}

	@Test
	public void a9a10BindSecurityMail() {
		Store.User u = signIn("13833330002", "secret9");
		AccountAndSecurityActivity sec = openSecurity();
		click(sec.findViewById(R.id.changeEmailLinearLayout));
		BindMailStatusActivity status = nextFor(BindMailStatusActivity.class);
		Intent statusRequest = lastIntent;
		waitForText(status, "未绑定安全邮箱");
		click(status.findViewById(R.id.commitButton));
		BindMailActivity bind = nextFor(BindMailActivity.class);
		Intent bindRequest = lastIntent;
		click(bind.findViewById(R.id.requestCodeButton));
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		put(bind, R.id.passwordEditText, "secret9");
		put(bind, R.id.emailEditText, "new.example.com");
		click(bind.findViewById(R.id.requestCodeButton));
		assertEquals("邮箱账号格式不正确", ShadowToast.getTextOfLatestToast());
		put(bind, R.id.emailEditText, "new@example.com");
		click(bind.findViewById(R.id.requestCodeButton));
		dialog("邮箱验证码已下发，请查收。", R.id.confirmButton);
		put(bind, R.id.emailCodeEditText, server.lastCode("new@example.com"));
		click(bind.findViewById(R.id.commitButton));
		dialog("绑定成功！你的安全邮箱为\nnew@example.com", R.id.confirmButton);
		assertEquals("new@example.com", mailOf(u));
		returnResult(status, bindRequest, bind);
		waitForText(status, "已绑定安全邮箱：new@example.com");
		status.finish();
		returnResult(sec, statusRequest, status);
		waitForText(sec, "new@example.com");
	}

	@Test
	public void a11ChangeMailViaOldMail() {
		Store.User u = withMail("13833330003", "old@example.com");
		BindMailStatusActivity status = open(BindMailStatusActivity.class, openSecurity(), R.id.changeEmailLinearLayout);
		click(status.findViewById(R.id.commitButton));
		menu("通过旧邮箱验证修改");
		BindMailModifyByOldMailActivity step1 = nextFor(BindMailModifyByOldMailActivity.class);
		Intent request = lastIntent;
		click(step1.findViewById(R.id.requestCodeButton));
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		put(step1, R.id.passwordEditText, "secret9");
		click(step1.findViewById(R.id.requestCodeButton));
		dialog("邮箱验证码已下发，请查收。", R.id.confirmButton);
		put(step1, R.id.emailCodeEditText, server.lastCode("old@example.com"));
		put(step1, R.id.emailEditText, "fresh@example.com");
		click(step1.findViewById(R.id.commitButton));
		BindMailModifyByOldMailCheckCodeActivity step2 = nextFor(BindMailModifyByOldMailCheckCodeActivity.class);
		Intent request2 = lastIntent;
		waitForText(step2, "fresh@example.com");
		put(step2, R.id.emailCodeEditText, server.lastCode("fresh@example.com"));
		click(step2.findViewById(R.id.commitButton));
		dialog("修改成功！你的安全邮箱变更为\nfresh@example.com", R.id.confirmButton);
		assertEquals("fresh@example.com", mailOf(u));
		returnResult(step1, request2, step2);
		returnResult(status, request, step1);
		waitForText(status, "已绑定安全邮箱：fresh@example.com");
	}

	@Test
	public void a12ChangeMailViaPhoneSms() {
		Store.User u = withMail("13833330004", "old4@example.com");
		BindMailStatusActivity status = open(BindMailStatusActivity.class, openSecurity(), R.id.changeEmailLinearLayout);
		click(status.findViewById(R.id.commitButton));
		menu("通过手机号码验证修改");
		BindMailModifyByPhoneActivity step1 = nextFor(BindMailModifyByPhoneActivity.class);
		Intent request = lastIntent;
		put(step1, R.id.passwordEditText, "secret9");
		click(step1.findViewById(R.id.requestCodeButton));
		dialog("短信验证码已下发，请查收。", R.id.confirmButton);
		put(step1, R.id.smsCodeEditText, server.lastCode("13833330004"));
		put(step1, R.id.emailEditText, "fresh4.example.com");
		click(step1.findViewById(R.id.commitButton));
		assertEquals("新的邮箱账号格式不正确", ShadowToast.getTextOfLatestToast());
		put(step1, R.id.emailEditText, "fresh4@example.com");
		click(step1.findViewById(R.id.commitButton));
		BindMailModifyByPhoneCheckCodeActivity step2 = nextFor(BindMailModifyByPhoneCheckCodeActivity.class);
		Intent request2 = lastIntent;
		put(step2, R.id.emailCodeEditText, server.lastCode("fresh4@example.com"));
		click(step2.findViewById(R.id.commitButton));
		dialog("修改成功！你的安全邮箱变更为\nfresh4@example.com", R.id.confirmButton);
		assertEquals("fresh4@example.com", mailOf(u));
		returnResult(step1, request2, step2);
		returnResult(status, request, step1);
		waitForText(status, "已绑定安全邮箱：fresh4@example.com");
	}

	@Test
	public void a13ChangePhoneViaOldPhone() {
		Store.User u = signIn("13833330005", "secret9");
		BindPhoneStatusActivity status = open(BindPhoneStatusActivity.class, openSecurity(), R.id.changePhoneLinearLayout);
		waitForText(status, "绑定的手机号：13833330005");
		click(status.findViewById(R.id.commitButton));
		menu("通过本手机号码验证修改");
		BindPhoneModifyByOldPhoneActivity step1 = next(BindPhoneModifyByOldPhoneActivity.class);
		put(step1, R.id.passwordEditText, "secret9");
		click(step1.findViewById(R.id.requestCodeButton));
		dialog("短信验证码已下发，请查收。", R.id.confirmButton);
		put(step1, R.id.smsCodeEditText, server.lastCode("13833330005"));
		put(step1, R.id.phoneEditText, "23833330006");
		click(step1.findViewById(R.id.commitButton));
		assertEquals("新的手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		put(step1, R.id.phoneEditText, "13833330006");
		click(step1.findViewById(R.id.commitButton));
		BindPhoneModifyByOldPhoneCheckCodeActivity step2 = nextFor(BindPhoneModifyByOldPhoneCheckCodeActivity.class);
		put(step2, R.id.smsCodeEditText, server.lastCode("13833330006"));
		click(step2.findViewById(R.id.commitButton));
		dialog("修改成功！你的绑定手机变更为\n13833330006请用新手机号码重新登录。", R.id.rightButton);
		assertEquals("13833330006", phoneOf(u));
		assertNull(Properties.getUser());
		next(LoginActivity.class);
	}

	@Test
	public void a14ChangePhoneViaSecurityMail() {
		Store.User u = withMail("13833330007", "m7@example.com");
		BindPhoneStatusActivity status = open(BindPhoneStatusActivity.class, openSecurity(), R.id.changePhoneLinearLayout);
		click(status.findViewById(R.id.commitButton));
		menu("通过安全邮箱验证修改");
		BindPhoneModifyByMailActivity step1 = next(BindPhoneModifyByMailActivity.class);
		put(step1, R.id.passwordEditText, "secret9");
		click(step1.findViewById(R.id.requestCodeButton));
		dialog("邮箱验证码已下发，请查收。", R.id.confirmButton);
		put(step1, R.id.emailCodeEditText, server.lastCode("m7@example.com"));
		put(step1, R.id.phoneEditText, "23833330008");
		click(step1.findViewById(R.id.commitButton));
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		put(step1, R.id.phoneEditText, "13833330008");
		click(step1.findViewById(R.id.commitButton));
		BindPhoneModifyByMailCheckCodeActivity step2 = nextFor(BindPhoneModifyByMailCheckCodeActivity.class);
		put(step2, R.id.smsCodeEditText, server.lastCode("13833330008"));
		click(step2.findViewById(R.id.commitButton));
		dialog("修改成功！你的绑定手机变更为\n13833330008请用新手机号码重新登录。", R.id.rightButton);
		assertEquals("13833330008", phoneOf(u));
		assertNull(Properties.getUser());
		next(LoginActivity.class);
	}
}
