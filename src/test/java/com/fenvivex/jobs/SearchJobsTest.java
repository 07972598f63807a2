/*
 * Runs the search screens end to end: openSearch starts the main screen and taps its first title
 * widget, typed and searchPets build on that, and the tests cover breed suggestions, blank input,
 * searching again from the results and searching users. The helpers are also used by
 * SearchFilterTest through static imports. nth finds views by id in layout order because both
 * search tabs reuse one layout, clickRow taps a list row once it exists, rows reads every adapter
 * row as text, and pet adds a new owner and a pet to the store.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.SearchActivity;
import com.fenvivex.activity.SearchPetFileResultListActivity;
import com.fenvivex.activity.SearchUserResultListActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching pets by keyword or breed, the pet results, searching users. */
public class SearchJobsTest extends JobTestBase {

	static SearchActivity openSearch() {
		// The main screen is started directly with an explicit intent, and its first title widget
		// opens the search screen that next returns.
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(titleWidget(main, 0));
		return next(SearchActivity.class);
	}

	/** The search screen with text typed into the pet search box. */
	static SearchActivity typed(String text) {
		SearchActivity search = openSearch();
		// Index 0 is the pet tab's edit box; the user tab's copy is index 1.
		type(nth(search.getWindow().getDecorView(), R.id.searchEditText, 0), text);
		return search;
	}

	/** Searches pets for text: the results screen. */
	static SearchPetFileResultListActivity searchPets(String text) {
		SearchActivity search = typed(text);
		click(nth(search.getWindow().getDecorView(), R.id.searchTextView, 0));
		return next(SearchPetFileResultListActivity.class);
	}

	/** The i-th view with that id below v (the search tabs share one layout: 0 = pets, 1 = users). */
	static View nth(View v, int id, int i) {
		List<View> found = new ArrayList<>();
		// The search is depth-first with each parent before its children, so indexes follow layout
		// order, and an index past the last match throws from List.get.
		find(v, id, found);
		return found.get(i);
	}

	private static void find(View v, int id, List<View> found) {
		// A group is tested before its children, so a matching group is listed ahead of any
		// matching views inside it.
		if (v.getId() == id) found.add(v);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) find(((ViewGroup) v).getChildAt(k), id, found);
	}

	/** Taps the row at position i of a list once it is laid out. */
	static void clickRow(final ListView list, final int i) {
		// Header rows are children too, so the row at position i exists once there are more than
		// headers + i children; with one header and i = 0, two children are needed.
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + i);
		// Subtracting the first visible position turns the adapter position into a child index; at
		// the top of the list, one header and i = 2 give child 3.
		click(list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition()));
	}

	/** The texts of every row the list holds (shown or not). */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Row views are built from the adapter, not read from the children, so rows scrolled off
		// screen are included; a list without an adapter gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) b.append(texts(list.getAdapter().getView(i, null, list)));
		return b.toString();
	}

	static Store.Pet pet(String owner, String name, int type, int breed, int purpose, String province, String city, String district) {
		// Each call adds a new user for the owner number, so every pet in a test is given its own
		// number.
		Store.User u = store().addUser(owner, "secret1");
		return store().addPet(u, name, type, breed, purpose, 1000, province, city, district);
	}

	@Test
	public void breedSuggestionsLeadToResultsOfThatBreed() {
		// Both pets are type 1 dogs, but only breed 101 should follow the breed suggestion; breed
		// 102 must not show.
		pet("13900000011", "阿黄", 1, 101, 2, "广东省", "广州市", "天河区");
		pet("13900000012", "小白", 1, 102, 2, "广东省", "广州市", "天河区");
		SearchActivity search = typed("金毛");
		View root = search.getWindow().getDecorView();
		waitForText(search, "金毛寻回犬、Golden Retriever、黄金猎犬、金毛犬");
		// Tapping the first suggestion opens the results directly, already filtered by that breed,
		// without pressing search.
		clickRow((ListView) nth(root, R.id.matchCodeListView, 0), 0);
		SearchPetFileResultListActivity results = next(SearchPetFileResultListActivity.class);
		waitForText(results, "阿黄");
		assertTrue(texts(results.getWindow().getDecorView()).contains("已筛选项目： 宠物类型：金毛；"));
		assertFalse(rows((ListView) results.findViewById(R.id.fileListView)).contains("小白"));
	}

	@Test
	public void blankPetSearchAsksForText() {
		SearchActivity search = typed("金");
		View root = search.getWindow().getDecorView();
		// Replacing the text with a single space hides the suggestions, and searching then gives a
		// toast instead of opening results, so whitespace alone counts as blank.
		type(nth(root, R.id.searchEditText, 0), " ");
		assertEquals(View.GONE, nth(root, R.id.matchCodeListView, 0).getVisibility());
		click(nth(root, R.id.searchTextView, 0));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keywordResultsResearchAndOpenPet() {
		pet("13900000021", "阿黄", 1, 101, 2, "广东省", "广州市", "天河区");
		pet("13900000022", "咪咪", 2, 201, 2, "广东省", "广州市", "天河区");
		SearchPetFileResultListActivity results = searchPets("咪");
		waitForText(results, "咪咪");
		// The results screen has its own search box, and searching there replaces the rows in
		// place instead of opening a new screen.
		type(results.findViewById(R.id.searchEditText), "金毛");
		click(results.findViewById(R.id.searchTextView));
		waitForText(results, "阿黄");
		assertFalse(rows((ListView) results.findViewById(R.id.fileListView)).contains("咪咪"));
		// Only one pet is left after the second search, so row 0 opens that pet's detail screen,
		// which shows its breed.
		clickRow((ListView) results.findViewById(R.id.fileListView), 0);
		PetFileDetailActivity detail = next(PetFileDetailActivity.class);
		waitForText(detail, "金毛");
	}

	@Test
	public void userSearchFindsUserAndOpensFile() {
		Store.User u = store().addUser("13900000031", "secret1");
		// Only the nickname is set, so the search has to match part of the nickname.
		u.nickName = "喵星人阿花";
		SearchActivity search = openSearch();
		View root = search.getWindow().getDecorView();
		// After switching to the second tab its controls are reached with index 1, because both
		// tabs' views stay in the tree.
		click(search.findViewById(R.id.tab2));
		// Searching users with an empty box gives a toast and opens nothing.
		click(nth(root, R.id.searchTextView, 1));
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		type(nth(root, R.id.searchEditText, 1), "阿花");
		click(nth(root, R.id.searchTextView, 1));
		SearchUserResultListActivity results = next(SearchUserResultListActivity.class);
		waitForText(results, "喵星人阿花");
		// A blank keyword on the user results gives a different toast and keeps the rows, so row 0
		// is still the found user.
		type(results.findViewById(R.id.searchEditText), " ");
		click(results.findViewById(R.id.searchTextView));
		assertEquals("关键字为空", ShadowToast.getTextOfLatestToast());
		clickRow((ListView) results.findViewById(R.id.userListView), 0);
		UserFileDetailActivity detail = next(UserFileDetailActivity.class);
		waitForText(detail, "喵星人阿花");
	}
}
