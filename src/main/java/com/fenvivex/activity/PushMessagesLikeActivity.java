/*
 * Shows the paged list of like notifications (LIKE-topic push messages) in pages of PAGE_SIZE and
 * binds each JSON item into a ViewHolder through the @Named paths. setupConvertView fills the
 * views that have no path: the two address texts, the breed text with an age prefix, the petbo
 * section and the unread marker. listViewItemClick sends row clicks to a chat, a blog comment list
 * or a pet file. Two fields carry state from one request to the next. isReplaceData is set before
 * each request and tells onJsonMap whether the response replaces the list. pageLastId is the
 * load-more cursor, and the two callbacks use it to decide whether to show the end footer, which
 * init inflates.
 */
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
import com.fenvivex.database.Properties;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.JsonType;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.network.enumtype.PushMessageType;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.view.AbRoundImageView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessagesLikeActivity extends BaseActivity {

	/**
	 * The binding names setupConvertView, listViewItemClick and isReplaceData as plain strings, so
	 * renaming any of those methods means changing these strings too.
	 */
	@Named(name = "")
	@ViewBinding(target = ViewHolder.class, id = R.layout.received_praise_item, prefix = "setupConvertView", suffix = "listViewItemClick", description = "isReplaceData")
	ListView listView;
	@Override
	protected String getTitleText() {
		return "收到的赞";
	}
	@Override
	protected int getContentLayoutId() {
		return R.layout.received_praise_activity;
	}

	TopRefreshBottomLoadMoreView LoadMoreView ;
	View listViewFooter;

	/**
	 * The path selects the _id of element 9, the tenth and last item of a full PAGE_SIZE page; it
	 * is sent as the load-more cursor, and both callbacks treat null as the end of the list.
	 */
	@Named(name = "[9]/_id")
	@FieldFlag
	String pageLastId;

	/**
	 * Passed with every request, and cleared right after the first request in onLoadViewFinish, so
	 * only that request gets true.
	 */
	boolean isFirstLoad = true;

	/**
	 * True when the next response replaces the list (first load and pull refresh) and false for
	 * load more; onJsonMap reads it to decide about the empty tip.
	 */
	boolean isReplaceData = false;

	public static final String UNREAD_COUNT = "unreadCount";

	/**
	 * Read from the launching intent's UNREAD_COUNT extra, with 0 as the default, which marks no
	 * rows.
	 */
	private int unreadCount;
	private static final int PAGE_SIZE = 10;

	private View emptyTipsView;
	private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {
		@Override
		public boolean onLoad() {
			// A refresh sends an empty cursor to fetch the first page again and switches load more
			// back on, since an earlier last page may have switched it off.
			isReplaceData = true ;
			LoadMoreView.setLoadMoreEnable(true);
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.pushMessagesRequest(
							PushMessageTopic.LIKE.value, "", PAGE_SIZE),
							refreshListCallback, isFirstLoad);
			return true ;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true ;
		}
	};

	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {
		@Override
		public boolean onLoad() {
			// Load more appends rows and passes pageLastId so the next page continues after the
			// last item shown.
			isReplaceData = false ;
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.pushMessagesRequest(
							PushMessageTopic.LIKE.value, pageLastId, PAGE_SIZE),
					loadMoreFollowListCallback, isFirstLoad);
			return true ;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true ;
		}
	};

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected void onBack() {
		setResult(RESULT_OK);
		finish();
	}

	public void setupConvertView(JsonBaseAdapter adapter, ViewHolder holder,
			String path, int position,

			@Named(name = "extra/triggerUser/userAddress/province/desc")
			@TextOptions(readonly = true)
			String senderProvince,

			@Named(name = "extra/triggerUser/userAddress/city/desc")
			@TextOptions(readonly = true)
			String senderCity,

			@Named(name = "extra/triggerUser/userAddress/district/desc")
			@TextOptions(readonly = true)
			String senderDistrict,

			@Named(name = "extra/target/pet/petAddress/province/desc")
			@TextOptions(readonly = true)
			String petProvince,

			@Named(name = "extra/target/pet/petAddress/city/desc")
			@TextOptions(readonly = true)
			String petCity,

			@Named(name = "extra/target/pet/petAddress/district/desc")
			@TextOptions(readonly = true)
			String petDistrict,

			@Named(name = "extra/target/pet/petBirth")
			@TextOptions(readonly = true)
			long petBirth,

			@Named(name = "extra/target/pet/petBreed/breedDesc")
			@TextOptions(readonly = true)
			String petBreedDsec,

			@Named(name = "type")
			@TextOptions(readonly = true)
			int messageType
			) {

		// The address parts are joined with no separator between them.
		holder.locationTextView.setText(senderProvince + senderCity + senderDistrict);
		holder.petFileLocationTextView.setText( petProvince + petCity + petDistrict);

		// Age is counted in calendar months: both now and the birth millis are formatted as
		// yyyy/MM, and year and month are subtracted separately, so days are ignored.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");
		final String now = simpleDateFormat.format(new Date());
		final String nowYear = now.split("/")[0];
		final String nowMonth = now.split("/")[1];

		final String birth = simpleDateFormat.format(new Date(petBirth));
		final String birthYear = birth.split("/")[0];
		final String birthMonth = birth.split("/")[1];
		BigDecimal nowY = new BigDecimal(nowYear);
		BigDecimal nowM = new BigDecimal(nowMonth);
		BigDecimal birthY = new BigDecimal(birthYear);
		BigDecimal birthM = new BigDecimal(birthMonth);
		int year = nowY.subtract(birthY).intValue();
		int month = nowM.subtract(birthM).intValue();
		// In the same year, a birth this month gives 刚出生的 and an earlier month gives N个月的; a later
		// birth month, or a negative year difference, leaves the breed text unchanged.
		if(year == 0 ){
			if (month == 0) {
				petBreedDsec = "刚出生的" + petBreedDsec;
			} else if (month > 0) {
				petBreedDsec = month + "个月的" + petBreedDsec;
			}

		} else if (year > 0) {
			// With one calendar year between them, a negative month difference means under twelve
			// months: birth month 11 and current month 3 give -8, shown as 4个月的; otherwise 1岁的 is
			// shown.
			if (year == 1) {
				if (month < 0) { // 不满12个月，比如11个月
					month = 12 + month;
					petBreedDsec = month + "个月的" + petBreedDsec;
				} else {
					petBreedDsec = year + "岁的" + petBreedDsec;
				}
			} else {
				// From two calendar years apart on, whole years are shown, one fewer while the
				// birth month is still to come this year.
				petBreedDsec = (month < 0 ? year - 1 : year) + "岁的" + petBreedDsec;
			}

		}



		// Example for two or more years: a year difference of 3 with a month difference of -2
		// shows 2岁的.
		holder.petFileNameTextView.setText(petBreedDsec);

		// Only likes on a petbo show the blog section; every other type hides it.
		if (messageType == PushMessageType.SOMEONE_LIKE_MY_PETBO.value) {
			holder.petboView.setVisibility(View.VISIBLE);
		} else {
			holder.petboView.setVisibility(View.GONE);
		}

		// Rows are marked by position alone: an unreadCount of 3 marks positions 0, 1 and 2.
		if (position < unreadCount) {
			holder.newMessageImageView.setVisibility(View.VISIBLE);
		} else {
			holder.newMessageImageView.setVisibility(View.GONE);
		}

	}

	@InheritedActionMarker
	public void onJsonMap(@Named(name = "") JsonNode json)
			throws JsonFormatException {

		// Only responses that replace the list change the tip. A null, JSON-null or empty-array
		// root shows it, and any other root hides it. Appended pages never change it, so an empty
		// load-more page leaves the list as it is.
		if (isReplaceData
				&& (json == null
						|| json.type == JsonType.NULL
						|| (json.type == JsonType.ARRAY && json.getArrayLength() == 0))) {

			emptyTipsView.setVisibility(View.VISIBLE);
		} else if (isReplaceData) {
			emptyTipsView.setVisibility(View.GONE);
		}

	}

	public void onItemClick(JsonBaseAdapter adapter, ViewHolder item,
			int position) {

	}

	public void listViewItemClick(JsonBaseAdapter adapter, ViewHolder item,
			View view, int position,

			@Named(name = "extra/target/pet/petId")
			int petId,

			@Named(name = "type")
			int messageType,

			@Named(name = "extra/triggerUser/userId")
			long senderId,

			@Named(name = "extra/triggerUser/userNickName")
			String senderNickName,

			@Named(name = "extra/triggerUser/userHeader/url")
			String senderHeaderUrl) {

		// The header avatar opens a chat with the sender unless the sender is the logged-in user;
		// any other clickable view in the row opens the liked content.
		switch (view.getId()) {
		case R.id.headerImageView:
			if (senderId != Properties.getUser().getId()) {
				AppHelper.showChatActivity(PushMessagesLikeActivity.this,
						senderId, senderNickName, senderHeaderUrl);
			}
			break;
		default:
			// Petbo likes open the blog comment list with the row's raw petBlog node; other types
			// open the pet file by petId.
			if (messageType == PushMessageType.SOMEONE_LIKE_MY_PETBO.value) {

				AppHelper.showPetBlogCommentListActivity(this ,

						true ,

						false ,

						item.petBlog);

			} else {
				AppHelper.showPetFileDetailActivity(this, petId, true);
			}
			break;
		}

	}

	public boolean isReplaceData() {
		return isReplaceData;
	}

	/**
	 * Handles both the first load and load more. Only a non-null result that is not a success
	 * finishes with false; a null result counts as success.
	 */
	DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result != null && !result.isSuccess()) {
				LoadMoreView.finishLoadMore(false);
			} else {
				LoadMoreView.finishLoadMore(true);
			}

			// The footer is removed before it is added, so repeated end-of-list responses never
			// stack two footers. A null cursor also switches load more off; a non-null cursor
			// switches it on and drops the footer.
			if (pageLastId == null) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				LoadMoreView.setLoadMoreEnable(false);
			} else {
				LoadMoreView.setLoadMoreEnable(true);
				listView.removeFooterView(listViewFooter);
			}
		}
	};

	/**
	 * Same footer handling as load more, but it never re-enables load more here, because onLoad
	 * already did so before sending the request.
	 */
	DefaultObjectTaskCallback refreshListCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result != null && !result.isSuccess()) {
				LoadMoreView.finishRefresh(false);
			} else {
				LoadMoreView.finishRefresh(true);
			}

			if (pageLastId == null) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				LoadMoreView.setLoadMoreEnable(false);
			} else {
				listView.removeFooterView(listViewFooter);
			}
		}
	};


	/**
	 * Annotated fields are filled from the row JSON at their paths. The unannotated views are set
	 * in setupConvertView, and petBlog keeps the raw node for the click handler.
	 */
	private static class ViewHolder {

		@ViewMapClickable
		@Ignored
		@Named(name = "extra/triggerUser/userHeader")
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.icon_title_default_user_normal)
		AbRoundImageView headerImageView;

		@Named(name = "desc")
		TextView messageDescTextView;

		@Named(name = "extra/triggerUser/userNickName")
		TextView userNameTextView;

		@Named(name = "extra/triggerUser/userGender")
		@ArrayOptions(elementType = UserGender.class)
		ImageView sexImageView;

		@Named(name = "extra/triggerUser/userCredit")
		@Formatted(precision = 1, mode = Formatted.Mode.PERCENTAGE)
		@TextOptions(label = "信誉度：")
		TextView creditTextView;

		@Named(name = "_id")
		String messageId;

		@Wrapper(target = DateFormatPattern.MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2)
		@Named(name = "createTime")
		TextView timeTextView;

		TextView locationTextView;

		@Named(name = "extra/target/pet/petHeader")
		@ParamMarker
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_null_pattern)
		ImageView petFileHeadImage;

		@Named(name = "extra/target/pet/petDesc")
		TextView petFileDescTextView;

		TextView petFileNameTextView;


		@Named(name = "extra/target/petBlog/petboPhotos[0]")
		@Ignored
		@ImageLayout(rows = R.drawable.transparent_bg_shape)
		ImageView petbogHeadImageViewPhoto;

		@Named(name = "extra/target/petBlog/petboVideoScreenshot")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_null_pattern)
		ImageView petbogHeadImageViewVideo;

		@Named(name = "extra/target/petBlog/petboDesc")
		TextView petboDescTextView;

		TextView petFileLocationTextView;

		View petboView;

		ImageView newMessageImageView;

		@Named(name = "extra/target/petBlog")
		JsonNode petBlog;

	}

	@Override
	protected void init() {

		// Inflated once with no parent and reused by both callbacks for the end-of-list footer.
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.no_load_more_list_footer, null);

		LoadMoreView.setOnRefreshListener(onRefreshListener);
		LoadMoreView.setOnLoadMoreListener(onLoadMoreListener);

		// Without an intent, unreadCount stays 0 and no row is marked unread.
		final Intent intent = getIntent();
		if (intent != null) {
			unreadCount = intent.getIntExtra(UNREAD_COUNT, 0);
		}

	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		isReplaceData = true ;
		// The first load replaces the data but goes through loadMoreFollowListCallback, so it also
		// sets the load-more state and footer from pageLastId.
		sendNetworkRequestOnHorizontalProgress(
				RequestFactory.pushMessagesRequest(
						PushMessageTopic.LIKE.value, "", PAGE_SIZE),
				loadMoreFollowListCallback, isFirstLoad);
		isFirstLoad = false;
	}
}
