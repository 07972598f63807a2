package com.fenvivex.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

public class StationLettersListActivity extends BaseActivity {
	/**
	 * Page size for each request; startNum moves forward by this after every response, so with
	 * total 25 paging stops once startNum reaches 30.
	 */
	private static final int SINGEL_NUM = 10;
	public static final String UNREAD_COUNT = "unreadCount";
	/**
	 * The prefix, suffix and description strings name methods of this class: setupConvertView,
	 * listViewItemClick and isReplaceData.
	 */
	@ViewBinding(target = ViewHolder.class, id = R.layout.station_letter_listview_item,prefix = "setupConvertView",suffix = "listViewItemClick" , description = "isReplaceData")
	@Named(name = "userInfos")
	ListView listView;
	
	@Named(name = "total")
	int total;
	
	/**
	 * True for the first load and pull-to-refresh, false for load-more; isReplaceData() exposes
	 * it.
	 */
	boolean isReplaceData = true;
	/**
	 * Offset of the next page, reset to 0 on refresh and compared against total to end paging.
	 */
	int startNum = 0;
	boolean hasFreshPushMsg = false;
	
	private int unreadCount;
	
	TopRefreshBottomLoadMoreView loadMoreViewWidget;

	View emptyContainerView;

	View listViewFooter;

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public boolean onLoad() {
			// Reset the offset and re-enable load-more before requesting the first page again.
			isReplaceData = true;
			startNum = 0;
			loadMoreViewWidget.setLoadMoreEnable(true);
			sendNetworkRequestOnHorizontalProgress(RequestFactory
					.lettersRequest(startNum, SINGEL_NUM), refreshFollowListCallback);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};

	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public boolean onLoad() {
			isReplaceData = false;
			sendNetworkRequestOnHorizontalProgress(RequestFactory
					.lettersRequest(startNum, SINGEL_NUM), loadMoreFollowListCallback);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};

	DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result == null || result.isSuccess()) {
				loadMoreViewWidget.finishLoadMore(result.isSuccess());
			}

			loadMoreViewWidget.finishLoadMore(true);
			startNum += SINGEL_NUM;
			if (startNum >= total) {
				// Removing before adding keeps the footer from being attached twice when the end
				// is reached again.
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreViewWidget.setLoadMoreEnable(false);
			} else {
				// More pages remain, so the end-of-list footer must not show.
				listView.removeFooterView(listViewFooter);
			}
		}
	};

	
	@Override
	protected void onBack() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void init() {
		loadMoreViewWidget.setOnLoadMoreListener(onLoadMoreListener);
		loadMoreViewWidget.setOnRefreshListener(onRefreshListener);
		// Inflated once so the same view can be removed and re-added as the footer.
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.no_load_more_list_footer, null);
		
		Intent intent = getIntent();
		if(intent!=null){
			// Missing extra leaves unreadCount at 0, so no row shows the unread count.
			unreadCount = intent.getIntExtra(UNREAD_COUNT, 0);
		}
	}
	
	 
	
	DefaultObjectTaskCallback refreshFollowListCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result != null) {
				if (result.isSuccess()) {
					// A successful empty result and any failed result both show the empty view.
					if (total ==0) {
						emptyContainerView.setVisibility(View.VISIBLE);
					}
				} else {
					emptyContainerView.setVisibility(View.VISIBLE);
				}
				
				// The offset advances even when the refresh failed.
				startNum += SINGEL_NUM;
				loadMoreViewWidget.finishRefresh(true);
				if (startNum >= total) {
					listView.removeFooterView(listViewFooter);
					listView.addFooterView(listViewFooter);
					loadMoreViewWidget.setLoadMoreEnable(false);
				} else {
					listView.removeFooterView(listViewFooter);
				}
			}
		}
	};

	
	
	class RefreshPushMessage{
		//	刷新推送消息
		void refreshPushMessage() {
			sendNetworkRequestOnHorizontalProgress(RequestFactory
					.pushMessagesRequest(PushMessageTopic.LETTER.value, "", 10),
					queryPushMessagesCallback);
		}
		
		DefaultObjectTaskCallback queryPushMessagesCallback = new DefaultObjectTaskCallback() {

			@Override
			public void onPostResultFormServer(NetworkResult result) {
				if(result==null){
					hasFreshPushMsg=true;
				} else if(result.isSuccess()){
					hasFreshPushMsg = true;
				}
			}
		};
	}

	
	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		// Same steps as the refresh listener, run once when the view is ready.
		isReplaceData = true;
		startNum = 0;
		loadMoreViewWidget.setLoadMoreEnable(true);
		sendNetworkRequestOnHorizontalProgress(RequestFactory.lettersRequest(
				startNum, SINGEL_NUM), refreshFollowListCallback);
	}

	

	class ViewHolder {
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.failure_bg_100)
		@Ignored
		@Named(name = "user/userHeader")
		ImageView userHeaderImageView;
		@Named(name = "user/userNickName")
		TextView userNameTextView;
		@Named(name = "lastMessage")
		TextView letterContentTextView;
		@Named(name = "lastMessageTime")
		@Wrapper(target = DateFormatPattern.MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2)
		TextView messageTimeTextView;
		
		@Named(name = "count")
		TextView unreadCountTextView;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.station_letter_activity;
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected String getTitleText() {
		return "站内信";
	}
	
	public boolean isReplaceData (){
		return isReplaceData;
	}
	
	public void setupConvertView(JsonBaseAdapter adapter,ViewHolder holder,String jsonString ,int position) {
		// With unreadCount 3, rows 0 to 2 show the count view and later rows hide it.
		if (position < unreadCount) {
			holder.unreadCountTextView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadCountTextView.setVisibility(View.GONE);
		}
	}
	
	
	@InheritedActionMarker
	public void onJsonMap(@Named(name = "") JsonNode jsonNode) {

	}
	
	public void listViewItemClick(JsonBaseAdapter adapter,ViewHolder holder, View view, int position, 
			@Named(name = "user/userId") long userId,@Named(name = "user/userNickName") String userName,@Named(name = "user/userHeader/url") String userHeader) {
		AppHelper.showChatActivity(StationLettersListActivity.this, userId, userName,userHeader);
	}
}
