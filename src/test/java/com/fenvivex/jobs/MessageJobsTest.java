/*
 * Exercises chat, station letters, the message-centre lists and push delivery against the
 * JobTestBase server store. Static helpers write users, letters and messages directly into store()
 * inside synchronized(store()), and read them back the same way. Tests then open screens from the
 * main activity and wait for texts to appear before checking what the store recorded. Push is
 * simulated by handing PushMessageReceiver.deliver a MiPushMessage whose content is the message
 * JSON built by push, with a mode such as pass-through, arrived or clicked. Users and navigation
 * come from SocialJobsTest's owner, openFromHome, clickRow and startMain, and some helpers here
 * are reused by other tests.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.ChatActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.MyCommentsListActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.PushMessagesCollectActivity;
import com.fenvivex.activity.PushMessagesCollectionSituactionActivity;
import com.fenvivex.activity.PushMessagesFollowActivity;
import com.fenvivex.activity.PushMessagesLikeActivity;
import com.fenvivex.activity.PushMessagesPetStatusActivity;
import com.fenvivex.activity.PushMessagesPlatformActivity;
import com.fenvivex.activity.PushMessagesUnlikeAcitivity;
import com.fenvivex.activity.ReceivedCommentsActivity;
import com.fenvivex.activity.StationLettersListActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.server.Store;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.fenvivex.jobs.SocialJobsTest.clickRow;
import static com.fenvivex.jobs.SocialJobsTest.openFromHome;
import static com.fenvivex.jobs.SocialJobsTest.owner;
import static com.fenvivex.jobs.SocialJobsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message jobs: chat, station letters, the message-centre lists, unread counts and push, received comments. */
public class MessageJobsTest extends JobTestBase {

	/** Signs in with a header image. */
	static Store.User signInWithHeader(String phone, Store.FileRef header) throws Exception {
		Store.User me = signIn(phone, "secret1");
		// Gives the server-side user the header file.
		me.header = header;
		com.fenvivex.datamodel.User u = Properties.getUser();
		// The locally saved user gets a matching header pointing at the test server's file URL, so
		// the app has it without asking the server. The id and meta are pasted into the JSON
		// unescaped.
		u.setHeader(JsonMapper.createFromJson(JsonNode.build("{\"url\":\"" + server.url() + "/files/" + header.id
				+ "\",\"type\":\"IMAGE\",\"meta\":\"1|160|160\"}"), ImageDownloadAttach.class));
		Properties.saveUser(u);
		return me;
	}

	static Store.User friend(String phone, String nick) {
		// owner creates the user together with a pet named after the nick.
		Store.User u = owner(phone, nick, nick + "的猫");
		synchronized (store()) {
			// Copies the header of a pet this user owns. If there are several, the last one met in
			// the map's iteration wins; if there are none, the header stays as owner left it.
			for (Store.Pet p : store().pets.values()) if (p.owner == u) u.header = p.header;
		}
		return u;
	}

	static void letter(Store.User from, Store.User to, String content) {
		synchronized (store()) {
			Store.Letter l = new Store.Letter();
			// Type 1 is what the chat test finds stored for typed text; a pet card is stored as 2.
			// The time is set ten minutes back (600000 ms).
			l.from = from; l.to = to; l.content = content; l.type = 1; l.time = System.currentTimeMillis() - 600000;
			store().letters.add(l);
		}
	}

	/** The letters the user sent or received, oldest first. */
	static java.util.List<Store.Letter> letters(Store.User u) {
		synchronized (store()) {
			java.util.List<Store.Letter> l = new java.util.ArrayList<>();
			// Matches users by identity, not by id.
			for (Store.Letter x : store().letters) if (x.from == u || x.to == u) l.add(x);
			return l;
		}
	}

