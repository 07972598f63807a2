/*
 * Lists the "unlike" push messages the current user has received, ten per page, and opens a chat,
 * a pet blog's comments or a pet file when an item is tapped. onLoadViewFinish sends the first
 * page request with an empty last id; pull-to-refresh repeats that request, and load-more sends
 * pageLastId instead. The isReplaceData flag, set before each request, marks whether the response
 * replaces the list, and only then may onJsonMap toggle the empty tip. After each response the
 * callbacks check pageLastId to decide whether load-more stays enabled and whether the no-more
 * footer shows.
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
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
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
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 收到的踩
 */
public class PushMessagesUnlikeAcitivity extends BaseActivity {

	/**
	 * Page size for every request. pageLastId reads index 9, the last item of a full page, so the
	 * two values must change together.
	 */
	private static final int SINGEL_NUM = 10;
	/**
	 * Intent extra key for how many list items, counted from the top, get the new-message badge.
	 */
	public static final String UNREAD_COUNT = "unreadCount";

	private class ViewHolder {
		@Named(name = "_id")
		String messageId;

		@TextOptions(label = "信誉度：")
		@Formatted(precision = 1, mode = Formatted.Mode.PERCENTAGE)
		@Named(name = "extra/triggerUser/userCredit")
		TextView creditTextView;

		@Named(name = "extra/triggerUser/userNickName")
		TextView userNameTextView;

		@Named(name = "extra/target/petBlog/petboDesc")
		TextView petboDescTextView;

		View petboView;

		@Named(name = "extra/target/pet/petDesc")
		TextView petFileDescTextView;

		@Named(name = "desc")
		TextView messageDescTextView;

		@ViewMapClickable
		@Named(name = "extra/triggerUser/userHeader")
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.icon_title_default_user_normal)
		@Ignored
		AbRoundImageView headerImageView;

