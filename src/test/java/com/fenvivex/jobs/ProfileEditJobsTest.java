/*
 * Covers the person tab and the profile detail's text edits. personTab() starts the app from its
 * launcher intent and opens the tab. detail() goes one step further to the detail screen, and
 * edit() opens a given edit row from there. Each edit test checks validation toasts, the result
 * code the edit screen finishes with, the store record, and the text the detail screen shows after
 * returnResult.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.view.View;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.InitActivity;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.MyFileDetailActivity;
import com.fenvivex.activity.MyFileModifyContactInfoActivity;
import com.fenvivex.activity.MyFileModifyDescriptionActivity;
import com.fenvivex.activity.MyFileModifyGenderActivity;
import com.fenvivex.activity.MyFileModifyNickNameActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenvivex.jobs.AccountLoginTest.wrongThenRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs: the person tab, the detailed profile and its text edits. */
public class ProfileEditJobsTest extends JobTestBase {

	/** Starts the app from its launcher and opens the person tab. */
	static MainActivity personTab() {
		// Marks the app as already started once before launching it.
		Properties.setFirstStart(false);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		// Earlier started-activity intents were drained just above, so next() below sees only what
		// this launch starts.
		start(InitActivity.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvivex"));
		waitForStart();
		MainActivity main = next(MainActivity.class);
		// The person tab is tab4.
		click(main.findViewById(R.id.tab4));
		return main;
	}

	static MyFileDetailActivity detail() {
		click(personTab().findViewById(R.id.my_person_detail));
		return next(MyFileDetailActivity.class);
	}

	/** The detail screen's edit row, then the edit screen it opens. */
	private static <T extends Activity> T edit(MyFileDetailActivity d, int rowId, Class<T> cls) {
		click(d.findViewById(rowId));
		return next(cls);
	}

	@Test
	public void personCentreLoggedOutThenIn() {
		MainActivity main = personTab();
		// With no signed-in user, the tab shows the login prompt.
		assertTrue(main.findViewById(R.id.loginTextView).isShown());
		click(main.findViewById(R.id.my_pet_files));
		View prompt = shownDialog();
		assertTrue(texts(prompt).contains("你还没登录，请先去登录好吗？"));
		// Answering 好 must lead to the login screen.
		clickText(prompt, "好");
		next(LoginActivity.class);

		Store.User me = signIn("13800000001", "secret1");
		// The first MainActivity was built while logged out, so the app is launched again to show
		// the signed-in user.
		main = personTab();
		waitForText(main, "13800000001");
		waitForText(main, me.nickName);
		assertTrue(main.findViewById(R.id.hasLoginLayout).isShown());
	}

	@Test
	public void detailShowsStoredUserWithPlaceholders() {
		signIn("13800000011", "secret1");
		// The introduction is saved only locally. Its appearing on the detail screen shows that
		// the screen reads the saved user, not the server.
		com.fenvivex.datamodel.User stored = Properties.getUser();
		stored.setIntroduction("只养了一只猫");
		Properties.saveUser(stored);
		MyFileDetailActivity d = detail();
		waitForText(d, "只养了一只猫");
		waitForText(d, "详细资料");
		waitForText(d, "13800000011");
		// Unset location and binding show placeholders rather than empty rows.
		waitForText(d, "未定位");
		waitForText(d, "未绑定");
	}

	@Test
	public void editNickname() {
		Store.User me = signIn("13800000021", "secret1");
		MyFileDetailActivity d = detail();
		MyFileModifyNickNameActivity a = edit(d, R.id.editNickNameWidget, MyFileModifyNickNameActivity.class);
		// A nickname of only a space must be refused with 尚未输入昵称哦 before 小白主人 goes through.
		wrongThenRight(a, R.id.nickNameEditText, " ", R.id.commitButton, "尚未输入昵称哦", "小白主人");
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		synchronized (store()) { assertEquals("小白主人", me.nickName); }
		returnResult(d, a);
		waitForText(d, "小白主人");
	}

	@Test
	public void editGender() {
		Store.User me = signIn("13800000031", "secret1");
		MyFileDetailActivity d = detail();
		MyFileModifyGenderActivity a = edit(d, R.id.editGenderWidget, MyFileModifyGenderActivity.class);
		click(a.findViewById(R.id.commitButton));
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		// Committing with no choice gives 请选择性别. radioButton2 is the choice expected to store
		// gender 2 and to show 女.
		click(a.findViewById(R.id.radioButton2));
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		// This screen finishes with 2001, the description screen with 2000 and the contact screen
		// with RESULT_OK, so each returned result is a different code.
		assertEquals(2001, shadowOf(a).getResultCode());
		synchronized (store()) { assertEquals(2, me.gender); }
		returnResult(d, a);
		waitForText(d, "女");
	}

	@Test
	public void editIntroduction() {
		Store.User me = signIn("13800000041", "secret1");
		MyFileDetailActivity d = detail();
		MyFileModifyDescriptionActivity a = edit(d, R.id.editDescWidget, MyFileModifyDescriptionActivity.class);
		// Whitespace-only input is refused, and the accepted text is stored trimmed: "  爱猫也爱狗 "
		// becomes "爱猫也爱狗".
		wrongThenRight(a, R.id.desEditText, "   ", R.id.commitButton, "描述为空哦", "  爱猫也爱狗 ");
		waitFor(a::isFinishing);
		assertEquals(2000, shadowOf(a).getResultCode());
		synchronized (store()) { assertEquals("爱猫也爱狗", me.introduction); }
		returnResult(d, a);
		waitForText(d, "爱猫也爱狗");
	}

	@Test
	public void editContactInfo() {
		Store.User me = signIn("13800000051", "secret1");
		MyFileDetailActivity d = detail();
		MyFileModifyContactInfoActivity a = edit(d, R.id.editContactView, MyFileModifyContactInfoActivity.class);
		// A number without an area code is refused first. An empty number with an area code then
		// gives 电话号码.
		type(a.findViewById(R.id.telephoneEditText), "12345678");
		click(a.findViewById(R.id.commitButton));
		assertEquals("请填写区号", ShadowToast.getTextOfLatestToast());
		type(a.findViewById(R.id.districtCodeEditText), "010");
		type(a.findViewById(R.id.telephoneEditText), "");
		click(a.findViewById(R.id.commitButton));
		assertEquals("电话号码", ShadowToast.getTextOfLatestToast());
		type(a.findViewById(R.id.telephoneEditText), "12345678");
		type(a.findViewById(R.id.wechatEditText), "wx_cat");
		type(a.findViewById(R.id.qqEditText), "10001");
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		synchronized (store()) {
			// Area code and number are stored joined with a dash.
			assertEquals("010-12345678", me.telephone);
			assertEquals("wx_cat", me.wechat);
			assertEquals("10001", me.qq);
		}
		returnResult(d, a);
		waitForText(d, "010-12345678");
		waitForText(d, "wx_cat");
	}
}
