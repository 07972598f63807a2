/*
 * Drives the pet results through the filter screen: a search is run, the filter screen is opened
 * from the results for a result, each picker is opened from the filter for a result, and each
 * finished screen's result intent is handed back to the screen that asked for it. open stores the
 * intent that started each screen in the shared asked map, and answer needs that entry, so every
 * screen passed to answer must have been opened through open and must already be finishing. The
 * two tests check that type, breed, purpose, address, labels and order narrow the rows, that empty
 * or duplicate choices only raise toasts, and that clearing brings every row back.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.FilterPetFilesListActivity;
import com.fenvivex.activity.SearchPetFileResultListActivity;
import com.fenvivex.activity.SelectAddress4FilterActivity;
import com.fenvivex.activity.SelectLabel4FilterActivity;
import com.fenvivex.activity.SelectPetPurpose4FilterActivity;
import com.fenvivex.activity.SelectPetType4FilterActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowToast;

import static com.fenvivex.jobs.SearchJobsTest.clickRow;
import static com.fenvivex.jobs.SearchJobsTest.searchPets;
import static com.fenvivex.jobs.SearchJobsTest.pet;
import static com.fenvivex.jobs.SearchJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filtering and sorting the pet results with the type/breed, address, purpose and label pickers. */
public class SearchFilterTest extends JobTestBase {

	/**
	 * Keyed by the opened screen instance, so answer can give the caller's shadow the same intent
	 * it started that screen with; being static, entries from earlier tests stay but never
	 * collide, since each test creates new activity instances.
	 */
	private static final Map<Activity, Intent> asked = new HashMap<>();

	/** Clicks a widget of `from` that opens a screen for a result and starts that screen. */
	private static <T extends Activity> T open(Activity from, View widget, Class<T> cls) {
		click(widget);
		// Read right after the click, so the caller's most recent start-for-result is the one this
		// widget triggered; next then provides the started screen itself.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		T screen = next(cls);
		asked.put(screen, intent);
		return screen;
	}

	/** Hands the finished screen's result back (parcelled, as between processes) to the screen that asked for it. */
	private static void answer(Activity from, Activity picker) {
		// A picker only finishes through its confirm action, so this proves the confirm happened
		// before any result is passed on.
		assertTrue(picker.isFinishing());
		Parcel p = Parcel.obtain();
		shadowOf(picker).getResultIntent().writeToParcel(p, 0);
		// Rewinding to position 0 is needed because writing leaves the position at the end, and
		// createFromParcel would otherwise read nothing that was written.
		p.setDataPosition(0);
		// The stored request intent lets the caller's shadow match the result to the request it
		// started, and the result code is taken from the picker as it finished.
		shadowOf(from).receiveResult(asked.get(picker), shadowOf(picker).getResultCode(), Intent.CREATOR.createFromParcel(p));
		p.recycle();
		// A condition that is already true still gives waitFor one pass before the test continues.
		waitFor(() -> true);
	}

	/** A two-level picker opened from the filter: row i of its first list, then (once `second` shows) row j of the next. */
	private static void pickTwoLevels(FilterPetFilesListActivity filter, int widgetId, Class<? extends Activity> cls,
			String first, int list1, int i, String second, int list2, int j) {
		Activity picker = open(filter, filter.findViewById(widgetId), cls);
		waitForText(picker, first);
		clickRow((ListView) picker.findViewById(list1), i);
		// The second list only fills after a first-level row is tapped, so the test waits for a
		// second-level text before clicking in it.
		waitForText(picker, second);
		clickRow((ListView) picker.findViewById(list2), j);
		// The picker's first title widget confirms the choice and finishes it, which answer
		// requires.
		click(titleWidget(picker, 0));
		answer(filter, picker);
	}

