/*
 * Shows one user's pet files as a paged list, fetched DATA_MAX (15) entries at a time, with
 * pull-to-refresh at the top and load-more at the bottom. onLoadViewFinish starts refreshData,
 * which resets dataStart to 0 and requests the first page. On success the refresh and load-more
 * callbacks both call setNoLoadMore, which advances dataStart and compares it with total to enable
 * paging or show the "no more" footer. Rows are filled by annotation binding onto ViewHolder
 * fields. speciallyDeal computes the age-and-breed text, the location and the label visibility
 * that plain field binding does not cover.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserPetFilesListActivity extends BaseActivity {

	public static final String REQUEST_USER_ID_KEY = "userId";
	public static final String REQUEST_USER_NICK_NAME_KEY = "userNickName";

	/**
	 * Compared against dataStart in setNoLoadMore to decide whether another page exists.
	 */
	@Named(name = "total")
	private int total;
	/**
	 * Page size, sent as the count with every request and added to dataStart after each successful
	 * page.
	 */
	final private static int DATA_MAX = 15;
	private long userId;
	private String userNickName;

	private View listViewFooter, emptyContainerView;

	/**
	 * Offset of the next page to request; refreshData sets it to 0 and only setNoLoadMore advances
	 * it.
	 */
	int dataStart = 0;

	@ViewBinding(target = ViewHolder.class, id = R.layout.user_pet_files_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@Named(name = "pets")
	ListView listView;
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	/**
	 * Pull-to-refresh reloads from the first page; cancelling drops any pending network requests.
	 */
	private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {
		@Override
		public boolean onLoad() {
			refreshData();
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		};
	};

	/**
	 * Load-more fetches the page at the current dataStart; cancelling drops pending requests like
	 * the refresh listener does.
	 */
	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {
		@Override
		public boolean onLoad() {
			loadMoreData();
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		};
	};

	/**
	 * Cache results are ignored, so only the server reply ends the load-more state and moves the
	 * offset.
	 */
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
			if (networkResult.isSuccess()) {
				// dataStart still holds the offset of the page just loaded, and position 0 is the
				// header, so this targets the first new row: after the second page, dataStart is
				// 15 and the list scrolls to position 16.
				listView.smoothScrollToPosition(dataStart + 1);
				// Must run after the scroll, since it moves dataStart on to the next page.
				setNoLoadMore();
			}
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {
		}
	};

	final void loadMoreData() {
		// isFirstLoadData is already false here because the first refresh always runs before any
		// load-more.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.petBelongToRequest(dataStart, DATA_MAX, userId), loadMoreNetworkCallback, isFirstLoadData);
	}

	// Advances the paging offset and shows the "no more" footer once all entries are loaded.
	final void setNoLoadMore() {
		// With total 40, successive pages leave dataStart at 15, 30 and then 45, and 45 >= 40
		// stops paging; with total 0 the first refresh gives 15 >= 0 and shows the footer at once.
		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);

			// The footer is inflated once and reused, and the count check keeps it from being
			// added twice.
			if (listViewFooter == null)
				listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(listViewFooter);
		} else {
			// Removes the footer when a later refresh reports more entries than have been loaded.
			if (listViewFooter != null && (listView.getFooterViewsCount() > 0))
				listView.removeFooterView(listViewFooter);

			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	/**
	 * Set to true when a refresh starts and again when one fails, and false after a successful
	 * refresh; the list binding reads it through the method below.
	 */
	boolean isListViewDataReplaceable = true;

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	/**
	 * Blocks overlapping refreshes; cleared when the server replies or the task is cancelled.
	 */
	boolean isRefreshing;
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// A failed refresh also turns pull-to-refresh off, and load-more stays disabled as
			// refreshData left it.
			if (networkResult != null && !networkResult.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				// Moves dataStart from 0 to 15 and sets load-more and the footer for the first
				// page.
				setNoLoadMore();
			}
			isRefreshing = false;
		}

		@Override
		public void onCancelTask() {
			isRefreshing = false;
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {
		}
	};

	/**
	 * Passed with the very first request only; refreshData clears it after sending.
	 */
	private boolean isFirstLoadData = true;

	public void refreshData() {
		if (!isRefreshing) {
			// Load-more is switched off while the offset is reset to 0, so no page request runs
			// against a stale offset.
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			sendNetworkRequestOnHorizontalProgress(RequestFactory.petBelongToRequest(dataStart, DATA_MAX, userId), refreshNetworkCallback, isFirstLoadData);
			isFirstLoadData = false;
		}
	}

	@Override
	protected void init() {
		// The header takes list position 0, so data rows start at position 1.
		View header = getLayoutInflater().inflate(R.layout.user_pet_files_list_header, null);
		listView.addHeaderView(header);
		totalTextView = (TextView) header.findViewById(R.id.totalTextView);

		listView.setSelector(R.drawable.transparent_bg_shape);
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		// The bundle must carry a Long under this key; a missing entry fails when unboxed into the
		// long field.
		userId = (Long) getBindle().get(REQUEST_USER_ID_KEY);
		userNickName = (String) getBindle().get(REQUEST_USER_NICK_NAME_KEY);
	}

	@Override
	protected void onWidgetClick(View v) {
	}

	@Override
	protected String getTitleText() {
		return userNickName + "的宠物档案列表";
	}

	@Override
	protected void onLoadViewFinish() {
		// The first page is requested only once the views are loaded.
		refreshData();
	}

	class ViewHolder {

		@Named(name = "petLabel[0]")
		private TextView petLabelTextView1;
		@Named(name = "petLabel[1]")
		private TextView petLabelTextView2;
		@Named(name = "petLabel[2]")
		private TextView petLabelTextView3;
		@Named(name = "petLabel[3]")
		private TextView petLabelTextView4;

		@Named(name = "petHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView petHeaderImageView;

		@Named(name = "petRecommendation")
		@ArrayOptions(elementType = PetRecommendationRed.class)
		private ImageView petRecommendationImageView;

		@Named(name = "petNickName")
		private TextView petNickNameTextView;

		@Named(name = "petDesc")
		private TextView petDescTextView;

		@Named(name = "petCreateTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "建档时间异常")
		@TextOptions(label = "建档时间：")
		private TextView petCreateTimeTextView;

		private TextView petLocationTextView;

		@Named(name = "petPrice")
		@Formatted(precision = 2, mode = Formatted.Mode.DECIMAL)
		@TextOptions(label = "￥")
		private TextView petPriceTextView;

		private TextView petBirthAndBreedDescTextView;

		// Builds the age and breed text, the location text and the label visibility for one item.
		@InheritedActionMarker
		private boolean speciallyDeal(@Named(name = "petBirth") long birth, @Named(name = "breedDesc") String breedDesc, @Named(name = "addressDesc/provinceDesc") String provinceDesc, @Named(name = "addressDesc/cityDesc") String cityDesc, @Named(name = "addressDesc/districtDesc") String districtDesc, @Named(name = "petLabel") ArrayList<String> petLabelList) {

			// Only the calendar year and month are compared, so day of month is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
			String nowDateStr = sdf.format(new Date()).toString();
			String nowYear = nowDateStr.split("/")[0];
			String nowMonth = nowDateStr.split("/")[1];
			String birthDateStr = sdf.format(new Date(birth)).toString();
			String birthYear = birthDateStr.split("/")[0];
			String birthMonth = birthDateStr.split("/")[1];
			BigDecimal nowY = new BigDecimal(nowYear);
			BigDecimal nowM = new BigDecimal(nowMonth);
			BigDecimal birthY = new BigDecimal(birthYear);
			BigDecimal birthM = new BigDecimal(birthMonth);
			int newBirthYear = nowY.subtract(birthY).intValue();
			int newBirthMonth = nowM.subtract(birthM).intValue();
			// In the same calendar year, a month difference of 0 reads as newborn and a positive
			// one as months; a birth later in the current year, or in a future year, leaves
			// breedDesc unchanged.
			if (newBirthYear == 0) {
				if (newBirthMonth >= 0) {
					if (newBirthMonth == 0) {
						breedDesc = "刚出生的" + breedDesc;
					} else {
						breedDesc = newBirthMonth + "个月的" + breedDesc;
					}
				}
			} else if (newBirthYear > 0) {

				// One calendar year apart: now in March and birth in the previous November gives
				// month difference 3 - 11 = -8, so 12 - 8 = 4 months; a non-negative difference
				// reads as one year.
				if (newBirthYear == 1) {
					if (newBirthMonth < 0) {
						newBirthMonth = 12 + newBirthMonth;
						breedDesc = newBirthMonth + "个月的" + breedDesc;
					} else {
						breedDesc = newBirthYear + "岁的" + breedDesc;
					}
				} else {
					// Two or more calendar years apart reads as whole years, one fewer when the birth
					// month has not yet come round this year.
					breedDesc = (newBirthMonth < 0 ? newBirthYear - 1 : newBirthYear) + "岁的" + breedDesc;
				}
			}
			petBirthAndBreedDescTextView.setText(breedDesc);
			petLocationTextView.setText(provinceDesc + cityDesc + districtDesc);

			// Sizes 0 to 4 show that many label views; a list longer than 4 leaves the views as
			// the previous binding of this row set them.
			if (petLabelList != null) {
				if (petLabelList.size() == 4) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.VISIBLE);
					petLabelTextView4.setVisibility(View.VISIBLE);
				} else if (petLabelList.size() == 3) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.VISIBLE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (petLabelList.size() == 2) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (petLabelList.size() == 1) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.GONE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (petLabelList.size() == 0) {
					petLabelTextView1.setVisibility(View.GONE);
					petLabelTextView2.setVisibility(View.GONE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				}
			} else {
				petLabelTextView1.setVisibility(View.GONE);
				petLabelTextView2.setVisibility(View.GONE);
				petLabelTextView3.setVisibility(View.GONE);
				petLabelTextView4.setVisibility(View.GONE);
			}

			return true;
		}
	}

	/**
	 * Sits in the list header found in init, with the label written before the count.
	 */
	@Named(name = "total")
	@ViewMapIgnore
	@TextOptions(label = "宠物档案数：")
	private TextView totalTextView;

	/**
	 * Empty hook named as the per-row setup method in the list binding.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder holder, String entityBeanName, int index) {
	}

	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
		// A total of 0 shows the empty container over the list.
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	public void onItemClick(JsonBaseAdapter localJsonAdapter, ViewHolder holder, View container, int position, @Named(name = "reportId") long reportId, @Named(name = "petId") long petId) {
		// Only petId is used; it opens that pet's detail screen.
		AppHelper.showPetFileDetailActivity(this, petId, false);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.user_pet_files_list_activity;
	}

}
