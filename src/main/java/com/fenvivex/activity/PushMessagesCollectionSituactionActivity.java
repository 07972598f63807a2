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
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.JsonType;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.network.enumtype.PushMessageType;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessagesCollectionSituactionActivity extends BaseActivity {
	
	/**
	 * Page length for every request here. The index in pageLastId's path must stay PAGE_SIZE - 1,
	 * so change the two together.
	 */
	private static final int PAGE_SIZE = 10;
	
	public static final String UNREAD_COUNT = "unreadCount";
	private View emptyTipsView;
	/**
	 * The prefix, suffix and description strings match method names in this class. Renaming
	 * setupConvertView, listViewItemClick or isReplaceData means updating them here too.
	 */
	@Named(name = "")
	@ViewBinding(target = PushMessagesCollectionSituactionActivity.ViewHolder.class, id = R.layout.dynamic_collection_item, 
			prefix = "setupConvertView", suffix = "listViewItemClick", description = "isReplaceData")
	ListView listView;

	View listViewFooter;
	
	/**
	 * Bound to the _id of item 9, the last of a 10-item page. Both callbacks read null here as the
	 * end of the list: they show the footer and disable load-more.
	 */
	@Named(name = "[9]/_id")
	@FieldFlag
	String pageLastId;

	/**
	 * True only for the request sent from onLoadViewFinish, which clears it right after.
	 */
	boolean isFirstLoad = true;
	
	boolean isReplaceData = false;
	
	TopRefreshBottomLoadMoreView loadMoreView;
	
	private int unreadCount=0;

	/**
	 * Pull-to-refresh restarts from the first page by passing an empty last id, and replaces the
	 * list. Load-more is re-enabled before sending; the callback turns it off again if the new
	 * page leaves pageLastId null.
	 */
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public boolean onLoad() {
			isReplaceData = true;
			loadMoreView.setLoadMoreEnable(true);
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.pushMessagesRequest(PushMessageTopic.COLLECTION_SITUATION.value, "", PAGE_SIZE),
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
	 * Requests the page after pageLastId and appends it to the current rows.
	 */
	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public boolean onLoad() {
			isReplaceData = false;
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.pushMessagesRequest(PushMessageTopic.COLLECTION_SITUATION.value, pageLastId, PAGE_SIZE),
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
		// Back always reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void init() {
		// Inflated once; both callbacks add and remove this same instance.
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);

		loadMoreView.setOnRefreshListener(onRefreshListener);

		loadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		
		// Without the extra, unreadCount stays 0 and no row shows the new-message marker.
		Intent intent = getIntent();
		if(intent!=null){
			unreadCount = intent.getIntExtra(UNREAD_COUNT, 0);
		}
		
	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		isReplaceData = true;
		// The first load passes an empty last id with isReplaceData true, so it fetches the first
		// page like a refresh. It uses the load-more callback, which also sets load-more on or off
		// from pageLastId.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COLLECTION_SITUATION.value, "", PAGE_SIZE),
				loadMoreFollowListCallback, isFirstLoad);
		isFirstLoad = false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.dynamic_collection_activity;
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	public void listViewItemClick(JsonBaseAdapter adapter, ViewHolder holder, View view, int position,
			@Named(name="extra/target/pet/petId")long petId,@Named(name="type")int type) {
		
		if(type==PushMessageType.MY_COLLECTED_PET_PUBLISH_NEW_PETBO.value){
			AppHelper.showPetFileDetailActivity(this,petId,true);
		}else{
			AppHelper.showPetFileDetailActivity(this,petId,true);
		}
		
	}
	
	@Override
	protected String getTitleText() {
		return "收藏动态";
	}

	public void onItemClick(JsonBaseAdapter adapter, ViewHolder holder, int position) {
		
	}

	public void setupConvertView(JsonBaseAdapter adapter, ViewHolder holder, String key, int position,
			@Named(name = "extra/triggerUser/userAddress/province/desc") @TextOptions(readonly = true)String userProvince,
			@Named(name = "extra/triggerUser/userAddress/city/desc")	@TextOptions(readonly = true)String userCity,
			@Named(name = "extra/triggerUser/userAddress/district/desc")@TextOptions(readonly = true)String userDistrict,
			@Named(name = "extra/target/pet/petAddress/province/desc")	@TextOptions(readonly = true)String petProvince,
			@Named(name = "extra/target/pet/petAddress/city/desc") @TextOptions(readonly = true)String petCity,
			@Named(name = "extra/target/pet/petAddress/district/desc")@TextOptions(readonly = true)String petDistrict,
			@Named(name = "extra/target/pet/petBirth")@TextOptions(readonly = true)long petBirth,
			@Named(name = "extra/target/pet/petBreed/breedDesc")@TextOptions(readonly = true)String breedDesc,
			@Named(name = "type")@TextOptions(readonly = true)int type) {
		holder.petFileLocationTextView.setText(petProvince+petCity+petDistrict);
		
		// Both dates go through the same pattern, so splitting on "/" yields year and month digits
		// that BigDecimal can parse.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM");
		String curYMStr=simpleDateFormat.format(new Date());
		String curYStr=curYMStr.split("/")[0];
		String curMStr=curYMStr.split("/")[1];
		String birthYMStr=simpleDateFormat.format(new Date(petBirth));
		String birthYStr=birthYMStr.split("/")[0];
		String birthMStr=birthYMStr.split("/")[1];
		
		BigDecimal curYDeci=new BigDecimal(curYStr);
		BigDecimal curMDeci=new BigDecimal(curMStr);
		BigDecimal birthYDeci=new BigDecimal(birthYStr);
		BigDecimal birthMDeci=new BigDecimal(birthMStr);
		
		// Both gaps are plain calendar differences of year and month. The day of the month plays
		// no part.
		int yearInterval=curYDeci.subtract(birthYDeci).intValue();
		int monthInterval=curMDeci.subtract(birthMDeci).intValue();
		
		String contentStr=breedDesc;
		// Same calendar year: a gap of 0 months gets the newborn label, and a positive gap gets a
		// month count. A negative month gap, or a negative year gap, keeps the plain breed text.
		if(yearInterval==0){//小于一岁
			if(monthInterval>=0){
				if(monthInterval==0){
					contentStr="刚出生的"+breedDesc;
				}else{
					contentStr=monthInterval+"个月的"+breedDesc;
				}
			}
		}else if(yearInterval>0){
			if(yearInterval==1){
				// Example: born in month 11, now month 2 of the next year, so yearInterval 1 and
				// monthInterval -9. The label shows 12 + (-9) = 3 months.
				if(monthInterval<0){
					contentStr=(12+monthInterval)+"个月的"+breedDesc;
				}else{
					contentStr=yearInterval+"岁的"+breedDesc;
				}
			}else{
				contentStr=(monthInterval<0?yearInterval-1:yearInterval)+"岁的"+breedDesc;
			}
		}
		
		holder.petFileNameTextView.setText(contentStr);
		
		if(type==PushMessageType.MY_COLLECTED_PET_PUBLISH_NEW_PETBO.value){
			holder.petboView.setVisibility(View.VISIBLE);
		}else{
			holder.petboView.setVisibility(View.GONE);
		}
		
		// Marks the first unreadCount rows by adapter position. With unreadCount 0 no row is
		// marked.
		if(position < unreadCount){
			holder.newMessageImageView.setVisibility(View.VISIBLE);
		}else{
			holder.newMessageImageView.setVisibility(View.GONE);
		}
		
	}
	
	@InheritedActionMarker
	public void onJsonMap(@Named(name = "") JsonNode root) throws JsonFormatException {

		// The empty tip appears only while the list is being replaced and the response is null,
		// JSON null or an empty array. An empty load-more page does not touch it.
		if (isReplaceData
				&& (root == null || (root != null && (root.type == JsonType.NULL || 
						(root.type == JsonType.ARRAY && root.getArrayLength() == 0))))) {
			emptyTipsView.setVisibility(View.VISIBLE);
		} else if (isReplaceData) {
			emptyTipsView.setVisibility(View.GONE);
		}

	}

	DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {

			// A null result is treated as success; only an explicit failure finishes with false.
			if (networkResult != null && !networkResult.isSuccess()) {
				loadMoreView.finishLoadMore(false);
			} else {
				loadMoreView.finishLoadMore(true);
			}

			// Removing first keeps a single footer. ListView adds another copy on every
			// addFooterView.
			if (pageLastId == null) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
				loadMoreView.setLoadMoreEnable(true);
				listView.removeFooterView(listViewFooter);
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

			// This branch does not re-enable load-more, because onRefreshListener already did that
			// before sending.
			if (pageLastId == null) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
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
		
		@Named(name="extra/target/pet/petDesc")
		@TextOptions(readonly=true)
		TextView petFileDescTextView;
		
		TextView petFileLocationTextView;
		
		TextView petFileNameTextView;
		
		@Named(name="extra/target/pet/petHeader")
		@Ignored
		@ImageLayout(rows=R.drawable.icon_default_pet_header, columns=R.drawable.icon_default_pet_header)
		ImageView petFileHeaderImageView;
		
		@Named(name="extra/target/pet/petPurpose/purposeDesc")
		TextView petFileStatusTextView;
		
		View petboView;
		
		@Named(name="extra/target/petBlog/petboDesc")
		TextView petboDescTextView;
		
		@Named(name="extra/target/petBlog/petboPhotos[0]")
		@Ignored
		@ImageLayout(rows=R.drawable.transparent_bg_shape, columns=R.drawable.failuer_bg_50)
		ImageView petbogHeadImageViewPhoto;
		
		@Named(name="extra/target/petBlog/petboVideoScreenshot")
		@Ignored
		@ImageLayout(rows=R.drawable.transparent_bg_shape, columns=R.drawable.failuer_bg_50)
		ImageView petblogHeadImageViewVideo;
		
	}
}