	@Test
	public void typeBreedPurposeAndOrderFilterTheResults() {
		// The two dogs share type 1 and breed 101 and differ only in purpose (2 against 3), while
		// the cat has type 2 and purpose 2, so the type filter drops the cat and the purpose
		// filter drops the second dog.
		pet("13900000041", "阿黄", 1, 101, 2, "广东省", "广州市", "天河区");
		pet("13900000042", "大黄", 1, 101, 3, "广东省", "广州市", "天河区");
		pet("13900000043", "咪咪", 2, 201, 2, "广东省", "广州市", "天河区");
		SearchPetFileResultListActivity results = searchPets("宠友");
		waitForText(results, "咪咪");
		FilterPetFilesListActivity filter = open(results, titleWidget(results, 0), FilterPetFilesListActivity.class);
		// Ordering by price is chosen here and only shows up in the summary line later.
		click(filter.findViewById(R.id.orderByPriceTextView));

		// Row 1 of the type list followed by row 1 of the breed list makes the pair that the
		// filter screen then shows as one label.
		pickTwoLevels(filter, R.id.petTypeWidget, SelectPetType4FilterActivity.class, "狗", R.id.typeListView, 1, "金毛", R.id.breedListView, 1);

		SelectPetPurpose4FilterActivity purposes = open(filter, filter.findViewById(R.id.petPurposeWidget), SelectPetPurpose4FilterActivity.class);
		waitForText(purposes, "出售");
		// Committing before any row is picked keeps the picker open and only shows a toast, so the
		// answer comes after the second commit.
		click(purposes.findViewById(R.id.commitButton));
		assertEquals("尚未选择用途", ShadowToast.getTextOfLatestToast());
		clickRow((ListView) purposes.findViewById(R.id.purposeListView), 1);
		click(purposes.findViewById(R.id.commitButton));
		answer(filter, purposes);
		assertTrue(texts(filter.getWindow().getDecorView()).contains("狗 金毛"));

		// Confirming the filter returns every choice to the results screen at once, and the
		// summary line then lists each chosen filter with its separator.
		click(titleWidget(filter, 0));
		answer(results, filter);
		waitForText(results, "已筛选项目： 宠物类型：狗 金毛；  宠物用途：出售；  排序方式：价格；");
		ListView list = (ListView) results.findViewById(R.id.fileListView);
		// The wait lets the reload finish before the remaining rows are checked: only the dog
		// whose purpose matched is left.
		waitFor(() -> !rows(list).contains("咪咪"));
		assertTrue(rows(list).contains("阿黄"));
		assertFalse(rows(list).contains("大黄"));
	}

	@Test
	public void addressAndLabelFilterThenClearShowsAllAgain() {
		// Only the first and third pets get labels, and their cities and districts differ from the
		// second pet's, so the address and label filters each exclude a different row.
		store().addPetbo(pet("13900000051", "阿黄", 1, 101, 2, "广东省", "广州市", "天河区"), "今天很乖", "粘人");
		pet("13900000052", "小黑", 1, 101, 2, "广东省", "深圳市", "南山区");
		store().addPetbo(pet("13900000053", "咪咪", 2, 201, 2, "广东省", "广州市", "越秀区"), "睡觉", "安静");
		SearchPetFileResultListActivity results = searchPets("宠友");
		// Waiting for the unlabelled pet in another city confirms the unfiltered list is loaded
		// before the filter opens.
		waitFor(() -> rows((ListView) results.findViewById(R.id.fileListView)).contains("小黑"));
		FilterPetFilesListActivity filter = open(results, titleWidget(results, 0), FilterPetFilesListActivity.class);

		// Row 3 of the province list and row 1 of the city list pick the province and city that
		// the summary later names.
		pickTwoLevels(filter, R.id.addressWidget, SelectAddress4FilterActivity.class, "广东省", R.id.provinceListView, 3, "广州市", R.id.cityListView, 1);

		SelectLabel4FilterActivity labels = open(filter, filter.findViewById(R.id.petLabelWidget), SelectLabel4FilterActivity.class);
		waitForText(labels, "粘人");
		clickRow((ListView) labels.findViewById(R.id.listView), 0);
		answer(filter, labels);
		// Opening the label picker again and tapping the same row gives a toast instead of a
		// second copy of the label; this second picker is never answered, so the filter keeps one
		// label.
		labels = open(filter, filter.findViewById(R.id.petLabelWidget), SelectLabel4FilterActivity.class);
		waitForText(labels, "粘人");
		clickRow((ListView) labels.findViewById(R.id.listView), 0);
		assertEquals("该标签已经选择了", ShadowToast.getTextOfLatestToast());

		click(titleWidget(filter, 0));
		answer(results, filter);
		waitForText(results, "已筛选项目： 地区：广东省 广州市");
		assertTrue(texts(results.getWindow().getDecorView()).contains("标签：粘人；"));
		ListView list = (ListView) results.findViewById(R.id.fileListView);
		// The other-city pet drops out on address, and the third pet drops out on label even
		// though it is in the chosen city, leaving only the labelled one.
		waitFor(() -> !rows(list).contains("小黑"));
		assertFalse(rows(list).contains("咪咪"));
		assertTrue(rows(list).contains("阿黄"));

		filter = open(results, titleWidget(results, 0), FilterPetFilesListActivity.class);
		// Clearing removes every choice on the reopened filter, so returning it restores the full
		// list.
		click(filter.findViewById(R.id.clearItemTextView));
		assertFalse(texts(filter.getWindow().getDecorView()).contains("粘人"));
		click(titleWidget(filter, 0));
		answer(results, filter);
		waitFor(() -> rows(list).contains("小黑") && rows(list).contains("咪咪"));
		// With no filter applied the index line is hidden.
		assertEquals(View.GONE, results.findViewById(R.id.indexTextView).getVisibility());
	}
}
