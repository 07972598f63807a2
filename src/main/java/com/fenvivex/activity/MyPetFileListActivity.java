/*
 * Shows the user's pet files as a paged list, fetched fifteen at a time, with list rows filled
 * from the response by field and parameter annotations that map JSON keys onto views. refreshData
 * resets the paging offset and asks for the first page, and loadMoreData asks for the page at the
 * current offset. The success paths of both callbacks end in setNoLoadMore, which moves dataStart
 * forward and compares it with total to decide whether loading more stays possible. isRefreshing
 * keeps refreshes from overlapping, and returning with RESULT_OK from the detail or create screens
 * cancels pending requests and refreshes.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datetime.DateFormatPattern;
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
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

public class MyPetFileListActivity extends BaseActivity {

	// 每页请求的数量
	private static final int DATA_MAX = 15;
	
	class ViewHolder {

		@Named(name = "petHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView headerImageView;

		@Named(name = "petNickName")
		private TextView nickNameTextView;

		@NullableString(text = "未知品种")
		@Named(name = "breedDesc")
		private TextView breedTextView;

		@NullableString(text = "没有填写简介")
		@Named(name = "petDesc")
		@TextOptions(hidden = true)
		private TextView descTextView;

		@Named(name = "petGender")
		@ArrayOptions(names = { "1", "2" }, indices = {
				R.drawable.icon_male, R.drawable.icon_female, 
				R.drawable.transparent_bg_shape // 不显示
		})
		private ImageView genderImageView;

		@Named(name = "purpose/purposeDesc")
		private TextView purposeTextView;

		@Named(name = "petPrice")
		@Formatted(precision = 2, mode = Formatted.Mode.DECIMAL)
		@TextOptions(label = "￥")
		private TextView priceTextView;

		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN)
		@NullableString(text = "尚未填写出生日期")
		@Named(name = "petBirth")
		@TextOptions(hint = "出生")
		private TextView brithdayTextView;
		
		@Named(name = "petRecommendation")
		@ArrayOptions(elementType = PetRecommendationRed.class)
		private ImageView recommendationImageView;
	}

	@Named(name = "total")
	@TextOptions(label = "你一共有", hint = "个宠物档案")
	@ViewMapIgnore
	private TextView totalTextView;

	/**
	 * Named by the list's ViewBinding description; refreshData and a failed refresh set it true,
	 * and a successful refresh sets it false.
	 */
	boolean isListViewDataReplaceable = true;
	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	};

	@ViewMapClickable
	private View emptyTipsWidget;

	private View emptyContainerView;

	/**
	 * Filled from the response's "total" key and read by setNoLoadMore; it stays 0 until a
	 * response sets it.
	 */
	@Named(name = "total")
	private int total;

	@ViewBinding(target = ViewHolder.class, 
			id = R.layout.my_pet_file_list_item, 
			prefix = "setupConvertViewMethod", 
			suffix = "onItemClick", 
			description = "isListViewDataReplaceable")
	@Named(name = "pets")
	ListView listView;
	
	/**
	 * Runs for each row as the binding's prefix method. A purpose code of 1 hides the price but
	 * keeps its space (INVISIBLE, not GONE). Both branches set visibility, so the result never
	 * depends on the view's earlier state.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder convertView,
				String viewIdentify, int position, @Named(name = "purpose") PetPurpose purpose) {
		if (purpose.getPurposeCode() == 1) {
			convertView.priceTextView.setVisibility(View.INVISIBLE);
		} else {
			convertView.priceTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the detail screen for the clicked pet. On RESULT_OK, pending requests are cancelled
	 * before refreshing, because refreshData does nothing while isRefreshing is still true.
	 */
	public void  onItemClick(JsonBaseAdapter adapter, ViewHolder convertView, 
			View view, int position, @Named(name = "petId") long petId) {
		AppHelper.showPetFileDetailActivity(this, petId, true,
				new ActivityResultCallback() {
					@Override
					public void onResultCallback(int requestCode, int resultCode, Intent data) {
						if (resultCode == RESULT_OK) {
							cancelNetworkRequests();
							refreshData();// 刷新数据
						}
					}
				});
	}

	// 根据总数显示或隐藏空数据提示
	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
		// A missing total is read as "0", so an absent count shows the empty container just as a
		// real zero does.
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	protected String getTitleText() {
		return "我的宠物档案";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_pet_file_list_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.emptyTipsWidget:
			toCreatePetFile();
			break;
		}
	}

	@Override
	protected void init() {
		// totalTextView is excluded from view mapping, so it is looked up by hand here inside the
		// inflated list header.
		addTitleImageFunction(R.drawable.title_add_widget_selector,
				new OnTitleWidgetClickCallback() {
					@Override
					public void onClick(View v, int index) {
						toCreatePetFile();
					}
				});
		
		View listViewHeaderView = getLayoutInflater().inflate(R.layout.my_pet_file_list_header, null);
		// The header takes list position 0, which shifts every data row down by one; the scroll in
		// the load-more callback relies on this.
		listView.addHeaderView(listViewHeaderView);
		totalTextView = (TextView) listViewHeaderView.findViewById(R.id.totalTextView);
		
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
	}

	final void toCreatePetFile() {
		AppHelper.showCreatePetFileActivity(this, new ActivityResultCallback() {
			@Override
			public void onResultCallback(int requestCode,
					int resultCode, Intent data) {
				if (resultCode == RESULT_OK) {
					cancelNetworkRequests();
					refreshData();// 刷新数据
				}
			}
		});
	}

	/**
	 * First load once the views exist; only this first refreshData call passes isFirstLoadData as
	 * true.
	 */
	@Override
	protected void onLoadViewFinish() {
		//发送请求刷新数据
		refreshData();
	}

	private View listViewFooter;
	
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {

		@Override
		public boolean onLoad() {
			refreshData();
			return true;
		}

		@Override
		public boolean onCancel() {
			// 发送取消所有请求的信号
			cancelNetworkRequests();
			return true;
		}
	};

	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public boolean onLoad() {
			loadMoreData();
			return true;
		}

		@Override
		public boolean onCancel() {
			// 发送取消所有请求的信号
			cancelNetworkRequests();
			return true;
		}
	};

	boolean isRefreshing;
	private boolean isFirstLoadData = true;
	/**
	 * Load-more is turned off while the refresh runs, and dataStart is reset so the request starts
	 * at offset 0. isFirstLoadData is true only on the first call, so every later refresh passes
	 * false.
	 */
	final void refreshData() {
		if (isRefreshing == false) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.petMineRequest(dataStart, DATA_MAX),
					refreshNetworkCallback, isFirstLoadData);
			isFirstLoadData = false;
		}
	}

	final void loadMoreData() {
		// There is no isRefreshing check here. The offset is the dataStart already moved forward
		// by the last setNoLoadMore, so after the first page this asks for offset 15.
		sendNetworkRequestOnHorizontalProgress(
				RequestFactory.petMineRequest(dataStart, DATA_MAX), loadMoreNetworkCallback);
	}
	
	int dataStart = 0;

	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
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
			// Only a non-null result that reports failure takes the failure branch, which also
			// turns off pull-to-refresh. A null result goes through the success branch.
			if (result != null && result.isSuccess() == false) {
				topRefreshBottomLoadMoreView.finishRefresh(false);// 失败
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);// 成功
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				// 加载更多
				setNoLoadMore();
			}
			// Cleared after either outcome so that the next refreshData call can send a request.
			isRefreshing = false;
		}
	};

	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// dataStart still holds this page's offset here, because setNoLoadMore runs
			// afterwards. Adding 1 skips the header, so with offset 15 the scroll goes to position
			// 16, the first new row.
			topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());
			if (result.isSuccess()) {
				listView.smoothScrollToPosition(dataStart + 1);
				setNoLoadMore();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the footer reference; setNoLoadMore would inflate a new footer if it ran again.
		listViewFooter = null;
	}
	
	/**
	 * Moves the offset one page forward and compares it with total. With total 20, the first page
	 * moves dataStart from 0 to 15, which is below 20, so load-more stays on and any footer is
	 * removed. The next page moves it to 30, which is at least 20, so load-more turns off and the
	 * footer is added. A total of 0 shows the footer after the first page.
	 */
	final void setNoLoadMore() {
		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			if (listViewFooter == null) {
				listViewFooter = getLayoutInflater().inflate(
						R.layout.no_load_more_list_footer, null);
			}
			// The footer is added only when the list has no footers yet, which stops repeated
			// calls from adding it twice.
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

}
