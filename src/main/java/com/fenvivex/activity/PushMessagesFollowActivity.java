package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.JsonType;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.segment.MainTabSegment;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

public class PushMessagesFollowActivity extends BaseActivity {
	
	/**
	 * Must agree with the [14] index in pageLastId's path, which is PAGE_SIZE - 1.
	 */
	private static final int PAGE_SIZE = 15;
	
	public static final String UNREAD_COUNT = "unreadCount";
	private View emptyTipsView;
	/**
	 * The prefix, suffix and description strings name methods below. Keep them in step when
	 * renaming.
	 */
	@Named(name = "")
	@ViewBinding(target = PushMessagesFollowActivity.ViewHolder.class, id = R.layout.be_concerned_item, 
			prefix = "setupConvertView", suffix = "listViewItemClick", description = "isReplaceData")
	ListView listView;

	View listViewFooter;
	
	/**
	 * Bound to the _id of item 14, the last of a 15-item page. The callbacks treat null as no
	 * further page.
	 */
	@Named(name = "[14]/_id")
	@FieldFlag
	String pageLastId;

	/**
	 * True only for the request from onLoadViewFinish.
	 */
	boolean isFirstLoad = true;
	
	boolean isReplaceData = false;
	
	TopRefreshBottomLoadMoreView loadMoreView;
	
	private MainTabSegment upDateUnreadCount;
	
	private long userId;
	
	private int unreadCount=0;

	/**
	 * A refresh asks for the first page with an empty last id and replaces the rows. Load-more is
	 * enabled first; the callback disables it again when pageLastId comes back null.
	 */
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public boolean onLoad() {
			isReplaceData = true;
			loadMoreView.setLoadMoreEnable(true);
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.pushMessagesRequest(PushMessageTopic.FOLLOW.value, "", PAGE_SIZE),
					refreshFollowListCallback, isFirstLoad);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};

	/**
	 * Appends the page that follows pageLastId.
	 */
	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public boolean onLoad() {
			isReplaceData = false;
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.pushMessagesRequest(PushMessageTopic.FOLLOW.value, pageLastId, PAGE_SIZE),
					loadMoreFollowListCallback, isFirstLoad);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};
	
	@Override
	protected void onBack() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void init() {
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);
		
		// userId keeps 0 when no user is stored.
		if (Properties.getUser() != null) {
            userId = Properties.getUser().getId();
        }

		loadMoreView.setOnRefreshListener(onRefreshListener);

		loadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		
		upDateUnreadCount = new MainTabSegment();
		upDateUnreadCount.upDateFollowUnreadCount();
		
		Intent intent=getIntent();
		// A missing extra leaves unreadCount at 0, so no row is marked new.
		if(intent !=null){
			unreadCount = intent.getIntExtra(UNREAD_COUNT, 0);
		}
	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		isReplaceData = true;
		// The initial load replaces data like a refresh, but finishes through the load-more
		// callback.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.FOLLOW.value, "", PAGE_SIZE),
				loadMoreFollowListCallback, isFirstLoad);
		isFirstLoad = false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.be_follow_activity;
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	public void listViewItemClick(JsonBaseAdapter adapter, ViewHolder holder, View view, int position,
			@Named(name="extra/triggerUser/userId")long triggerUserId,
			@Named(name="extra/triggerUser/userNickName")String triggerNickName,
			@Named(name="extra/triggerUser/userHeader/url")String triggerHeaderUrl) {
		
		// A tap on the header image opens a chat, except when the trigger user is the signed-in
		// user. Any other click target opens the trigger user's profile.
		switch(view.getId()){
		case R.id.headerImageView:
			if(triggerUserId!=Properties.getUser().getId()){
				AppHelper.showChatActivity(PushMessagesFollowActivity.this, triggerUserId,triggerNickName,triggerHeaderUrl);
			}
			break;
		default:
			AppHelper.showUserFileDetailActivity(PushMessagesFollowActivity.this, triggerUserId);
			break;
		}
		
	}
	
	@Override
	protected String getTitleText() {
		return "被关注";
	}

	public void onItemClick(JsonBaseAdapter adapter, ViewHolder holder, int position) {
		
	}

	public void setupConvertView(JsonBaseAdapter adapter, ViewHolder holder, String key, int position,
			@Named(name = "extra/triggerUser/userAddress/province/desc") @TextOptions(readonly = true)String province,
			@Named(name = "extra/triggerUser/userAddress/city/desc")	@TextOptions(readonly = true)String city,
			@Named(name = "extra/triggerUser/userAddress/district/desc")@TextOptions(readonly = true)String district) {
		holder.locationTextView.setText(province+city+district);
		
		// Only rows whose position is below unreadCount show the new-message marker.
		if(position < unreadCount){
			holder.newMessageImageView.setVisibility(View.VISIBLE);
		}else{
			holder.newMessageImageView.setVisibility(View.GONE);
		}
		
	}
	
	@InheritedActionMarker
	public void onJsonMap(@Named(name = "") JsonNode root) throws JsonFormatException {

		// Shows the empty tip only on a replacing load whose response is null, JSON null or an
		// empty array.
		if (isReplaceData
				&& (root == null || (root != null && (root.type == JsonType.NULL
				|| (root.type == JsonType.ARRAY && root.getArrayLength() == 0))))) {
			emptyTipsView.setVisibility(View.VISIBLE);
		} else {
			emptyTipsView.setVisibility(View.GONE);
		}

	}

	DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {

			// A null result counts as success; only a reported failure passes false.
			if (networkResult != null && !networkResult.isSuccess()) {
				loadMoreView.finishLoadMore(false);
			} else {
				loadMoreView.finishLoadMore(true);
			}

			if (pageLastId == null) {
				// Removing before adding keeps exactly one footer across repeated loads.
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
				listView.removeFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(true);
			}
		}

	};

	DefaultObjectTaskCallback refreshFollowListCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			if (networkResult != null && !networkResult.isSuccess()) {
				loadMoreView.finishRefresh(false);
			} else {
				loadMoreView.finishRefresh(true);
			}

			if (pageLastId == null) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
				// The refresh listener already enabled load-more before the request, so this
				// branch only drops the footer.
				listView.removeFooterView(listViewFooter);
			}
		}

	};

	public boolean isReplaceData() {
		return isReplaceData;
	}

	private static class ViewHolder {
		
		ImageView newMessageImageView;
		
		@Named(name="desc")
		TextView messageDescTextView;
		
		@Named(name="_id")
		String messageId;
		
		@Named(name="createTime")
		@Wrapper(target = DateFormatPattern.MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2)
		TextView messageCreateTimeTextView;
		
		@Named(name = "extra/triggerUser/userHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal)
		@ViewMapClickable
		ImageView headerImageView;

		@Named(name = "extra/triggerUser/userNickName")
		TextView userNameTextView;

		@Named(name = "extra/triggerUser/userGender")
		@ArrayOptions(elementType = UserGender.class)
		ImageView genderImageView;
		
		@Named(name = "extra/triggerUser/userCredit")
		@TextOptions(label = "信誉度：")
		@Formatted(precision = 1,
				mode = Formatted.Mode.PERCENTAGE)
		TextView creditTextView;

		TextView locationTextView;
	}
}