		@Named(name = "extra/target/pet/petHeader")
		@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.icon_default_null_pattern)
		@Ignored
		ImageView petFileHeadImage;

		@Named(name = "extra/target/petBlog/petboPhotos[0]")
		@ImageLayout(rows = R.drawable.transparent_bg_shape)
		@Ignored
		ImageView petbogHeadImageViewPhoto;

		@Named(name = "extra/target/petBlog/petboVideoScreenshot")
		@ImageLayout(rows = R.drawable.transparent_bg_shape)
		@Ignored
		ImageView petbogHeadImageViewVideo;

		ImageView newMessageImageView;
		TextView locationTextView;
		TextView petFileLocationTextView;
		TextView petFileNameTextView;

		@Named(name = "createTime")
		@Wrapper(target = DateFormatPattern.MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2)
		TextView timeTextView;

		/**
		 * Kept so that listViewItemClick can pass the whole blog node on when the item is tapped.
		 */
		@Named(name = "extra/target/petBlog")
		JsonNode petBlog;

		@Named(name = "extra/triggerUser/userGender")
		@ArrayOptions(elementType = UserGender.class)
		ImageView sexImageView;
	}

	@Override
	protected void onBack() {
		// Reports RESULT_OK to the caller on every back navigation.
		setResult(RESULT_OK);
		finish();
	}

	private int unreadCount;

	@Override
	protected void init() {
		// Footer shown at the bottom of the list once no further page exists; the callbacks add
		// and remove it.
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);
		loadMoreView.setOnRefreshListener(onRefreshListener);
		loadMoreView.setOnLoadMoreListener(onLoadMoreListener);

		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is missing, which means no item shows the badge.
			unreadCount = intent.getIntExtra(UNREAD_COUNT, 0);
		}
	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		// The first page replaces any list content.
		isReplaceData = true;
		sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.UNLIKE.value, "",
				SINGEL_NUM), loadMoreFollowListCallback, isFirstLoad);
		// isFirstLoad is true only for this first request; the refresh and load-more listeners
		// pass it afterwards, by which point it is false.
		isFirstLoad = false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.received_step_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
	}

	@Override
	protected String getTitleText() {
		return "遭到的踩";
	}

	/**
	 * The prefix and suffix strings name setupConvertView and listViewItemClick in this class, and
	 * the description names the isReplaceData getter.
	 */
	@Named(name = "")
	@ViewBinding(target = ViewHolder.class, id = R.layout.received_step_item, prefix = "setupConvertView", suffix = "listViewItemClick", description = "isReplaceData")
	ListView listView;

	public void listViewItemClick(final JsonBaseAdapter adapter, final ViewHolder viewHolder, final View convertView,
			final int position, final @Named(name = "extra/target/pet/petId") int petId,
			final @Named(name = "type") int type,
			final @Named(name = "extra/triggerUser/userId") long userId,
			final @Named(name = "extra/triggerUser/userNickName") String nickName,
			final @Named(name = "extra/triggerUser/userHeader/url") String headerUrl) {
		// Only the header image has its own branch; a tap anywhere else in the item falls to
		// default.
		switch (convertView.getId()) {
		case R.id.headerImageView:
			// Tapping your own avatar does nothing, so there is no chat with yourself.
			if (userId != Properties.getUser().getId()) {
				AppHelper.showChatActivity(PushMessagesUnlikeAcitivity.this, userId, nickName, headerUrl);
			}
			break;
		default:
			// Blog unlikes open the blog's comment list using the node kept in the holder; every
			// other type opens the pet file for petId.
			if (type == PushMessageType.SOMEONE_UNLIKE_MY_PETBO.value) {
				AppHelper.showPetBlogCommentListActivity(PushMessagesUnlikeAcitivity.this, true, false,
						viewHolder.petBlog);
			} else {
				AppHelper.showPetFileDetailActivity(this, petId, true);
			}
			break;
		}
	}

	View listViewFooter;
	private View emptyTipsView;
	TopRefreshBottomLoadMoreView loadMoreView;

	public void setupConvertView(final JsonBaseAdapter adapter, final ViewHolder viewHolder, final String name,
			final int position, final @TextOptions(readonly = true) @Named(name = "extra/triggerUser/userAddress/province/desc") String userProvince,
			final @TextOptions(readonly = true) @Named(name = "extra/triggerUser/userAddress/city/desc") String userCity,
			final @TextOptions(readonly = true) @Named(name = "extra/triggerUser/userAddress/district/desc") String userDistrict,
			final @TextOptions(readonly = true) @Named(name = "extra/target/pet/petAddress/province/desc") String petProvince,
			final @TextOptions(readonly = true) @Named(name = "extra/target/pet/petAddress/city/desc") String petCity,
			final @TextOptions(readonly = true) @Named(name = "extra/target/pet/petAddress/district/desc") String petDistrict,
			@TextOptions(readonly = true) @Named(name = "extra/target/pet/petBirth") final long petBirth,
			@TextOptions(readonly = true) @Named(name = "extra/target/pet/petBreed/breedDesc") String petBreedDesc,
			@TextOptions(readonly = true) @Named(name = "type") final int type) {

		// The user location trims each part with trimNullable before joining, while the pet
		// location joins its three parts as they come.
		viewHolder.locationTextView.setText(TextUtils2.trimNullable(userProvince) + TextUtils2.trimNullable(userCity) + TextUtils2.trimNullable(userDistrict));
		viewHolder.petFileLocationTextView.setText(petProvince + petCity + petDistrict);

		// 宠物的年龄与内容拼接
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
		// Only year and month are compared, so the day of the month is ignored.
		String nowDate = format.format(new Date());
		String nowDateYear = nowDate.split("/")[0];
		String nowDateMonth = nowDate.split("/")[1];
		String posDateStr = format.format(new Date(petBirth));
		String posDateYear = posDateStr.split("/")[0];
		String posDateMonth = posDateStr.split("/")[1];
		BigDecimal nowYear = new BigDecimal(nowDateYear);
		BigDecimal nowMonth = new BigDecimal(nowDateMonth);
		BigDecimal posYear = new BigDecimal(posDateYear);
		BigDecimal posMonth = new BigDecimal(posDateMonth);
		// Both differences are taken separately and may be negative; the month difference is later
		// used to borrow from the year.
		int year = nowYear.subtract(posYear).intValue();
		int month = nowMonth.subtract(posMonth).intValue();
		// Same calendar year: a month difference of 0 gives "刚出生的", 3 gives "3个月的". A negative
		// difference, meaning a birth month later than now, leaves the text unchanged.
		if (year == 0) {
			if (month >= 0) {
				if (month == 0) {
					petBreedDesc = "刚出生的" + petBreedDesc;
				} else {
					petBreedDesc = month + "个月的" + petBreedDesc;
				}
			}
		} else if (year > 0) {
			// One year apart: a month difference of -4 becomes 8 and shows "8个月的"; a difference of
			// 0 or more shows "1岁的".
			if (year == 1) {
				if (month < 0) {
					month += 12;
					petBreedDesc = month + "个月的" + petBreedDesc;
				} else {
					petBreedDesc = year + "岁的" + petBreedDesc;
				}
			} else {
				// Two or more years apart: a year difference of 3 with a month difference of -2
				// has not reached the third birthday month, so it shows "2岁的". A negative year
				// difference leaves the text unchanged.
				if (month < 0) {
					year -= 1;
				}
				petBreedDesc = year + "岁的" + petBreedDesc;
			}
		}
		viewHolder.petFileNameTextView.setText(petBreedDesc);

		// The blog preview appears only for blog unlikes; other message types hide it.
		if (type == PushMessageType.SOMEONE_UNLIKE_MY_PETBO.value) {
			viewHolder.petboView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.petboView.setVisibility(View.GONE);
		}

		// The badge depends only on position, so the first unreadCount rows get it whatever their
		// content.
		if (position < unreadCount) {
			viewHolder.newMessageImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newMessageImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the _id of the item at index 9 of the response array. The callbacks treat null as
	 * the end of the list, and load-more sends it as the last id.
	 */
	@Named(name = "[9]/_id")
	@FieldFlag
	String pageLastId;

	@InheritedActionMarker
	public void onJsonMap(final @Named(name = "") JsonNode jsonNode) throws JsonFormatException {
		// Load-more responses never change the empty tip, so an empty later page cannot hide the
		// list.
		if (isReplaceData) {
			// && binds tighter than ||, so an array counts as empty only when its length is 0. A
			// null node or a JSON null also counts as empty.
			if (jsonNode == null || jsonNode.type == JsonType.NULL || jsonNode.type == JsonType.ARRAY
					&& jsonNode.getArrayLength() == 0) {
				emptyTipsView.setVisibility(View.VISIBLE);
			} else {
				emptyTipsView.setVisibility(View.GONE);
			}
		}
	}

	private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {

		@Override
		public boolean onLoad() {
			isReplaceData = true;
			// Load-more may have been turned off at the end of the list; it is enabled again
			// before refetching from the start.
			loadMoreView.setLoadMoreEnable(true);
			sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.UNLIKE.value, "",
					SINGEL_NUM), refreshFollowListCallback, isFirstLoad);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};

	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {

		@Override
		public boolean onLoad() {
			// Further pages are appended, not swapped in.
			isReplaceData = false;
			sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.UNLIKE.value,
					pageLastId, SINGEL_NUM), loadMoreFollowListCallback, isFirstLoad);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};

	boolean isFirstLoad = true;
	boolean isReplaceData = false;

	public boolean isReplaceData() {
		return isReplaceData;
	}

	DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// A null result counts as success; only a result that reports failure ends the load
			// with false.
			if (networkResult != null && !networkResult.isSuccess()) {
				loadMoreView.finishLoadMore(false);
			} else {
				loadMoreView.finishLoadMore(true);
			}

			if (pageLastId == null) {
				// The footer is removed before it is added, so repeated end-of-list responses
				// never leave it on the list twice.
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

			// Same end-of-list check as after load-more. In the other branch load-more is already
			// enabled, because onRefreshListener turns it on before sending its request.
			if (pageLastId == null) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
				listView.removeFooterView(listViewFooter);
			}
		}
	};
}
