/*
 * Shows a paged list of push messages of the collect topic, ten per request, with pull-to-refresh
 * and load-more. onLoadViewFinish sends the first request, the refresh listener fetches again from
 * the start and the load-more listener continues from pageLastId. Annotations map JSON paths onto
 * the ViewHolder fields and onto the parameters of setupConvertView and listViewItemClick. The
 * isReplaceData flag is set before each request and says whether the reply replaces the list; the
 * two callbacks then settle the refresh view state and the end-of-list footer from pageLastId.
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
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.view.AbRoundImageView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessagesCollectActivity extends BaseActivity {

	/**
	 * Intent extra key for the number of unread messages; init reads it into unread.
	 */
	public static final String UNREAD_COUNT = "unreadCount";

	/**
	 * Number of leading rows that show the new-message marker; it is 0 when the extra is absent,
	 * so no row shows it.
	 */
	private int unread;

	/**
	 * The prefix, suffix and description strings match the names of setupConvertView,
	 * listViewItemClick and isReplaceData below, so renaming those methods means changing these
	 * strings too.
	 */
	@ViewBinding(id = R.layout.be_collected_item, target = ViewHolder.class, prefix = "setupConvertView", suffix = "listViewItemClick", description = "isReplaceData")
	@Named(name = "")
	ListView listView;

	/**
	 * True only until onLoadViewFinish has sent the first request; it is passed as the third
	 * argument of every request call.
	 */
	boolean isFirstLoad = true;
	/**
	 * True for requests that start from the first page (the initial load and refresh), false for
	 * load-more.
	 */
	boolean isReplaceData = false;

	View listViewFooter;

	TopRefreshBottomLoadMoreView loadMoreView;

	private View emptyTipsView;

	/**
	 * Index 9 is the tenth element, the last one of a full page of PAGE_SIZE 10; the callbacks
	 * read null here as the end of the list.
	 */
	@Named(name = "[9]/_id")
	@FieldFlag
	String pageLastId;

	private static class ViewHolder {
		@Named(name = "extra/triggerUser/userHeader")
		@ViewMapClickable
		@Ignored
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.failure_bg_100)
		AbRoundImageView headerImageView;

		ImageView newMessageImageView;

		@Named(name = "_id")
		String messageId;

		@Named(name = "extra/triggerUser/userNickName")
		TextView userNameTextView;

		@Named(name = "extra/triggerUser/userGender")
		@ArrayOptions(elementType = UserGender.class)
		ImageView sexImageView;

		@Named(name = "extra/triggerUser/userCredit")
		@TextOptions(label = "信誉度：")
		@Formatted(precision = 1, mode = Formatted.Mode.PERCENTAGE)
		TextView creditTextView;

		TextView locationTextView;

		@Named(name = "extra/target/pet/petHeader")
		@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.failure_bg_100)
		@Ignored
		android.widget.ImageView petFileHeadImage;

		TextView petFileLocationTextView;

		TextView petFileNameTextView;

		@Wrapper(target = DateFormatPattern.MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2)
		@Named(name = "createTime")
		TextView timeTextView;

		@Named(name = "desc")
		TextView messageDescTextView;

		@Named(name = "extra/target/pet/petDesc")
		TextView petFileDescTextView;
	}

	private static final int PAGE_SIZE = 10;

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {

		@Override
		public boolean onLoad() {
			// Refresh starts again from the first page, so the list is replaced, and load-more,
			// which an earlier end of list may have turned off, is switched back on.
			isReplaceData = true;
			loadMoreView.setLoadMoreEnable(true);
			// An empty last id asks for the first page.
			sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COLLECT.value, "", PAGE_SIZE), refreshFollowListCallback, isFirstLoad);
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
			// pageLastId from the previous reply is the cursor for the next page.
			sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COLLECT.value, pageLastId, PAGE_SIZE), loadMoreFollowListCallback, isFirstLoad);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();
			return true;
		}
	};

	@InheritedActionMarker
	public void onJsonMap(@Named(name = "") JsonNode jsonNode) throws JsonFormatException {
		// The empty tips change only when the reply replaces the list; an empty load-more page
		// leaves them as they are.
		if (isReplaceData()) {
			// && binds tighter than ||, so only an array is checked for length; a null node, a
			// JSON null or an empty array shows the tips.
			if (jsonNode == null || jsonNode.type == JsonType.NULL || jsonNode.type == JsonType.ARRAY && jsonNode.getArrayLength() == 0) {
				emptyTipsView.setVisibility(View.VISIBLE);
			} else {
				emptyTipsView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onBack() {
		// RESULT_OK is returned to the caller on every back press.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void init() {
		// Inflated once and reused by both callbacks.
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);
		loadMoreView.setOnRefreshListener(onRefreshListener);
		loadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		Intent intent = getIntent();
		if (null != intent) {
			unread = intent.getIntExtra(UNREAD_COUNT, 0);
		}
	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		isReplaceData = true;
		// The first load replaces the list, but its reply goes through loadMoreFollowListCallback,
		// which also turns load-more on when another page may follow.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COLLECT.value, "", PAGE_SIZE), loadMoreFollowListCallback, isFirstLoad);
		// Cleared after the first request, so refresh and load-more calls pass false.
		isFirstLoad = false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.be_collected_activity;
	}

	@Override
	protected void onWidgetClick(View view) {

	}

	@Override
	protected String getTitleText() {
		return "被收藏";
	}

	public void listViewItemClick(JsonBaseAdapter jsonBaseAdapter, ViewHolder holder, View view, int position, @Named(name = "extra/target/pet/petId") long targetPetId, @Named(name = "extra/triggerUser/userId") long userId, @Named(name = "extra/triggerUser/userNickName") String nickName, @Named(name = "extra/triggerUser/userHeader/url") String headerURL) {
		// A click on the header image opens a chat with the trigger user, unless that is the user
		// from Properties.getUser(); a click on any other view of the row opens the detail page of
		// targetPetId.
		switch (view.getId()) {
		case R.id.headerImageView:
			// 头像
			if (userId != Properties.getUser().getId()) {
				AppHelper.showChatActivity(PushMessagesCollectActivity.this, userId, nickName, headerURL);
			}
			break;
		default:
			AppHelper.showPetFileDetailActivity(this, targetPetId,true);
			break;
		}

	}

	public void setupConvertView(JsonBaseAdapter jsonBaseAdapter, ViewHolder holder, String messageId, int position, @Named(name = "extra/triggerUser/userAddress/province/desc") @TextOptions(readonly = true) String userProvince, @Named(name = "extra/triggerUser/userAddress/city/desc") @TextOptions(readonly = true) String userCity, @Named(name = "extra/triggerUser/userAddress/district/desc") @TextOptions(readonly = true) String userTown, @Named(name = "extra/target/pet/petAddress/province/desc") @TextOptions(readonly = true) String province, @Named(name = "extra/target/pet/petAddress/city/desc") @TextOptions(readonly = true) String city, @Named(name = "extra/target/pet/petAddress/district/desc") @TextOptions(readonly = true) String town, @Named(name = "extra/target/pet/petBirth") @TextOptions(readonly = true) long petBirth, @Named(name = "extra/target/pet/petBreed/breedDesc") @TextOptions(readonly = true) String petTypeDesc) {
		// Address parts are joined with no separator.
		holder.locationTextView.setText(TextUtils2.trimNullable(userProvince) + TextUtils2.trimNullable(userCity) + TextUtils2.trimNullable(userTown));
		holder.petFileLocationTextView.setText(province + city + town);
		// Age is worked out from year and month only; days are ignored.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
		String nowTime = dateFormat.format(new Date());
		String nowYear = nowTime.split("/")[0];
		String nowMonth = nowTime.split("/")[1];
		String birth = dateFormat.format((new Date(petBirth)));
		String birthYear = birth.split("/")[0];
		String birthMonth = birth.split("/")[1];
		BigDecimal nowYearBigNum = new BigDecimal(nowYear);
		BigDecimal nowMonthBigNum = new BigDecimal(nowMonth);
		BigDecimal birthYearBigNum = new BigDecimal(birthYear);
		BigDecimal birthMonthBigNum = new BigDecimal(birthMonth);
		// Example: birth month 11 and current month 2 of the next year give ageDifY 1 and ageDifM
		// -9, which becomes 3, so the row reads 3个月的 followed by the breed.
		int ageDifY = nowYearBigNum.subtract(birthYearBigNum).intValue();
		int ageDifM = nowMonthBigNum.subtract(birthMonthBigNum).intValue();
		// Same year: a birth in month 5 with month 8 now gives 3个月的, the same month gives 刚出生的,
		// and a later birth month leaves the breed text bare.
		if (ageDifY == 0) {

			if (ageDifM < 0) {
				// 出生时间不应该存在
			} else {
				if (ageDifM == 0) {
					petTypeDesc = "刚出生的" + petTypeDesc;
				} else {
					petTypeDesc = ageDifM + "个月的" + petTypeDesc;
				}
			}
		} else if (ageDifY > 0) {
			// One calendar year apart: while the birth month is not yet reached the age stays in
			// months, otherwise it is 1岁.
			if (ageDifY == 1) {
				if (ageDifM < 0) {
					ageDifM += 12;
					petTypeDesc = ageDifM + "个月的" + petTypeDesc;
				} else {
					petTypeDesc = ageDifY + "岁的" + petTypeDesc;
				}
			} else {
				// From two years up, whole years count, one fewer while the birth month is still
				// to come. Birth month 12 and current month 1 two years later show as 1 year old.
				petTypeDesc = (ageDifM < 0 ? ageDifY - 1 : ageDifY) + "岁的" + petTypeDesc;
			}

		}
		// A birth year after the current year matches no branch, so only the breed text is shown.
		holder.petFileNameTextView.setText(petTypeDesc);

		// With unread 3, rows 0 to 2 show the marker; the view is set both ways because ListView
		// reuses row views.
		if (position < unread) {
			holder.newMessageImageView.setVisibility(View.VISIBLE);
		} else {
			holder.newMessageImageView.setVisibility(View.GONE);
		}
	}

	DefaultObjectTaskCallback refreshFollowListCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// A null result counts as success for the refresh animation.
			if (result == null || result.isSuccess()) {
				loadMoreView.finishRefresh(true);
			} else {
				loadMoreView.finishRefresh(false);
			}
			// Null pageLastId means the end of the list: the footer is removed before it is added
			// so it never appears twice, and load-more is turned off; it is not turned back on
			// here because onLoad already did that.
			if (null == pageLastId) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
				listView.removeFooterView(listViewFooter);
			}
		}
	};

	DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result == null || result.isSuccess()) {
				loadMoreView.finishLoadMore(true);
			} else {
				loadMoreView.finishLoadMore(false);
			}
			// Same end-of-list handling as the refresh callback, except that load-more is switched
			// on again when another page may follow.
			if (null == pageLastId) {
				listView.removeFooterView(listViewFooter);
				listView.addFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(false);
			} else {
				listView.removeFooterView(listViewFooter);
				loadMoreView.setLoadMoreEnable(true);
			}
		}

	};

	/**
	 * Read by onJsonMap and named in the ViewBinding annotation on listView.
	 */
	public boolean isReplaceData() {
		return isReplaceData;
	}
}
