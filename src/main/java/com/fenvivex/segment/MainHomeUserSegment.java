/*
 * Shows the recommended-users list on the home screen in pages of 15 and drives the shared
 * TopRefreshBottomLoadMoreView's refresh and load-more states. refreshData resets the offset and
 * requests the first page with refreshNetworkCallback, while loadMoreData requests the page at
 * dataStart with loadMoreNetworkCallback. After each successful server result setNoLoadMore moves
 * dataStart on by 15 and turns load-more off once it reaches total. isRefreshing stops refreshes
 * from overlapping, and isListViewDataReplaceable, named in the ViewBinding description, is set
 * true when a refresh starts and false after a successful one. Each row shows up to four pet
 * pictures and an address line, and its frame opens the user's detail.
 */
package com.fenvivex.segment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

public class MainHomeUserSegment extends BaseSegment {

	// 每页加载的条数
	private static final int DATA_MAX = 15;

	@TypeMarker
	private View emptyContainerView;

	// 分页加载的起始位置
	@TypeMarker
	int dataStart = 0;

	@Named(name = "users")
	@ViewBinding(target = ViewHolder.class, id = R.layout.main_home_user_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	ListView listView;

	/**
	 * Holds the response's total count, which setNoLoadMore compares with dataStart. E.g. with
	 * total 40, pages are requested at offsets 0, 15 and 30, and load-more turns off when
	 * dataStart reaches 45.
	 */
	@Named(name = "total")
	private int total;

	// 列表数据是否可被替换
	@TypeMarker
	boolean isListViewDataReplaceable = true;

	// 是否正在刷新
	@TypeMarker
	boolean isRefreshing;

	/**
	 * Same instance as the parent's topRefreshBottomLoadMoreView; the refresh callback uses this
	 * field, while the load-more callback and setNoLoadMore reach the view through
	 * getParentSegment().
	 */
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	// 首次加载标记
	@TypeMarker
	private boolean isFirstLoadData = true;

	public MainHomeUserSegment(TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView) {
		super(DisappearPattern.INHERENT);
		this.topRefreshBottomLoadMoreView = topRefreshBottomLoadMoreView;
	}

	@TypeMarker
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
			// A cancelled refresh must clear the flag too, or refreshData would ignore every later
			// call.
			isRefreshing = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// A result that is not a success ends the refresh as failed, keeps the list
			// replaceable and turns refresh off. Otherwise the refresh ends as succeeded, later
			// data is no longer replaceable, refresh is turned back on and the offset advances
			// through setNoLoadMore.
			if (null != networkResult && !networkResult.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				setNoLoadMore();
			}
			// Cleared after either branch so the next refreshData call is accepted.
			isRefreshing = false;
		}

	};

	@TypeMarker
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
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			((MainHomeSegment) getParentSegment()).topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
			// On success the list scrolls to one past the current offset before setNoLoadMore
			// advances it; e.g. with dataStart 15 it scrolls to position 16, then dataStart
			// becomes 30.
			if (networkResult.isSuccess()) {
				listView.smoothScrollToPosition(dataStart + 1);
				setNoLoadMore();
			}
		}
	};

	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") final int total) {
		return true;
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.main_home_user_segment;
	}

	@Override
	protected void onWidgetClick(View view) {

	}

	@Override
	protected void initView(View view) {
		refreshData();
	}

	@Override
	public void onDidDetach() {
		super.onDidDetach();
		cancelNetworkRequests();
	}

	private class ViewHolder {

		// 头像
		@Named(name = "userHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.icon_title_default_user_normal)
		private ImageView userHeaderImageView;

		@Named(name = "userNickName")
		private String userName;
		@Named(name = "userNickName")
		private TextView userNameTextView;
		private long userId;
		@Named(name = "userPetCount")
		private TextView userPetCountTextView;
		@Named(name = "userCredit")
		@Formatted(mode = Formatted.Mode.PERCENTAGE, precision = 2)
		private TextView userCreditTextView;

		// 地址
		private ImageView addressImageView;
		private TextView userLocationTextView;

		@InheritedActionMarker
		private boolean speciallyDeal(
				@Named(name = "userAddress/province/desc") @TextOptions(readonly = true) String provinceDesc,
				@Named(name = "userAddress/city/desc") @TextOptions(readonly = true) String cityDesc,
				@Named(name = "userAddress/district/desc") @TextOptions(readonly = true) String areaDesc,
				@Named(name = "userAddress/district/desc/detail") @TextOptions(readonly = true) String detail) {
			// Only when all four parts are empty is the address image removed with GONE and the
			// text hidden with INVISIBLE. Otherwise each part is passed through
			// TextUtils2.trimNullable and joined with no separator, and both views are shown.
			if (TextUtils.isEmpty(provinceDesc) && TextUtils.isEmpty(cityDesc) && TextUtils.isEmpty(areaDesc) && TextUtils.isEmpty(detail)) {
				addressImageView.setVisibility(View.GONE);
				userLocationTextView.setVisibility(View.INVISIBLE);
			} else {
				addressImageView.setVisibility(View.VISIBLE);
				userLocationTextView.setVisibility(View.VISIBLE);
				userLocationTextView.setText(new StringBuilder(TextUtils2.trimNullable(provinceDesc)).append(TextUtils2.trimNullable(cityDesc)).append(TextUtils2.trimNullable(areaDesc)).append(TextUtils2.trimNullable(detail)).toString());
			}
			return true;
		}

		// 描述
		private TextView descTextView;

		@Named(name = "userIntroduction")
		private TextView userIntroductionTextView;

		// 4张图片
		@Named(name = "pets")
		@FieldFlag
		private ArrayList<ImageDownloadAttach> petPicList;

		/**
		 * Filled in order from petPicList; setupConvertViewMethod shows the first n views for a
		 * list of size n and sets the rest to GONE.
		 */
		private ImageView petPicImageView1;
		private ImageView petPicImageView2;
		private ImageView petPicImageView3;
		private ImageView petPicImageView4;

		// 全框单击
		@ViewMapClickable
		View itemWidget;

	}

	public void setupConvertViewMethod(
			@SuppressWarnings("rawtypes") JsonBaseAdapter adapter, ViewHolder item, String key, int position) {
		// A null list leaves the four picture views as they were. Sizes 0 to 4 show exactly that
		// many pictures, element i going into view i + 1, and a size above 4 falls to default and
		// changes none of the views.
		if (null != item.petPicList)
			switch (item.petPicList.size()) {
				case 0 :
					item.petPicImageView1.setVisibility(View.GONE);
					item.petPicImageView2.setVisibility(View.GONE);
					item.petPicImageView3.setVisibility(View.GONE);
					item.petPicImageView4.setVisibility(View.GONE);
					break;

				case 1 :
					item.petPicImageView1.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView1, item.petPicList.get(0));
					item.petPicImageView2.setVisibility(View.GONE);
					item.petPicImageView3.setVisibility(View.GONE);
					item.petPicImageView4.setVisibility(View.GONE);
					break;

				case 2 :
					item.petPicImageView1.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView1, item.petPicList.get(0));
					item.petPicImageView2.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView2, item.petPicList.get(1));
					item.petPicImageView3.setVisibility(View.GONE);
					item.petPicImageView4.setVisibility(View.GONE);
					break;

				case 3 :
					item.petPicImageView1.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView1, item.petPicList.get(0));
					item.petPicImageView2.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView2, item.petPicList.get(1));
					item.petPicImageView3.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView3, item.petPicList.get(2));
					item.petPicImageView4.setVisibility(View.GONE);
					break;

				case 4 :
					item.petPicImageView1.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView1, item.petPicList.get(0));
					item.petPicImageView2.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView2, item.petPicList.get(1));
					item.petPicImageView3.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView3, item.petPicList.get(2));
					item.petPicImageView4.setVisibility(View.VISIBLE);
					ImageLoader2.display(this, item.petPicImageView4, item.petPicList.get(3));
					break;

				default :
					break;
			}
	}

	public void onItemClick(
			@SuppressWarnings("rawtypes") JsonBaseAdapter adapter, ViewHolder item, View view, int position) {
		// Only clicks on the itemWidget frame open the user detail, using the holder's userId.
		switch (view.getId()) {
			case R.id.itemWidget :
				AppHelper.showUserFileDetailActivity(getBaseSegmentActivity(), item.userId);
				break;

			default :
				break;
		}
	}

	/**
	 * Its name is given in the ViewBinding description. The value is true from refreshData until a
	 * successful refresh result and again after a failed one; load-more results never change it.
	 */
	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	public void refreshData() {
		// A call is ignored while a refresh is pending. Otherwise it resets the offset to 0 and
		// marks the list replaceable before asking for the first 15 users. isFirstLoadData is true
		// only on the first call, so only that request gets true as its last argument.
		if (!isRefreshing) {
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			sendNetworkRequestOnSegment(RequestFactory.recommendUsersRequest(dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
			isFirstLoadData = false;
		}
	}

	public void loadMoreData() {
		// Requests from the current dataStart without resetting it or checking isRefreshing.
		// dataStart moves only in setNoLoadMore after a success, so a failed page is asked for
		// again at the same offset; isFirstLoadData is already false once refreshData has run.
		sendNetworkRequestOnSegment(RequestFactory.recommendUsersRequest(dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
	}

	final void setNoLoadMore() {
		// Advances by one page, then enables load-more only while dataStart is below total. E.g.
		// with total 20, dataStart is 15 after the first page, so load-more is enabled; after the
		// next page it is 30, so load-more is disabled. A total of 0 disables it after the first
		// page.
		dataStart += DATA_MAX;
		if (dataStart >= total)
			((MainHomeSegment) getParentSegment()).topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
		else
			((MainHomeSegment) getParentSegment()).topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
	}
}
