package com.fenvivex.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs B1, B2, B4-B7: the person tab, the detailed profile and its text edits. */
public class ProfileEditJobsTest extends JobTestBase {

	/** Starts the app from its launcher and opens the person tab. */
	static MainActivity personTab() {
		Properties.setFirstStart(false);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		start(InitActivity.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvivex"));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		MainActivity main = next(MainActivity.class);
		click(main.findViewById(R.id.tab4));
		return main;
	}

	static MyFileDetailActivity detail() {
		click(personTab().findViewById(R.id.my_person_detail));
		return next(MyFileDetailActivity.class);
	}

	/** Hands the finished child's result back to the screen that opened it. */
	static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		ShadowActivity c = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
	}

	/** Clicks the view showing the given text, or its nearest ancestor that listens for clicks. */
	static boolean clickText(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View v = root;
			while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
			click(v);
			return true;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void b1PersonCentreLoggedOutThenIn() {
		MainActivity main = personTab();
		assertTrue(main.findViewById(R.id.loginTextView).isShown());
		click(main.findViewById(R.id.my_pet_files));
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(prompt).contains("你还没登录，请先去登录好吗？"));
		assertTrue(clickText(prompt, "好"));
		next(LoginActivity.class);

		Store.User me = signIn("13800000001", "secret1");
		main = personTab();
		waitForText(main, "13800000001");
		waitForText(main, me.nickName);
		assertTrue(main.findViewById(R.id.hasLoginLayout).isShown());
	}

	@Test
	public void b2DetailShowsStoredUserWithPlaceholders() {
		signIn("13800000011", "secret1");
		com.fenvivex.datamodel.User stored = Properties.getUser();
		stored.setIntroduction("只养了一只猫");
		Properties.saveUser(stored);
		MyFileDetailActivity d = detail();
		waitForText(d, "只养了一只猫");
		waitForText(d, "详细资料");
		waitForText(d, "13800000011");
		waitForText(d, "未定位");
		waitForText(d, "未绑定");
	}

	@Test
	public void b4EditNickname() {
		Store.User me = signIn("13800000021", "secret1");
		MyFileDetailActivity d = detail();
		click(d.findViewById(R.id.editNickNameWidget));
		MyFileModifyNickNameActivity a = next(MyFileModifyNickNameActivity.class);
		type(a.findViewById(R.id.nickNameEditText), " ");
		click(a.findViewById(R.id.commitButton));
		assertEquals("尚未输入昵称哦", ShadowToast.getTextOfLatestToast());
		type(a.findViewById(R.id.nickNameEditText), "小白主人");
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		synchronized (store()) { assertEquals("小白主人", me.nickName); }
		returnTo(d, a);
		waitForText(d, "小白主人");
	}

	@Test
	public void b5EditGender() {
		Store.User me = signIn("13800000031", "secret1");
		MyFileDetailActivity d = detail();
		click(d.findViewById(R.id.editGenderWidget));
		MyFileModifyGenderActivity a = next(MyFileModifyGenderActivity.class);
		click(a.findViewById(R.id.commitButton));
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		click(a.findViewById(R.id.radioButton2));
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		assertEquals(2001, shadowOf(a).getResultCode());
		synchronized (store()) { assertEquals(2, me.gender); }
		returnTo(d, a);
		waitForText(d, "女");
	}

	@Test
	public void b6EditIntroduction() {
		Store.User me = signIn("13800000041", "secret1");
		MyFileDetailActivity d = detail();
		click(d.findViewById(R.id.editDescWidget));
		MyFileModifyDescriptionActivity a = next(MyFileModifyDescriptionActivity.class);
		type(a.findViewById(R.id.desEditText), "   ");
		click(a.findViewById(R.id.commitButton));
		assertEquals("描述为空哦", ShadowToast.getTextOfLatestToast());
		type(a.findViewById(R.id.desEditText), "  爱猫也爱狗 ");
		click(a.findViewById(R.id.commitButton));
		waitFor(a::isFinishing);
		assertEquals(2000, shadowOf(a).getResultCode());
		synchronized (store()) { assertEquals("爱猫也爱狗", me.introduction); }
		returnTo(d, a);
		waitForText(d, "爱猫也爱狗");
	}

	@Test
	public void b7EditContactInfo() {
		Store.User me = signIn("13800000051", "secret1");
		MyFileDetailActivity d = detail();
		click(d.findViewById(R.id.editContactView));
		MyFileModifyContactInfoActivity a = next(MyFileModifyContactInfoActivity.class);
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
			assertEquals("010-12345678", me.telephone);
			assertEquals("wx_cat", me.wechat);
			assertEquals("10001", me.qq);
		}
		returnTo(d, a);
		waitForText(d, "010-12345678");
		waitForText(d, "wx_cat");
	}
}