	@Test
	public void chatShowsHistorySendsTextAndEmoji() throws Exception {
		Store.User other = owner("13700000002", "小白主人", "小白"); // neither user has an avatar
		Store.User me = signIn("13700000001", "secret1");
		letter(other, me, "你家猫几岁了");
		UserFileDetailActivity d = openFromHome(other);
		click(d.findViewById(R.id.letterWidget));
		ChatActivity chat = next(ChatActivity.class);
		waitForText(chat, "小白主人");
		waitForText(chat, "你家猫几岁了");

		// Whitespace-only input sends nothing: the count stays at the single seeded letter.
		type(chat.findViewById(R.id.inputEditText), "  ");
		click(chat.findViewById(R.id.inputConfirmButton));
		assertEquals(1, letters(me).size());
		type(chat.findViewById(R.id.inputEditText), "两岁啦");
		click(chat.findViewById(R.id.inputConfirmButton));
		waitForText(chat, "两岁啦");

		click(chat.findViewById(R.id.inputFaceButton));
		GridView faces = (GridView) chat.findViewById(R.id.mood_pager_gridview);
		// Clicking the first emoji sends it straight away as a third letter, with no confirm
		// press.
		faces.performItemClick(null, 0, 0);
		waitFor(() -> letters(me).size() == 3);
		letter(other, me, "我家的也两岁");
		// The new letter is already in the store. The pass-through push with topic 2 and type 2
		// makes the open chat fetch it.
		PushMessageReceiver.deliver(RuntimeEnvironment.getApplication(), push("1", 2, 2, "", other), PushMessageReceiver.PASS_THROUGH);
		waitForText(chat, "我家的也两岁");
		Store.Letter l = letters(me).get(2);
		// The emoji letter is stored as type 1 text with a non-empty content.
		assertTrue(l.from == me && l.to == other && l.type == 1 && !l.content.isEmpty());
		assertEquals("两岁啦", letters(me).get(1).content);
	}

	@Test
	public void chatSendsAPetCardFromThePetFile() throws Exception {
		Store.User other = friend("13700000012", "花花主人");
		// Reuses the friend's header file as this user's own avatar, so both avatars point at an
		// existing file.
		Store.User me = signInWithHeader("13700000011", other.header);
		Store.Pet pet = null;
		synchronized (store()) {
			// Takes the last pet of the friend met while iterating.
			for (Store.Pet p : store().pets.values()) if (p.owner == other) pet = p;
		}
		MainActivity main = startMain();
		AppHelper.showPetFileDetailActivity(main, pet.id);
		PetFileDetailActivity p = next(PetFileDetailActivity.class);
		// Waits for the pet detail to load; the text is part of the pet's shown description.
		waitForText(p, "狗");
		click(p.findViewById(R.id.sendLetterWidget));
		ChatActivity chat = next(ChatActivity.class);
		waitForText(chat, "花花主人");
		click(chat.findViewById(R.id.sendPetFileTextView));
		waitFor(() -> letters(me).size() == 1);
		waitForText(chat, pet.nickName);
		// A pet card is stored as type 2, with the pet's nickname inside its content.
		assertEquals(2, letters(me).get(0).type);
		assertTrue(letters(me).get(0).content.contains(pet.nickName));
	}

	/** Opens the message centre of the main screen and the row with the title. */
	static void openCentreRow(MainActivity main, String title) {
		click(main.findViewById(R.id.showMessageCenterWidget));
		// The rows belong to the message container that the centre button shows.
		View centre = main.findViewById(R.id.messageContainerWidget);
		clickRow(centre, title);
	}

	@Test
	public void stationLettersListConversationsAndOpenChat() throws Exception {
		Store.User other = friend("13700000022", "旺财主人");
		Store.User me = signInWithHeader("13700000021", other.header);
		letter(other, me, "周末一起遛狗吗");
		MainActivity main = startMain();
		openCentreRow(main, "站内信");
		StationLettersListActivity s = next(StationLettersListActivity.class);
		waitForText(s, "周末一起遛狗吗");
		clickRow(s.getWindow().getDecorView(), "旺财主人");
		ChatActivity chat = next(ChatActivity.class);
		waitForText(chat, "周末一起遛狗吗");
	}

