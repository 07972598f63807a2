/*
 * Shows a paged, pull-to-refresh list of petbo entries fetched with
 * RequestFactory.petboCircleRequest, plus like, unlike, detail, image and video actions for each
 * row. A pull calls refreshData, which resets the offset to 0 and replies through
 * refreshNetworkCallback; reaching the bottom calls loadMoreData, which asks for the page at the
 * current offset and replies through loadMoreNetworkCallback. Both successful replies call
 * setNoLoadMore, which advances the offset by DATA_MAX and swaps the "no more" footer against the
 * server total. Each row is filled into a ViewHolder, then prepareConvertViewMethod lays out the
 * photo slots and setupConvertViewMethod sets tags, location and counts. likedList and unlikedList
 * remember votes cast since the last successful refresh, so rows can show the new counts without
 * reloading.
 */
package com.fenvivex.segment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.Petbo;
import com.fenvivex.datamodel.VideoDownloadAttach;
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
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.videoplayer.MediaHelp;

import java.util.ArrayList;

/**
 * A list segment built with DisappearPattern.STASHABLE; the flags and offsets below are shared by
 * the refresh, load-more and row-binding paths.
 */
public class MainPetboCircleSegment extends BaseSegment {

	/**
	 * Rows come from the "petbos" array and use ViewHolder with the given item layout; the format,
	 * prefix, suffix and description strings match method names in this class, so renaming one of
	 * those methods means changing its string too.
	 */
	@Named(name = "petbos")
	@ViewBinding(target = ViewHolder.class, id = R.layout.main_home_petbo_cirle_list_item, format = "prepareConvertViewMethod", prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	ListView listView;
	/**
	 * Server-side item count read from "total"; setNoLoadMore compares the advanced offset with it
	 * to decide whether more pages exist.
	 */
	@Named(name = "total")
	private int total;
	/**
	 * Inflated once on the first "all loaded" state and then reused, so adding and removing it
	 * never creates a second footer view.
	 */
	private View listViewFooter;
	/**
	 * Page size: each request asks for this many items and each successful page advances dataStart
	 * by the same amount.
	 */
	@TypeMarker
	private static final int DATA_MAX = 10;
	/**
	 * Passed as the last argument of every request; it is true only for the first refresh and is
	 * cleared right after that request is sent, so any later load-more passes false.
	 */
	@TypeMarker
	private boolean isFirstLoadData = true;
	/**
	 * Offset of the next page to request; refreshData sets it to 0 and setNoLoadMore adds DATA_MAX
	 * after each successful reply.
	 */
	@TypeMarker
	int dataStart = 0;// 列表内容请求起始 默认是第一条
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
	/**
	 * Ids liked since the last successful refresh; a row whose id is here shows its liked count
	 * plus one, because the stored count came from the response before the vote.
	 */
	@TypeMarker
	private ArrayList<Long> likedList = new ArrayList<Long>();
	/**
	 * Ids unliked since the last successful refresh, used the same way as likedList for the
	 * unliked count; both lists are emptied when a refresh succeeds.
	 */
	@TypeMarker
	private ArrayList<Long> unlikedList = new ArrayList<Long>();
	/**
	 * Pull-down handler: loading starts a refresh and cancelling drops the segment's pending
	 * requests; both report that the event was handled.
	 */
	@TypeMarker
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
	 * Bottom handler: loading asks for the next page at dataStart, and cancelling drops pending
	 * requests the same way as the pull handler.
	 */
	@TypeMarker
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
	/**
	 * Stops overlapping refreshes; set in refreshData and cleared by refreshNetworkCallback after
	 * a reply or a cancel.
	 */
	@TypeMarker
	boolean isRefreshing;
	/**
	 * Handles load-more replies: the view's loading state always ends with the success flag, and
	 * only a successful reply scrolls and advances the offset.
	 */
	@TypeMarker
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep step) {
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
				// The scroll uses dataStart before setNoLoadMore advances it, so the list moves to
				// the first item of the page just loaded, e.g. position 10 after the second page.
				listView.smoothScrollToPosition(dataStart);
				setNoLoadMore();
			}
		}
	};
	/**
	 * Read through isListViewDataReplaceable(); it is set true when a refresh starts and after a
	 * failed refresh, and false after a successful one.
	 */
	@TypeMarker
	boolean isListViewDataReplaceable = true;
	/**
	 * Starts true so the first onWillShow refreshes; a successful refresh sets it false, so later
	 * shows keep the current rows.
	 */
	@TypeMarker
	boolean isGotData = true;// 为true时，显示时需要刷新数据
	/**
	 * Handles refresh replies; only a non-null failed result takes the failure branch, so a null
	 * result is handled like a success.
	 */
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep step) {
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
			if (result != null && !result.isSuccess()) {
				// On failure the refresh ends unsuccessfully and pull-to-refresh is switched off,
				// while the replaceable flag stays true.
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				// A successful refresh reloads counts from the server, so the local vote lists are
				// cleared to avoid adding the same vote twice.
				likedList.clear();
				unlikedList.clear();
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				// dataStart was reset to 0, so this moves it to 10 and shows or hides the footer
				// for the first page.
				setNoLoadMore();
				isGotData = false;
			}
			// Cleared on both branches so the next pull can start a new refresh.
			isRefreshing = false;
		}
	};

	private class ViewHolder {
		@FieldFlag
		private long petboId;
		@Named(name = "pet/petId")
		@FieldFlag
		private long petId;
		/**
		 * The empty name binds the whole entry; it is handed unchanged to the detail screen in
		 * onItemClick.
		 */
		@Named(name = "")
		@FieldFlag
		private JsonNode petboJson;// save the petbo json object for enter
									// detail;
		@Named(name = "petboDesc")
		@FieldFlag
		private String desc;
		/**
		 * Shown only when desc is non-empty; setupConvertViewMethod hides it otherwise.
		 */
		@Named(name = "petboDesc")
		private TextView descTextView;
		@Named(name = "petboAddress")
		@FieldFlag
		private Address petboAddress;
		/**
		 * Filled in setupConvertViewMethod only when province, city and district are all present.
		 */
		private TextView locationTextView;
		@Named(name = "pet/petNickName")
		private TextView petNickNameTextView;
		@Named(name = "pet/petGender")
		@ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male,
				R.drawable.icon_female, R.drawable.transparent_bg_shape })
		private ImageView petGenderImageView;
		@Named(name = "pet/petHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		// 宠物头像
		private ImageView petHeaderImageView;
		@Named(name = "pet/petRecommendation")
		@ArrayOptions(elementType = PetRecommendationRed.class)
		private ImageView petRecommendationImageView;
		@Named(name = "pet/petBreed/breedDesc")
		private TextView petbreedDescTextView;
		/**
		 * Owner id used to open the user detail screen and to check whether the signed-in user
		 * owns the pet.
		 */
		@Named(name = "pet/petOwner/userId")
		private long userId;
		@Named(name = "pet/petOwner/userNickName")
		private TextView userNickNameTextView;
		@Named(name = "pet/petOwner/userGender")
		@ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male,
				R.drawable.icon_female, R.drawable.transparent_bg_shape })
		private ImageView userGenderImageView;
		@Named(name = "pet/petOwner/userHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_title_default_user_normal, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		// 用户头像
		private ImageView userHeaderImageView;
		/**
		 * Boxed so a missing birth value stays null; the age text is set only when it is non-null.
		 */
		@Named(name = "pet/petBirth")
		@FieldFlag
		private Long petBirth;
		/**
		 * Receives TextUtils2.formatAge(petBirth) during setupConvertViewMethod.
		 */
		private TextView petBirthTextView;
		@Named(name = "petboCommentCount")
		private TextView commentCountTextView;
		// 点赞
		@Named(name = "petboLikedCount")
		private TextView likedCountTextView;
		// 踩
		@Named(name = "petboUnlikedCount")
		private TextView unlikedCountTextView;
		/**
		 * Love and hate icons switch between normal and "already" drawables by checking likedList
		 * and unlikedList.
		 */
		private ImageView loveImageView;
		private ImageView hateImageView;
		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;
		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;
		@ViewMapClickable
		private LinearLayout addCommentLayout;
		@ViewMapClickable
		private LinearLayout itemWidget;
		/**
		 * Shared by petboLabel and healthLabel; setupConvertViewMethod decides which icon and text
		 * it shows.
		 */
		private ImageView petboTagImageView;
		@Named(name = "petboLabel")
		@FieldFlag
		private String petboLabel;
		private TextView labelTextView;
		@Named(name = "petboRealTime")
		@FieldFlag
		private boolean petboRealTime;
		@Named(name = "healthLabel")
		@FieldFlag
		private Labels healthLabel;
		/**
		 * Toggled from petboRealTime on every bind so a recycled row does not keep the previous
		 * row's state.
		 */
		private ImageView realTimeTag;
		/**
		 * Like and unlike counts as received; the displayed text may add one for a local vote.
		 */
		@FieldFlag
		private long petboLikedCount;
		@FieldFlag
		private long petboUnlikedCount;
		@Named(name = "pet/petOwner/userCredit")
		@Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
		@TextOptions(label = "信誉度:")
		private TextView userCreditTextView;
		/**
		 * The full photo list, passed with a slot index to the image viewer.
		 */
		@FieldFlag
		private ArrayList<ImageDownloadAttach> petboPhotos;
		/**
		 * When present, the row shows the video frame instead of the photo grid.
		 */
		@FieldFlag
		private VideoDownloadAttach petboVideo;
		@ViewMapClickable
		private ImageView playVideoImageView;
		/**
		 * Video container; sized to a 4:3 box at 60% of the screen width in
		 * setupConvertViewMethod.
		 */
		private FrameLayout fatherLayout;
		@Named(name = "petboVideoScreenshot")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.failuer_bg_50)
		private ImageView picImageView;
		/**
		 * Nine photo slots bound to petboPhotos[0] through petboPhotos[8];
		 * prepareConvertViewMethod hides every slot beyond the list size.
		 */
		@Named(name = "petboPhotos[0]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView1;
		@Named(name = "petboPhotos[1]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView2;
		@Named(name = "petboPhotos[2]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView3;
		@Named(name = "petboPhotos[3]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView4;
		@Named(name = "petboPhotos[4]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView5;
		@Named(name = "petboPhotos[5]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView6;
		@Named(name = "petboPhotos[6]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView7;
		@Named(name = "petboPhotos[7]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView8;
		@Named(name = "petboPhotos[8]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.failuer_bg_50)
		@ViewMapClickable
		private ImageView picImageView9;
		/**
		 * Creation time is formatted with the given date pattern; the NullableString text stands
		 * in when the value is missing.
		 */
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "宠博创建时间异常")
		@Named(name = "petboCreateTime")
		private TextView petboCreateTimeTextView;
		/**
		 * Photo grid container, shown when the row has photos and no video.
		 */
		private LinearLayout pictureLinearLayout;//当前item的图片 
		/**
		 * Recreated on every video tap and passed to the full-screen video screen.
		 */
		@TypeMarker
		private MyActivityResultCallback myActivityResultCallback;// 全屏视频返回回调

		@TypeMarker
		public class MyActivityResultCallback implements ActivityResultCallback {

			@Override
			public void onResultCallback(int requestCode, int resultCode,
					Intent data) {
				MediaHelp.release();
			}

		}
	}

	/**
	 * Sets the real-time tag from a Petbo; a null petbo or a null real-time value returns without
	 * touching the view, keeping whatever state it had.
	 */
	private void setRealTimeTag(Petbo petbo, ViewHolder holder) {
		if (petbo != null) {
			if (petbo.isPetboRealTime() == null) {
				return;
			}
			if (petbo.isPetboRealTime()) {
				holder.realTimeTag.setVisibility(View.VISIBLE);
			} else {
				holder.realTimeTag.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the real-time tag only if it is currently visible.
	 */
	private void cancelRealTimeTag(ViewHolder holder) {
		if (holder.realTimeTag.getVisibility() == View.VISIBLE) {
			holder.realTimeTag.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads "total", taking "0" when it is null, and shows the empty view only when the total is
	 * 0; returning true reports the map as handled.
	 */
	@InheritedActionMarker
	private boolean onJsonMap(
			@NullableString(text = "0") @Named(name = "total") int total) {
		Logger.info(tag, "宠博列表返回total:" + total);
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}
	
	/**
	 * STASHABLE is passed to BaseSegment so the segment can be set aside and shown again, which is
	 * why onWillShow checks isGotData before reloading.
	 */
	public MainPetboCircleSegment() {
		super(DisappearPattern.STASHABLE);
	}

	@Override
	public void onWillShow() {
		super.onWillShow();
		if (isGotData) {
			refreshData();
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.main_home_petbo_circle_list_segment;
	}

	@Override
	protected void onWidgetClick(View v) {
	}

	@Override
	protected void initView(View view) {
		listView.setSelector(R.drawable.transparent_bg_shape);
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView
				.setOnLoadMoreListener(onLoadMoreListener);
	}

	public void refreshData() {
		// A second pull during an unfinished refresh is ignored, because isRefreshing stays set
		// until the reply or cancel.
		if (!isRefreshing) {
			isRefreshing = true;
			// Load-more is disabled while the offset is reset, so no page request uses a stale
			// dataStart; setNoLoadMore turns it back on if more items remain.
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			isListViewDataReplaceable = true;
			// Every refresh asks for items 0 to 9 again.
			dataStart = 0;
			sendNetworkRequestOnSegment(
					RequestFactory.petboCircleRequest(dataStart, DATA_MAX),
					refreshNetworkCallback, isFirstLoadData);
			// Cleared after the first send, so only the first refresh passes true.
			isFirstLoadData = false;
		}

	}

	/**
	 * Asks for DATA_MAX items from the current dataStart; unlike refreshData it has no in-flight
	 * guard, and the offset advances only in the success callback.
	 */
	public void loadMoreData() {
		sendNetworkRequestOnSegment(
				RequestFactory.petboCircleRequest(dataStart, DATA_MAX),
				loadMoreNetworkCallback, isFirstLoadData);
	}

	/**
	 * 更新是否还能加载更多
	 */
	final void setNoLoadMore() {
		// Worked example with total 23: refresh success gives 10 (more remain), the next page
		// gives 20, the next gives 30, which is at least 23, so load-more turns off and the footer
		// appears.
		dataStart = dataStart + DATA_MAX;
		if (dataStart >= total) { // 所有数据展示完后显示“全部加载完成”的提示
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			if (listViewFooter == null) {
				listViewFooter = getBaseSegmentActivity().getLayoutInflater()
						.inflate(R.layout.no_load_more_list_footer, null);
			}
			// The check counts every footer on the list, so the footer is added only when the list
			// has none.
			if (listView.getFooterViewsCount() == 0) { // 如果还没被加载到列表中，则添加之
				listView.addFooterView(listViewFooter);
			}
		} else {
			// With more items left, the footer is removed if it was ever created and the list
			// still has a footer.
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) { // 如果还没被从列表中移除
				listView.removeFooterView(listViewFooter);
			}
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	/**
	 * Accessor named by the "description" string of the list binding.
	 */
	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	/**
	 * Routes taps by view id; the holder gives the tapped row's ids, media and JSON, and position
	 * is not used.
	 */
	public void onItemClick(JsonBaseAdapter jsonListAdapter,
			ViewHolder holder, View view, final int position) {
		switch (view.getId()) {
		case R.id.userHeaderImageView:
			// 跳转到用户详情页
			AppHelper.showUserFileDetailActivity(getBaseSegmentActivity(),
					holder.userId);
			break;
		case R.id.petHeaderImageView: // 跳转到宠物详情页
			// The third argument is true only when a user is signed in and the owner id equals
			// that user's id; with no user it is false.
			if (Properties.getUser() != null) {
				AppHelper.showPetFileDetailActivity(getBaseSegmentActivity(),
						holder.petId, holder.userId == Properties.getUser()
								.getId());
			} else {
				AppHelper.showPetFileDetailActivity(getBaseSegmentActivity(),
						holder.petId, false);
			}

			break;
		// Sends the like request under a progress dialog; the callback keeps the id and adapter so
		// it can mark the row and redraw the list.
		case R.id.likedCountLinearLayout: // 点赞
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(
					RequestFactory.likePetboRequest(holder.petboId),
					new LikeCommonNetworkCallback(holder.petboId,
							jsonListAdapter), "点赞中");
			break;
		// Same flow as a like, with the unlike request and the unlike callback.
		case R.id.unlikedCountLinearLayout: // 点踩
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(
					RequestFactory.unlikePetboRequest(holder.petboId),
					new UnlikeCommonNetworkCallback(holder.petboId,
							jsonListAdapter), "点踩中");
			break;
		// Both comment and row taps open the detail screen with the row's JSON; the boolean is
		// true only for the comment tap.
		case R.id.addCommentLayout: // 点击评论跳转到宠博详情页
			Logger.info(tag, "点击宠博评论");
			AppHelper.showPetboCircleDetailActivity(getBaseSegmentActivity(),
					true, holder.petboJson);
			break;
		case R.id.itemWidget:
			Logger.info(tag, "点击宠博本身");
			AppHelper.showPetboCircleDetailActivity(getBaseSegmentActivity(),
					false, holder.petboJson);
			break;
		// Each slot passes its own index, 0 to 8, into the same photo list, matching the @Named
		// index of the slot.
		case R.id.picImageView1:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,0);
			break;
		case R.id.picImageView2:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,1);
			break;
		case R.id.picImageView3:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,2);
			break;
		case R.id.picImageView4:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,3);
			break;
		case R.id.picImageView5:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,4);
			break;
		case R.id.picImageView6:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,5);
			break;
		case R.id.picImageView7:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,6);
			break;
		case R.id.picImageView8:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,7);
			break;
		case R.id.picImageView9:// 显示的图片滚动查看
			AppHelper.showImagesActivitiy(getBaseSegmentActivity(),
					holder.petboPhotos,8);
			break;
		// The URL is logged even when it is null; the video screen opens only when the row has a
		// video.
		case R.id.playVideoImageView:// 播放视频
			Logger.info(tag, "视频地址：" + (holder.petboVideo != null ? holder.petboVideo.getUrl() : null));
			holder.myActivityResultCallback = holder.new MyActivityResultCallback();
			if (holder.myActivityResultCallback != null
					&& holder.petboVideo != null) {
				AppHelper
						.showFullVideoActivity(getBaseSegmentActivity(),
								holder.myActivityResultCallback, holder.petboVideo.getUrl(),
								holder.petboVideo.getDuration(),0);
			}
			break;
		}
	}

	/**
	 * Arranges photo slots by the number of photos; a null petbo or photo list returns at once,
	 * and sizes 0 or above 9 match no branch, so the slots keep their earlier state.
	 */
	public void prepareConvertViewMethod(JsonBaseAdapter adapter,
			ViewHolder holder, int position,
			@Named(name = "") Petbo petbo) {

		if (petbo == null || petbo.getPetboPhotos() == null)
			return;
		//判断有几张图片
		if (petbo.getPetboPhotos().size() == 1){
			// One photo: the first slot wraps its content with a maximum width of 45% of the
			// screen, e.g. 486 px on a 1080 px wide screen.
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			imagelayout.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setMaxWidth(DisplayUtil.getScreenWidthPx()
							* 45 / 100);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.GONE);
			holder.picImageView3.setVisibility(View.GONE);
			holder.picImageView4.setVisibility(View.GONE);
			holder.picImageView5.setVisibility(View.GONE);
			holder.picImageView6.setVisibility(View.GONE);
			holder.picImageView7.setVisibility(View.GONE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		// Two to nine photos: the first slot is set back to 95 dp square, since a recycled row may
		// still carry the single-photo layout; at density 3.0 that is 285 px.
		if (petbo.getPetboPhotos().size() == 2){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			// Slots from the first up to the photo count are shown and the rest are hidden, so
			// each branch from 1 to 9 sets all nine slots.
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.GONE);
			holder.picImageView4.setVisibility(View.GONE);
			holder.picImageView5.setVisibility(View.GONE);
			holder.picImageView6.setVisibility(View.GONE);
			holder.picImageView7.setVisibility(View.GONE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 3){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.GONE);
			holder.picImageView5.setVisibility(View.GONE);
			holder.picImageView6.setVisibility(View.GONE);
			holder.picImageView7.setVisibility(View.GONE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 4){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.VISIBLE);
			holder.picImageView5.setVisibility(View.GONE);
			holder.picImageView6.setVisibility(View.GONE);
			holder.picImageView7.setVisibility(View.GONE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 5){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.VISIBLE);
			holder.picImageView5.setVisibility(View.VISIBLE);
			holder.picImageView6.setVisibility(View.GONE);
			holder.picImageView7.setVisibility(View.GONE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 6){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.VISIBLE);
			holder.picImageView5.setVisibility(View.VISIBLE);
			holder.picImageView6.setVisibility(View.VISIBLE);
			holder.picImageView7.setVisibility(View.GONE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 7){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.VISIBLE);
			holder.picImageView5.setVisibility(View.VISIBLE);
			holder.picImageView6.setVisibility(View.VISIBLE);
			holder.picImageView7.setVisibility(View.VISIBLE);
			holder.picImageView8.setVisibility(View.GONE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 8){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.VISIBLE);
			holder.picImageView5.setVisibility(View.VISIBLE);
			holder.picImageView6.setVisibility(View.VISIBLE);
			holder.picImageView7.setVisibility(View.VISIBLE);
			holder.picImageView8.setVisibility(View.VISIBLE);
			holder.picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 9){
			LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) holder.picImageView1
					.getLayoutParams();
			imagelayout.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			imagelayout.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 95, getBaseSegmentActivity()
							.getResources().getDisplayMetrics());
			holder.picImageView1.setLayoutParams(imagelayout);
			holder.picImageView1.setVisibility(View.VISIBLE);
			holder.picImageView2.setVisibility(View.VISIBLE);
			holder.picImageView3.setVisibility(View.VISIBLE);
			holder.picImageView4.setVisibility(View.VISIBLE);
			holder.picImageView5.setVisibility(View.VISIBLE);
			holder.picImageView6.setVisibility(View.VISIBLE);
			holder.picImageView7.setVisibility(View.VISIBLE);
			holder.picImageView8.setVisibility(View.VISIBLE);
			holder.picImageView9.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after the holder fields are filled; every bind sets or clears each state, because rows
	 * are reused and would otherwise keep another entry's tags and icons.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter,
			ViewHolder holder, String str, int position) {
		if (holder.petboRealTime) {
			holder.realTimeTag.setVisibility(View.VISIBLE);
		} else {
			holder.realTimeTag.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(holder.desc)) {
			holder.descTextView.setVisibility(View.GONE);
		} else {
			holder.descTextView.setVisibility(View.VISIBLE);
		}
		if ((holder.petBirthTextView != null) && (holder.petBirth != null))
			holder.petBirthTextView
					.setText(TextUtils2.formatAge(holder.petBirth));
		// The plain label is applied first and the health label second, so when both are present
		// the health icon and text win.
		if (holder.petboLabel != null) {
			holder.petboTagImageView.setVisibility(View.VISIBLE);
			holder.labelTextView.setVisibility(View.VISIBLE);
			holder.petboTagImageView.setImageResource(R.drawable.icon_pet_blog_tag);
			holder.labelTextView.setText(holder.petboLabel);
		} else {
			holder.petboTagImageView.setVisibility(View.GONE);
			holder.labelTextView.setVisibility(View.GONE);
		}
		if (holder.healthLabel != null
				&& holder.healthLabel.getLabelDesc() != null) {
			holder.petboTagImageView.setVisibility(View.VISIBLE);
			holder.labelTextView.setVisibility(View.VISIBLE);
			holder.petboTagImageView.setImageResource(R.drawable.icon_pet_blog_healthy);
			holder.labelTextView.setText(holder.healthLabel.getLabelDesc()
					.toString());
		} else if (holder.petboLabel == null) {
			holder.petboTagImageView.setVisibility(View.GONE);
			holder.labelTextView.setVisibility(View.GONE);
		}
		if (holder.locationTextView != null) {
			// The text joins province, city and district descriptions and the detail value; if any
			// of the three parts is missing, the view keeps its earlier text.
			if (holder.petboAddress != null
					&& holder.petboAddress.getProvince() != null
					&& holder.petboAddress.getCity() != null
					&& holder.petboAddress.getDistrict() != null) {
				holder.locationTextView.setText("拍摄地点："
						+ holder.petboAddress.getProvince().getDesc()
						+ holder.petboAddress.getCity().getDesc()
						+ holder.petboAddress.getDistrict().getDesc()
						+ holder.petboAddress.getDetail());

			}
		}
		// 视频只显示一张
		if (holder.petboVideo != null) {
			// Video box is 60% of the screen wide with a 3:4 height ratio, e.g. 1080 px gives 648
			// by 486 px.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					DisplayUtil.getScreenWidthPx() * 6 / 10,
					DisplayUtil.getScreenWidthPx() * 6 / 10 * 3 / 4);
			holder.fatherLayout.setLayoutParams(params);
			holder.fatherLayout.setVisibility(View.VISIBLE);
			holder.pictureLinearLayout.setVisibility(View.GONE);
		} else if (holder.petboPhotos != null) {
			holder.pictureLinearLayout.setVisibility(View.VISIBLE);
			holder.fatherLayout.setVisibility(View.GONE);
		}
		// A row liked locally shows the stored count plus one, e.g. 5 becomes 6; liking the same
		// id twice still adds only one, since contains is used.
		if (likedList.contains(holder.petboId)) {
			holder.loveImageView.setImageDrawable(getBaseSegmentActivity()
					.getResources().getDrawable(
							R.drawable.icon_complaint_like_already));
			holder.likedCountTextView.setText(new StringBuilder(String
					.valueOf(holder.petboLikedCount + 1)).toString());
		} else {
			holder.loveImageView.setImageDrawable(getBaseSegmentActivity()
					.getResources().getDrawable(
							R.drawable.icon_complaint_like_normal));
			holder.likedCountTextView.setText(new StringBuilder(String
					.valueOf(holder.petboLikedCount)).toString());
		}
		// The unliked count follows the same rule as the liked count, with unlikedList.
		if (unlikedList.contains(holder.petboId)) {
			holder.hateImageView.setImageDrawable(getBaseSegmentActivity()
					.getResources().getDrawable(
							R.drawable.icon_complaint_unlike_already));
			holder.unlikedCountTextView.setText(new StringBuilder(String
					.valueOf(holder.petboUnlikedCount + 1)).toString());
		} else {
			holder.hateImageView.setImageDrawable(getBaseSegmentActivity()
					.getResources().getDrawable(
							R.drawable.icon_complaint_unlike_normal));
			holder.unlikedCountTextView.setText(new StringBuilder(String
					.valueOf(holder.petboUnlikedCount)).toString());
		}
	}




	@TypeMarker
	private AnimationDrawable animationDrawable;
	/**
	 * Shown by onJsonMap when the server total is 0 and hidden otherwise.
	 */
	private View emptyContainerView;

	/**
	 * Like reply handler tied to one row's id and the list adapter.
	 */
	private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback {
		long petboId;
		JsonBaseAdapter jsonListAdapter;

		public LikeCommonNetworkCallback(long petboId,
				JsonBaseAdapter jsonListAdapter) {
			this.petboId = petboId;
			this.jsonListAdapter = jsonListAdapter;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// On success the id joins likedList and the adapter redraws, so setupConvertViewMethod
			// shows the filled icon and the count plus one; on failure the server detail appears
			// in a dialog.
			if (result.isSuccess()) {
				getBaseSegmentActivity().showToast("点赞成功");
				likedList.add(this.petboId);
				jsonListAdapter.notifyDataSetChanged(); // 刷新列表
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了",
						result.getDetail());
			}
		}
	}

	/**
	 * Unlike reply handler tied to one row's id and the list adapter.
	 */
	private class UnlikeCommonNetworkCallback extends DefaultObjectTaskCallback {
		long petboId;
		JsonBaseAdapter jsonListAdapter;

		public UnlikeCommonNetworkCallback(long petboId,
				JsonBaseAdapter jsonListAdapter) {
			this.petboId = petboId;
			this.jsonListAdapter = jsonListAdapter;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// On success the id joins unlikedList and the list redraws with the unliked icon and
			// the count plus one; on failure the server detail appears in a dialog.
			if (result.isSuccess()) {
				getBaseSegmentActivity().showToast("点踩成功");
				unlikedList.add(this.petboId);
				jsonListAdapter.notifyDataSetChanged(); // 刷新列表
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了",
						result.getDetail());
			}
		}
	}

	/**
	 * The player is released after any activity result, not only after the full-screen video
	 * screen returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MediaHelp.release();
	}

	/**
	 * The player is also released whenever the host activity resumes.
	 */
	@Override
	public void onActivityDidResume() {
		super.onActivityDidResume();
		MediaHelp.release();
	}
}
