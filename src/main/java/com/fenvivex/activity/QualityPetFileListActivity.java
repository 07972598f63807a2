/*
 * Shows a paged list of pets from the server, thirty per request, with pull-to-refresh at the top
 * and load-more at the bottom. A refresh resets the offset dataStart to zero and requests the
 * first page. Each successful page then goes through setNoLoadMore, which advances dataStart and
 * either allows further loading or, once dataStart reaches total, turns loading off and adds an
 * end-of-list footer. The isRefreshing flag stops refreshes from overlapping. ViewHolder and
 * onJsonMap carry Named keys such as total, petNickName and petOwner/userNickName, and no code in
 * this class calls them directly.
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
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.enumtype.PetGender;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

public class QualityPetFileListActivity extends BaseActivity {

	/**
	 * Page size: each request asks for at most this many pets starting at dataStart, and
	 * setNoLoadMore advances dataStart by the same amount.
	 */
	private static final int DATA_MAX = 30;
	/**
	 * The prefix, suffix and description strings match the member names setupConvertViewMethod,
	 * onItemClick and isListViewDataReplaceable below, so keep them in step when renaming those
	 * members.
	 */
	@ViewBinding(target = ViewHolder.class, id = R.layout.my_collection_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@FieldFlag
	@Named(name = "pets")
	ListView listView;

	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	/**
	 * Compared with dataStart in setNoLoadMore to decide whether more pages remain; no code in
	 * this class assigns it, and while it is 0 the first successful page already counts as the
	 * last.
	 */
	@Named(name = "total")
	private int total;
	/**
	 * Offset of the next page to request. refreshData resets it to 0, and only a successful page
	 * advances it, through setNoLoadMore, so a failed load-more retries the same offset.
	 */
	int dataStart = 0;
	private View emptyContainerView;
	/**
	 * A pull-down starts refreshData, and cancelling the gesture cancels pending network requests;
	 * both handlers report true.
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
		}
	};
	/**
	 * A pull-up requests the next page from the current dataStart; cancelling works as for
	 * refresh.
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
		}
	};
	private View listViewFooter;
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(
				NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
			if (networkResult.isSuccess()) {
				// Scrolls before setNoLoadMore advances dataStart, so with 30 rows already shown
				// the list moves to position 30, the first new row.
				listView.smoothScrollToPosition(dataStart);
				setNoLoadMore();
			}
		}
	};
	/**
	 * True while a refresh is pending or after a failed one, and false after a successful refresh;
	 * it is read through isListViewDataReplaceable().
	 */
	boolean isListViewDataReplaceable = true;
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
			isRefreshing = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// A null result is handled like success: the refresh ends, load-more is recalculated
			// from the first page, and refresh stays enabled. On failure refresh is switched off
			// and the flag is left true. Either way isRefreshing is cleared, so a later refresh
			// can start.
			if (networkResult == null || networkResult.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				setNoLoadMore();
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			}
			isRefreshing = false;
		}
	};
	/**
	 * Passed with the first request and then cleared in refreshData, so only the first refresh
	 * sends true; a load-more after any refresh already sees false.
	 */
	private boolean isFirstLoadData = true;

	@Override
	protected void init() {
		// Gives rows a transparent selector and connects the refresh and load-more listeners to
		// the container view.
		listView.setSelector(R.drawable.transparent_bg_shape);
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.quality_pet_file_activity;
	}

	@Override
	protected void onWidgetClick(View widget) {

	}

	@Override
	protected String getTitleText() {
		return "优质宠物";
	}

	@Override
	protected void onLoadViewFinish() {
		// The first page is requested as soon as the views have loaded, through the same path as a
		// pull-down refresh.
		refreshData();
	}

	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0")
		@Named(name = "total")
		int total) {
		// The empty-state view is shown only for a total of 0 and hidden for any other value.
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	final void loadMoreData() {
		// Uses the current dataStart, which only a previous successful page has advanced; results
		// go to loadMoreNetworkCallback.
		sendNetworkRequestOnHorizontalProgress(
				RequestFactory.queryPetsRequest(dataStart, DATA_MAX),
				loadMoreNetworkCallback, isFirstLoadData);
	}

	// Advances the page offset and shows the end-of-list footer once everything is loaded.
	final void setNoLoadMore() {
		// With total 45, the first page moves dataStart from 0 to 30, which is below 45, so
		// load-more stays on and any footer is removed. The next page moves it to 60, which
		// reaches 45, so load-more turns off and the footer is added.
		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			// The footer is inflated once and reused, and the count check stops it from being
			// added twice when repeated refreshes reach the end.
			if (listViewFooter == null) {
				listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			}
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(listViewFooter);
			}
		} else {
			// Removal happens only if the footer exists and the list holds one, so a list that
			// never reached the end is left as it is.
			if (listViewFooter
					!= null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listViewFooter);
			}
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	boolean isRefreshing;

	/**
	 * Ignored while another refresh is running. Otherwise it turns load-more off, resets the
	 * offset to 0 and requests the first page; isRefreshing stays true until
	 * refreshNetworkCallback gets a result or a cancel.
	 */
	public void refreshData() {
		if (!isRefreshing) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.queryPetsRequest(dataStart, DATA_MAX),
					refreshNetworkCallback, isFirstLoadData);
			isFirstLoadData = false;
		}
	}

	class ViewHolder {
		private TextView petBirthAndBreedDescTextView;
		@Wrapper(target = DateFormatPattern.YEAR2_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "建档时间异常")
		@TextOptions(label = "建档时间：")
		@Named(name = "petCreateTime")
		private TextView petCreateTimeTextView;
		@Named(name = "petDesc")
		private TextView petDescTextView;
		@Named(name = "petGender")
		@ArrayOptions(elementType = PetGender.class)
		private ImageView petGenderImageView;
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		@Named(name = "petHeader")
		private ImageView petHeaderImageView;
		@Named(name = "petLabel[0]")
		private TextView petLabelTextView1;
		@Named(name = "petLabel[1]")
		private TextView petLabelTextView2;
		@Named(name = "petLabel[2]")
		private TextView petLabelTextView3;
		@Named(name = "petLabel[3]")
		private TextView petLabelTextView4;
		private TextView petLocationTextView;
		@Named(name = "petNickName")
		private TextView petNickNameTextView;
		@Formatted(precision = 2, mode = Formatted.Mode.DECIMAL)
		@TextOptions(label = "￥")
		@Named(name = "petPrice")
		private TextView petPriceTextView;
		@Named(name = "petRecommendation")
		@ArrayOptions(elementType = PetRecommendationRed.class)
		private ImageView petRecommendationImageView;
		@Named(name = "petOwner/userCredit")
		@Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
		private TextView userCreditTextView;
		@Named(name = "petOwner/userNickName")
		private TextView userNickNameTextView;

		/**
		 * Fills the two views that have no Named key: age and breed come from
		 * TextUtils2.formatAgeWithBreed, and the location joins province, city and district with
		 * no separator. Label views are shown in order for as many labels as there are; for
		 * example, two labels show views 1 and 2 and hide 3 and 4. A null or empty list hides all
		 * four, and a list of more than four matches no branch and leaves them as they were.
		 */
		@InheritedActionMarker
		private boolean speciallyDeal(@Named(name = "petBirth")
			long petBirth,
			@Named(name = "breedDesc")
			String breedDesc,
			@Named(name = "addressDesc/provinceDesc")
			@TextOptions(readonly = true)
			String provinceDesc,
			@Named(name = "addressDesc/cityDesc")
			@TextOptions(readonly = true)
			String  cityDesc,
			@Named(name = "addressDesc/districtDesc")
			@TextOptions(readonly = true)
			String   districtDesc,
			@Named(name = "petLabel")
			ArrayList<String> petLabels) {
			petBirthAndBreedDescTextView.setText(TextUtils2.formatAgeWithBreed(petBirth, breedDesc));
			petLocationTextView.setText(provinceDesc + cityDesc + districtDesc);
			if (petLabels != null) {
				if (petLabels.size() == 4) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.VISIBLE);
					petLabelTextView4.setVisibility(View.VISIBLE);
				} else if (petLabels.size() == 3) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.VISIBLE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (petLabels.size() == 2) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (petLabels.size() == 1) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.GONE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (petLabels.size() == 0) {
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

	public void setupConvertViewMethod(JsonBaseAdapter adapter,
	ViewHolder holder, String sosSummaryDesc, int position) {

	}

	public void onItemClick(JsonBaseAdapter adapter,
	ViewHolder holder, View convertView, int position, @Named(name = "reportId")
	long reportId, @Named(name = "petId")
	long petId) {
		// Opens the detail screen for the tapped row's petId, passing false as the flag.
		AppHelper.showPetFileDetailActivity(this, petId, false);
	}
}