	static Store.Message message(Store.User to, Store.User trigger, int type, int topic, String desc, Store.Pet pet, Store.Petbo petbo) {
		synchronized (store()) {
			Store.Message m = new Store.Message();
			// The id is 900000 plus the current count: the first message gets 900000. Ids stay
			// distinct as long as messages are only added.
			m.id = String.valueOf(900000 + store().messages.size()); m.recipient = to; m.trigger = trigger;
			m.type = type; m.topic = topic; m.desc = desc; m.pet = pet; m.petbo = petbo; m.time = System.currentTimeMillis();
			store().messages.add(m);
			return m;
		}
	}

	@Test
	public void messageCentreListsShowTheirMessages() throws Exception {
		Store.User other = friend("13700000032", "来福主人");
		Store.User me = signIn("13700000031", "secret1");
		Store.Pet mine = store().addPet(me, "小黑", 1, 101, 2, 500, null, null, null);
		java.util.Calendar born = java.util.Calendar.getInstance();
		born.add(java.util.Calendar.MONTH, -5);
		// A birth time five months back gives the age text the pet-file rows wait for.
		mine.birth = born.getTimeInMillis();
		Store.Petbo bo = store().addPetbo(mine, "小黑晒太阳", null);
		// Each row holds the centre row's title, the list activity it opens, the message type, the
		// topic, the description, and the screen that clicking the message opens.
		Object[][] rows = {
				{"被关注", PushMessagesFollowActivity.class, 1, 1, "来福主人关注了你", UserFileDetailActivity.class},
				{"被收藏", PushMessagesCollectActivity.class, 3, 3, "来福主人收藏了你的宠物档案「小黑」", PetFileDetailActivity.class},
				{"收到的赞", PushMessagesLikeActivity.class, 8, 5, "来福主人赞了你的宠物档案「小黑」", PetFileDetailActivity.class},
				{"遭到的踩", PushMessagesUnlikeAcitivity.class, 10, 6, "来福主人踩了你的宠物档案「小黑」", PetFileDetailActivity.class},
				{"档案状态", PushMessagesPetStatusActivity.class, 12, 7, "你的宠物档案「小黑」状态改变", PetFileDetailActivity.class},
				{"收藏动态", PushMessagesCollectionSituactionActivity.class, 14, 8, "你收藏的宠物档案「小黑」发表了新宠博", PetFileDetailActivity.class},
				{"我的评论", MyCommentsListActivity.class, 5, 4, "小黑晒太阳", com.fenvivex.activity.PetBlogCommentListActivity.class}};
		// Only the type 5 message, the "my comments" row, gets the petbo, since its row opens the
		// petbo's comment list.
		for (Object[] r : rows) message(me, other, (Integer) r[2], (Integer) r[3], (String) r[4], mine, (Integer) r[2] == 5 ? bo : null);
		MainActivity main = startMain();
		final android.widget.TextView total = (android.widget.TextView) main.findViewById(R.id.totalUnreadTextView);
		// The total unread badge counts the seven messages just written.
		waitFor(() -> "7".equals(total.getText().toString()));
		for (Object[] r : rows) {
			openCentreRow(main, (String) r[0]);
			@SuppressWarnings("unchecked")
			Activity a = next((Class<? extends Activity>) r[1]);
			waitForText(a, (String) r[4]);
			if (r[5] == PetFileDetailActivity.class) waitForText(a, "5个月的金毛"); // the pet's age from its birth time
			clickRow(a.getWindow().getDecorView(), (String) r[4]);
			// next fails unless the screen from the row's last column is the one started.
			next((Class<? extends Activity>) r[5]);
		}
		synchronized (store()) {
			// Opening the lists marks every message to this user as read in the store.
			for (Store.Message m : store().messages) assertTrue(m.recipient != me || m.read);
		}
		openCentreRow(main, "活动");
		waitForText(next(PushMessagesPlatformActivity.class), "萌宠摄影大赛");
	}

