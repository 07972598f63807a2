/*
 * Shows a paged list of the users who follow a given user, with a header that shows the follower
 * total and a footer once every page has loaded. init reads the user id and nickname from the
 * bundle and wires the pull-to-refresh and load-more listeners; onLoadViewFinish then starts the
 * first refresh. refreshData fetches the first page from offset zero. loadMoreData fetches the
 * next page from dataStart. Both server callbacks call setNoLoadMore, which moves dataStart on by
 * one page and compares it with total to decide whether more pages remain. The isRefreshing flag
 * blocks overlapping refreshes.
 */
package com.fenvivex.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.AbRoundImageView;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

/**
 * 粉丝列表
 */
@SuppressWarnings("unused")
public class FansListActivity extends BaseActivity {
	/**
	 * 请求UserId
	 */
	public static final String REQUEST_USER_ID_KEY = "userId";
	/**
	 * 请求userNickName
	 */
	public static final String REQUEST_USER_NICK_NAME_KEY = "userNickName";
	class ViewHolder {
		@Named(name = "userHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal)
		private AbRoundImageView userHeaderAbRoundImageView;
		@Named(name = "userNickName")
		private TextView userNickNameTextView;
		@Named(name = "userIntroduction")
		private TextView userIntroductionTextView;
		private ImageView addressImageView;
		private TextView addressTextView;

		@Named(name = "userCredit")
		@Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
		private TextView userCreditTextView;
		/**
		 * Gender values "1" and "2" select the first two drawables; the third drawable is listed
		 * beyond the named values.
		 */
		@Named(name = "userGender")
		@ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male, R.drawable.icon_female, R.drawable.transparent_bg_shape })
		private ImageView userGenderImageView;
	}

	/**
	 * Page size, sent with each request and added to dataStart after each successful page.
	 */
	private static final int DATA_MAX = 15;
	private String name;
	private String userNickName;
	Long userId;
	Long targetUserId;
	/**
	 * The annotation names the row layout, the ViewHolder class, and the row-setup, item-click and
	 * replaceable-check methods of this class.
	 */
	@ViewBinding(target = ViewHolder.class, id = R.layout.fans_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@Named(name = "users")
	ListView listView;

	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	private View listViewFooter;

	/**
	 * Found in the inflated header view during init rather than in the content layout.
	 */
	@Named(name = "total")
	@TextOptions(label = "粉丝人数：")
	@ViewMapIgnore
	private TextView totalTextView;

	/**
	 * Page arithmetic in setNoLoadMore uses this value, and a refresh of the signed-in user's own
	 * list also stores it as their fans count.
	 */
	@Named(name = "total")
	int total;

	private View emptyContainerView;
	private TextView tatalNumTextView;
	private TextView toastTextView;

	@Override
	protected void init() {
		// The header must be added before the list gets its adapter so it occupies position 0,
		// which is why scroll targets add one.
		View view = getLayoutInflater().inflate(R.layout.fans_list_header, null);
		listView.addHeaderView(view);
		totalTextView = (TextView) view.findViewById(R.id.totalTextView);
		listView.setSelector(R.drawable.transparent_bg_shape);
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		// targetUserId stays null when no user is signed in, so requests then use userId.
		User user = Properties.getUser();
		if (user != null) {
			targetUserId = user.getId();
		}
		// The bundle must hold a Long under REQUEST_USER_ID_KEY; a missing entry fails when it is
		// unboxed.
		userId = ((Long) getBindle().get(REQUEST_USER_ID_KEY)).longValue();
		userNickName = (String) getBindle().get(REQUEST_USER_NICK_NAME_KEY);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fans_list_activity;
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected String getTitleText() {
		return !TextUtils2.isBlank(userNickName) ? userNickName + "的粉丝" : "我的粉丝";
	}

	@Override
	protected void onLoadViewFinish() {
		refreshData();
	}

	/**
	 * Shows the empty-state container only when the reported total is zero, and returns true.
	 */
	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Offset of the next page to request; refreshData resets it to 0 and setNoLoadMore advances
	 * it.
	 */
	int dataStart = 0;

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
	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {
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
	/**
	 * Load-more is stopped in either case, but paging moves on only on success.
	 */
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());
			if (result.isSuccess()) {
				// Runs before setNoLoadMore, so dataStart still holds the offset of the page just
				// loaded; plus one skips the header row, e.g. offset 15 scrolls to position 16.
				listView.smoothScrollToPosition(dataStart + 1);
				setNoLoadMore();
			}
		}
	};
	final void loadMoreData() {
		if (userId != null) {
			if (targetUserId != null && userId == targetUserId) {
				sendNetworkRequestOnHorizontalProgress(RequestFactory.fansRequest(targetUserId, dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
			} else {
				sendNetworkRequestOnHorizontalProgress(RequestFactory.fansRequest(userId, dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
			}
		}
	}

	/**
	 * With total 32: the refresh gives 15 and more remain, the first load-more gives 30 and more
	 * remain, and the next gives 45 >= 32, so load-more is disabled and the footer is added.
	 */
	final void setNoLoadMore() {
		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			// The footer is inflated once and reused, and the count check keeps it from being
			// added twice.
			if (listViewFooter == null) {
				listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			}
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(listViewFooter);
			}
		} else {
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listViewFooter);
			}
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	boolean isListViewDataReplaceable = true;

	/**
	 * Reports whether the next result replaces the list contents; it is true during a refresh and
	 * false after a successful one.
	 */
	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
			isRefreshing = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// A failed result leaves the list replaceable and disables pull-to-refresh; a null
			// result takes the success branch.
			if (result != null && !result.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				// Cleared after the first page so that load-more results append to the list.
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				setNoLoadMore();
				// Updates the stored user's fans count only when the list shown is that user's
				// own.
				if (userId != null && targetUserId != null && userId.equals(targetUserId)) {
					Properties.getUser().setFansCount(total);
				}
			}
			// Cleared on both branches so a later refreshData call is not ignored.
			isRefreshing = false;
		}
	};

	boolean isRefreshing;

	/**
	 * Ignored while a refresh is pending; load-more stays off until the response arrives.
	 */
	public void refreshData() {
		if (isRefreshing == false) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			if (userId != null) {
				if (targetUserId != null && userId == targetUserId) {
					sendNetworkRequestOnHorizontalProgress(RequestFactory.fansRequest(targetUserId, dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
				} else {
					sendNetworkRequestOnHorizontalProgress(RequestFactory.fansRequest(userId, dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
				}
			}
			// Cleared even when no request was sent because userId is null.
			isFirstLoadData = false;
		}
	}

	private boolean isFirstLoadData = true;

	public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder viewHolder, String convertView, int position,
			@Named(name = "userAddress/province/desc") @TextOptions(readonly = true) String province, @Named(name = "userAddress/city/desc") @TextOptions(readonly = true) String city,
			@Named(name = "userAddress/district/desc") @TextOptions(readonly = true) String district) {
		// When all three parts are empty, the icon is removed and the text stays invisible but
		// keeps its space; otherwise the trimmed parts are joined without a separator.
		if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(district)) {
			viewHolder.addressImageView.setVisibility(View.GONE);
			viewHolder.addressTextView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.addressImageView.setVisibility(View.VISIBLE);
			viewHolder.addressTextView.setVisibility(View.VISIBLE);
			viewHolder.addressTextView.setText(TextUtils2.trimNullable(province) + TextUtils2.trimNullable(city) + TextUtils2.trimNullable(district));
		}
	}

	/**
	 * 点击item事件，点击列表的一项时，会显示用户详细资料页面
	 * 
	 * @param diffUserId 被点击用户的ID
	 */
	public void onItemClick(JsonBaseAdapter adapter, ViewHolder viewHolder, View convertView, int position, @Named(name = "userId") long diffUserId) {
		// Opens the detail screen for the tapped row's user id.
		AppHelper.showUserFileDetailActivity(this, diffUserId);
	}

}