	/** The platform's activity list: a first page that failed is asked for again, so the pages after it stay loadable. */
	@Test
	@SuppressWarnings("unchecked")
	public void platformActivitiesAfterAFailedFirstPage() throws Exception {
		// This phone number is also used by receivedCommentsOpens.
		signIn("13700000051", "secret1");
		// activities is a private field of Store, so reflection reaches it. It holds the platform
		// entries as maps.
		java.lang.reflect.Field f = Store.class.getDeclaredField("activities");
		f.setAccessible(true);
		synchronized (store()) {
			// Fifteen entries whose titles end in 0 to 14.
			for (int i = 0; i < 15; i++) {
				java.util.Map<String, Object> a = new java.util.LinkedHashMap<>();
				a.put("activityTitle", "领养日" + i);
				a.put("activityContent", "第" + i + "场");
				((java.util.List<java.util.Map<String, Object>>) f.get(store())).add(a);
			}
		}
		MainActivity main = startMain();
		Properties.saveHost("http://127.0.0.1:1"); // nothing answers there
		AppHelper.showPushMessagesPlatformActivity(main, 0, null);
		final PushMessagesPlatformActivity list = next(PushMessagesPlatformActivity.class);
		// The failed first page shows the network-failure banner.
		waitFor(() -> list.findViewById(R.id.titleNetworkFailureTipsWidget).isShown());
		// Points the app back at the test server before retrying.
		Properties.saveHost(server.url());
		click(list.findViewById(R.id.titleNetworkFailureTipsWidget)); // the banner hides, then asks again
		// The last entry appearing shows the retried request loaded the list.
		waitForText(list, "领养日14");
		assertEquals(0, ((android.widget.ListView) list.findViewById(R.id.listView)).getFooterViewsCount()); // no end-of-list footer
	}

	/** A push message as the push service hands it over: the message's JSON as content. */
	static MiPushMessage push(String id, int topic, int type, String desc, Store.User trigger) {
		MiPushMessage push = new MiPushMessage();
		// createTime is the current clock. The description is pasted in unescaped and the trigger
		// user's id goes into extra.triggerUserId.
		push.setContent("{\"messageId\":\"" + id + "\",\"createTime\":" + System.currentTimeMillis() + ",\"topic\":" + topic
				+ ",\"type\":" + type + ",\"desc\":\"" + desc + "\",\"extra\":{\"triggerUserId\":" + trigger.id + "}}");
		return push;
	}

	@Test
	public void deliveredPushRefreshesCountsAndItsClickOpensTheList() {
		Store.User other = friend("13700000042", "毛毛主人");
		Store.User me = signIn("13700000041", "secret1");
		MainActivity main = startMain();
		Store.Message m = message(me, other, 1, 1, "毛毛主人关注了你", null, null);
		MiPushMessage push = push(m.id, 1, 1, m.desc, other);
		// Fan count before the push, read from the saved user.
		int fans = Properties.getUser().getFansCount();
		// An arriving follow message (type 1, topic 1) updates the unread badge and raises the
		// saved fan count by one.
		PushMessageReceiver.deliver(RuntimeEnvironment.getApplication(), push, PushMessageReceiver.ARRIVED);
		final View total = main.findViewById(R.id.totalUnreadTextView);
		waitFor(() -> total.isShown() && "1".equals(((android.widget.TextView) total).getText().toString()));
		assertEquals(fans + 1, Properties.getUser().getFansCount());
		PushMessageReceiver.deliver(RuntimeEnvironment.getApplication(), push, PushMessageReceiver.CLICKED);
		waitForStart();
		// Peeks so the started Intent stays queued for next below, and keeps a reference to pass
		// back through receiveResult.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		PushMessagesFollowActivity list = next(PushMessagesFollowActivity.class);
		waitForText(list, "毛毛主人关注了你");
		click(list.findViewById(R.id.backImageView));
		// Feeds the list's result code back to the main screen as if the list had returned, which
		// clears the badge.
		shadowOf(main).receiveResult(opened, shadowOf(list).getResultCode(), null);
		waitFor(() -> !total.isShown());
	}

	@Test
	public void receivedCommentsOpens() {
		signIn("13700000051", "secret1");
		Activity a = start(ReceivedCommentsActivity.class, new Intent());
		waitForText(a, "收到的评论");
	}
}
