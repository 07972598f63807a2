/*
 * Shows the comment list of one post, identified by petboId, and lets the user post a comment,
 * reply to one comment, or delete their own. Comments are fetched in pages of DATA_MAX through
 * sendNetworkRequestOnSegment. dataStart holds the offset of the next page, and setNoLoadMore
 * advances it and swaps the list footer between a load-more view and a no-more view by comparing
 * it with total. Posting, replying and deleting go through the activity's dialog-progress
 * requests, whose callbacks edit the adapter in place and then rerun setNoLoadMore after stepping
 * dataStart back one page. setupConvertViewMethod fills each row, onItemClick handles a row's
 * reply and delete taps, and selectedReplyPosition marks the single row whose reply panel is open.
 */
package com.fenvivex.segment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.fenvivex.R;
import com.fenvivex.datamodel.Comment;
import com.fenvivex.datamodel.User;
import com.fenvivex.database.Properties;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.EmptyCacheTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.utils.ViewUtil;

public class PetBlogCommentListSegment extends BaseSegment {

	/**
	 * Id of the post whose comments are listed; it is sent with every fetch and with each new
	 * comment.
	 */
	private long petboId;

	/**
	 * Page size for each comment fetch, and also the step by which dataStart moves.
	 */
	private static final int DATA_MAX = 30;
	/**
	 * True only until the first refresh; loadMoreData passes it as the third argument of
	 * sendNetworkRequestOnSegment.
	 */
	private boolean isFirstLoadData = true;
	/**
	 * Offset of the next page to fetch. With total 45: a refresh asks from 0, and setNoLoadMore
	 * moves this to 30 and shows the load-more footer. The next load asks from 30 and moves it to
	 * 60, which is at least 45, so the no-more footer is shown.
	 */
	int dataStart = 0;
	private LinearLayout commentListLinearLayout;
	AnimationDrawable animationDrawable;
	/**
	 * Current footer of listView, replaced by setNoLoadMore; loadMoreData looks up the loading
	 * image and label inside it.
	 */
	private View listViewFooter;
	TextView remindTextView;
	private View emptyContainerView;

	/**
	 * Row whose reply panel is open, or -1 when none is; a second tap on the same row closes it.
	 */
	private int selectedReplyPosition = -1;

	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int count) {
		if (count == 0) {
			this.emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			this.emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}
	
	public PetBlogCommentListSegment(long petboId){
		super();
		this.petboId = petboId;
	}
	
	public LinearLayout getCommentListLinearLayout() {
		return commentListLinearLayout;
	}

	/**
	 * Callback for loadMoreData: it stops the footer spinner and, on success, advances the page
	 * and refreshes the footer.
	 */
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// loadingImageView stays null until loadMoreData has looked it up in a footer; until
			// then there is no spinner to stop.
			if (loadingImageView != null) {
				Logger.info(tag, "菊花结束");
				animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
				animationDrawable.stop();
				loadingImageView.setVisibility(View.GONE);
				remindTextView.setText("更多...");
			}
			if (result != null && result.isSuccess()) {
				// dataStart still holds the offset of the page just loaded here, so with dataStart
				// 30 the list scrolls to row 31; setNoLoadMore then moves the offset on.
				listView.smoothScrollToPosition(dataStart + 1);
				Logger.info(tag, "setNoLoadMore:loadMore");
				setNoLoadMore();
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

	};

	/**
	 * The binding names setupConvertViewMethod, onItemClick and isListViewDataReplaceable as
	 * strings, and this is the only place in this file where those methods are referenced.
	 */
	@Named(name = "comments")
	@ViewBinding(target = ViewHolder.class, id = R.layout.pet_file_comment_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	ListView listView;

	/**
	 * Comment count that setNoLoadMore compares with dataStart to choose the footer.
	 */
	@Named(name = "total")
	int total;

	@ViewMapClickable
	private TextView reportTextView;

	EditText contentEditText;

	TextView textCount;

	ImageView loadingImageView;

	/**
	 * Set to true by refreshData and cleared by a successful or null refresh reply;
	 * isListViewDataReplaceable returns it.
	 */
	boolean isListViewDataReplaceable = true;
	/**
	 * Guards refreshData so that only one refresh request is pending; the refresh callback clears
	 * it on a reply or a cancel.
	 */
	boolean isRefreshing;

	private ImageView userHeaderImageView;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.pet_file_detail_comment_list_segment;
	}

	@Override
	protected void onWidgetClick(View view) {
		// Only the post button is handled here, and it is clickable only while setConfirmable
		// finds text in contentEditText.
		switch (view.getId()) {
		case R.id.reportTextView:
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.commentPetboRequest(petboId, contentEditText.getText().toString()), ReportResult.class, new ReportCommonNetworkCallback(), "发表中");
			break;
		}
	}

	@Override
	protected void initView(View contentView) {
		// Loads the stored account header image into userHeaderImageView.
		ImageLoader2.display(this, this.userHeaderImageView, Properties.getPreAccountHeader());

		// Sets the post button state for the initial text before the watcher is attached, because
		// the watcher only fires on edits.
		setConfirmable();
		this.contentEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Shows the typed length over 256, for example 12/256, and re-evaluates whether
				// posting is allowed.
				textCount.setText(contentEditText.getText().length() + "/" + "256");
				setConfirmable();
			}
		});
	}

	@Override
	public void onWillShow() {
		super.onWillShow();
		// Each time the segment is about to show, the list is reloaded from offset 0.
		refreshData();
	}
	
	public void refreshData(){
		// A second call while a refresh is pending is dropped.
		if (!isRefreshing) {
			isRefreshing = true;
			// Reset to true for the coming first page; the refresh callback clears it after a
			// reply that is not a failure.
			isListViewDataReplaceable = true;
			dataStart = 0;
			this.sendNetworkRequestOnSegment(RequestFactory.petboCommentsRequest(petboId, dataStart, DATA_MAX), refreshNetworkCallback, false);
			// Cleared after the first refresh, so later loadMoreData calls pass false.
			isFirstLoadData = false;
		}
	}

	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			Logger.info(tag, "查询评论成功！");
			// A failed reply keeps the flag true. A null result or a success takes the else
			// branch, which clears the flag and advances the page through setNoLoadMore.
			if (result != null && !result.isSuccess()) {
				isListViewDataReplaceable = true;
			} else {
				isListViewDataReplaceable = false;
				setNoLoadMore();
			}
			// Released on every server reply so that the next refreshData can run.
			isRefreshing = false;
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
			// A cancelled refresh also releases the guard; otherwise refreshData would never run
			// again.
			isRefreshing = false;
		}
	};

	public void loadMoreData() {
		// The request is sent whatever dataStart is; the check below only decides whether the
		// footer shows a spinner.
		this.sendNetworkRequestOnSegment(RequestFactory.petboCommentsRequest(petboId, dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
		if (dataStart < total) {
			// The spinner lives in the load-more footer, so nothing is shown when no footer is
			// attached.
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
				Logger.info(tag, "菊花开始");
				loadingImageView = (ImageView) listViewFooter.findViewById(R.id.loadingImageView);
				remindTextView = (TextView) listViewFooter.findViewById(R.id.remindTextView);
				// A new Handler on the calling thread defers the footer update to a later pass of
				// that thread's message loop.
				Handler messageHandler = new Handler();
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						remindTextView.setText("正在拼命加载中...");
						Logger.info(tag, "列表：" + dataStart);
						Logger.info(tag, "列表：" + total);
						loadingImageView.setVisibility(View.VISIBLE);
						// The drawable is set before getDrawable, so the cast gets the animation
						// list that loadMoreNetworkCallback later stops.
						loadingImageView.setImageResource(R.drawable.loading_animation_list);
						animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
						animationDrawable.start();
					}
				});
			}
		}
	}

	final void setNoLoadMore() {
		// Advanced first, so every branch below sees the offset of the page after the one just
		// loaded.
		dataStart = dataStart + DATA_MAX;
		JsonBaseAdapter jsonBaseAdapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
		// No adapter and an empty adapter both show the empty view and drop any attached footer.
		if (jsonBaseAdapter != null) {
			if (jsonBaseAdapter.getCount() > 0) {
				this.emptyContainerView.setVisibility(View.GONE);
				// All pages are loaded, for example dataStart 60 with total 45, so the no-more
				// footer replaces the current one.
				if (dataStart >= total) {
					listView.removeFooterView(listViewFooter);
					listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
					// The new footer is added only when the removal left no footer attached.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(listViewFooter);
					}
				} else {
					// More pages remain, for example dataStart 30 with total 45, so any old footer
					// is removed and a fresh load-more footer is added.
					if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(listViewFooter);
					}
					listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.load_more_list_footer, null);
					listView.addFooterView(listViewFooter);
				}
			} else {
				this.emptyContainerView.setVisibility(View.VISIBLE);
				if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(listViewFooter);
				}
			}
		} else {
			this.emptyContainerView.setVisibility(View.VISIBLE);
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listViewFooter);
			}
		}
	}

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	private Comment newComment = null;

	/**
	 * Clears the last locally added comment and its row, so setupConvertViewMethod stops
	 * overriding that row's time text.
	 */
	private void SetNewCommentNull() {
		newComment = null;
		newCommentPosition = null;

	}

	/**
	 * Row of the locally added comment; it is set to 0 because new comments are inserted at the
	 * top.
	 */
	private Integer newCommentPosition = null;

	/**
	 * Builds a comment from the server id, the current user and the main input's text, then
	 * inserts it at row 0. Callers must run it before clearing the input.
	 */
	private void addNewComment(String commentId) {
		SetNewCommentNull();
		newComment = new Comment();
		if (Properties.getUser() != null)
			newComment.setUser(Properties.getUser());
		newComment.setCommentId(commentId);
		newComment.setContent(contentEditText.getText().toString());
		// createTime takes the local clock, while the row shows the fixed time text set on the
		// next line.
		newComment.setCreateTime(System.currentTimeMillis());
		newComment.setCreateTimeText("刚刚");
		newCommentPosition = 0;

		JsonBaseAdapter jsonBaseAdapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
		if (jsonBaseAdapter != null) {
			jsonBaseAdapter.addItem(newCommentPosition, newComment);
		}
	}

	/**
	 * Reply variant: it reads the text from the row's own input and sets replyUser, so the row is
	 * drawn with the reply prefix.
	 */
	private void addNewComment(String commentId, User replyUser, EditText contentEditText) {
		SetNewCommentNull();
		newComment = new Comment();
		if (Properties.getUser() != null)
			newComment.setUser(Properties.getUser());
		if (replyUser != null) {
			newComment.setReplyUser(replyUser);
		}
		newComment.setCommentId(commentId);
		newComment.setContent(contentEditText.getText().toString());
		newComment.setCreateTime(System.currentTimeMillis());
		newComment.setCreateTimeText("刚刚");
		newCommentPosition = 0;

		JsonBaseAdapter jsonBaseAdapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
		if (jsonBaseAdapter != null) {
			jsonBaseAdapter.addItem(newCommentPosition, newComment);
		}
	}

	/**
	 * Makes the post button clickable with the red selector only when the input is non-empty;
	 * otherwise the button is unclickable with the light background.
	 */
	final void setConfirmable() {
		if (contentEditText.getText().length() > 0) {
			reportTextView.setClickable(true);
			reportTextView.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			reportTextView.setClickable(false);
			reportTextView.setBackgroundResource(R.color.pet_red_light);
		}
	}

	public void onItemClick(JsonBaseAdapter baseAdapter, ViewHolder viewHolder, View view, int position) {
		switch (view.getId()) {
		case R.id.replyTextView:
			// Tapping reply on the open row closes it; tapping another row moves the single open
			// panel to that row.
			if (position == selectedReplyPosition) {
				selectedReplyPosition = -1;
			} else {
				selectedReplyPosition = position;
			}
			// Redraws all rows, so setupConvertViewMethod shows the panel only on the selected
			// row.
			baseAdapter.notifyDataSetChanged();
			break;
		case R.id.delectTextView:
			Logger.info(tag, "commentId---->" + viewHolder.commentId);
			// The tapped position is stored in the callback, so the same row is removed when the
			// delete succeeds.
			this.getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.deletePetboCommentRequest(viewHolder.commentId), new DelectCommonNetworkCallback(position), "删除中");
			break;
		}
	}

	/**
	 * Runs when a row is bound. A holder can be bound again for other positions, so the reply
	 * panel, name text and delete button are each set in both branches.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter baseAdapter, final ViewHolder viewHolder, String commentId, int position) {
		// The watcher and the listener are created once per holder and reused on later binds.
		if (viewHolder.textWatcher == null) {
			viewHolder.textWatcher = new ContentEditTextWatcher(viewHolder);
		}
		if (viewHolder.onClickListener == null) {
			viewHolder.onClickListener = new ReplyTextViewOnClickListener(viewHolder);
		}
		if (selectedReplyPosition == position) {
			viewHolder.replyLinearLayout.setVisibility(View.VISIBLE);
			setReplyConfirmable(viewHolder);
			viewHolder.contentEditText.addTextChangedListener(viewHolder.textWatcher);
			viewHolder.reportTextView.setOnClickListener(viewHolder.onClickListener);
		} else {
			viewHolder.replyLinearLayout.setVisibility(View.GONE);
		}

		if (viewHolder.replyUser != null) {
			// Builds the name, separator and reply name. With the nickname Ann, the separator
			// starts at index 3 and the span covers 3 to 7, which are the four characters of the
			// separator.
			String uerNickNameTextView = viewHolder.userNickName + " 回复 " + viewHolder.replyUserNickName + ":";
			Spannable WordtoSpan = new SpannableString(uerNickNameTextView);
			int index = uerNickNameTextView.indexOf(" 回复 ");
			// 单独字体颜色
			WordtoSpan.setSpan(new TextAppearanceSpan(getBaseSegmentActivity(), R.style.NormalText), index, index + " 回复 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.userNickNameTextView.setText(WordtoSpan, BufferType.SPANNABLE);
		} else {
			viewHolder.userNickNameTextView.setText(viewHolder.userNickName);
		}

		// Only the row at newCommentPosition, row 0, gets the local time text of the comment just
		// added instead of the bound value.
		if (newComment != null) {
			if (newCommentPosition != null) {
				if (newCommentPosition.equals(position)) {
					viewHolder.createTimeTextView.setText(newComment.getCreateTimeText());
				}
			}
		}

		// With no logged-in user, no row shows the delete button. Only the author's own
		// comments show the delete button and its divider.
		if (Properties.getUser() == null || viewHolder.user.getId() != Properties.getUser().getId()) {
			viewHolder.delectTextView.setVisibility(View.GONE);
			viewHolder.dividerView.setVisibility(View.GONE);
		} else {
			viewHolder.delectTextView.setVisibility(View.VISIBLE);
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as setConfirmable, applied to one row's input and reply button.
	 */
	private void setReplyConfirmable(ViewHolder viewHolder) {
		if (viewHolder.contentEditText.getText().length() > 0) {
			viewHolder.reportTextView.setClickable(true);
			viewHolder.reportTextView.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			viewHolder.reportTextView.setClickable(false);
			viewHolder.reportTextView.setBackgroundResource(R.color.pet_red_light);
		}
	}

	/**
	 * Per-row holder. setupConvertViewMethod reads commentId, user, userNickName, replyUser and
	 * replyUserNickName from it, and the reply listener and watcher use its reply views.
	 */
	private class ViewHolder {
		@FieldFlag
		private String commentId;
		@Named(name = "user/userNickName")
		private TextView userNickNameTextView;
		@FieldFlag
		private User user;
		@Named(name = "user/userNickName")
		@FieldFlag
		private String userNickName;

		@Named(name = "user/userHeader")
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView userHeaderImageView;

		@Named(name = "replyUser")
		@FieldFlag
		private User replyUser;

		@Named(name = "replyUser/userNickName")
		@FieldFlag
		private String replyUserNickName;

		@Named(name = "createTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "宠博评论创建时间异常")
		private TextView createTimeTextView;
		@Named(name = "content")
		private TextView contentTextView;

		private EditText contentEditText;
		private TextView textCount;

		private TextView reportTextView;

		private LinearLayout replyLinearLayout;

		@ViewMapClickable
		private TextView replyTextView;

		@ViewMapClickable
		private TextView delectTextView;

		private View dividerView;

		/**
		 * The row's watcher and listener, created lazily by setupConvertViewMethod.
		 */
		@TypeMarker
		private TextWatcher textWatcher;
		@TypeMarker
		private OnClickListener onClickListener;

	}

	/**
	 * Sends a reply to the row's comment using the text of the row's own input.
	 */
	private class ReplyTextViewOnClickListener implements OnClickListener {
		private ViewHolder viewHolder = null;

		public ReplyTextViewOnClickListener(ViewHolder viewHolder) {
			super();
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.replyPetboCommentRequest(viewHolder.commentId, viewHolder.contentEditText.getText().toString()), ReportResult.class, new ReplyCommonNetworkCallback(
					viewHolder, viewHolder.contentEditText), "回复中");
		}
	}

	/**
	 * Works like the main input's watcher for one row: it updates that row's count and reply
	 * button.
	 */
	private class ContentEditTextWatcher implements TextWatcher {
		private ViewHolder viewHolder = null;

		public ContentEditTextWatcher(ViewHolder viewHolder) {
			super();
			this.viewHolder = viewHolder;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			viewHolder.textCount.setText(viewHolder.contentEditText.getText().length() + "/" + "256");
			setReplyConfirmable(viewHolder);
		}

	}

	/**
	 * Server reply for posting: commentId is used after a comment and replyId after a reply.
	 */
	private static class ReportResult {
		String commentId;
		String replyId;
	}

	private class ReportCommonNetworkCallback extends EmptyCacheTaskCallback<ReportResult> {
		@Override
		public void onPostResultFormServer(NetworkResult result, ReportResult object) {
			// On success the new comment is inserted before the input is cleared, because
			// addNewComment reads the text.
			if (result.isSuccess()) {
				getBaseSegmentActivity().showToast("发表成功");
				addNewComment(object.commentId);
				contentEditText.setText("");
				// setNoLoadMore advances dataStart one page, so it is stepped back first to keep the offset.
				dataStart = dataStart - DATA_MAX;
				setNoLoadMore();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}

	private class ReplyCommonNetworkCallback extends EmptyCacheTaskCallback<ReportResult> {
		private ViewHolder viewHolder;
		private EditText contentEditText;

		public ReplyCommonNetworkCallback(ViewHolder viewHolder, EditText contentEditText) {
			super();
			this.viewHolder = viewHolder;
			this.contentEditText = contentEditText;
		}

		@Override
		public void onPostResultFormServer(NetworkResult result, ReportResult object) {
			if (result.isSuccess()) {
				getBaseSegmentActivity().showToast("回复评论成功");
				// Closes the reply panel; the next bind of the rows applies this.
				selectedReplyPosition = -1;
				// The author of the replied comment becomes replyUser of the new row.
				addNewComment(object.replyId, viewHolder.user, contentEditText);
				contentEditText.setText("");
				// Same step back as after posting, so setNoLoadMore leaves dataStart where it was.
				dataStart = dataStart - DATA_MAX;
				setNoLoadMore();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}

	private class DelectCommonNetworkCallback extends DefaultObjectTaskCallback {
		private int position = 0;

		public DelectCommonNetworkCallback(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				getBaseSegmentActivity().showToast("删除评论成功");
				JsonBaseAdapter jsonBaseAdapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
				if (jsonBaseAdapter != null) {
					// Removes the row at the position stored when delete was tapped.
					jsonBaseAdapter.removeItem(position);
				}
				// Steps back one page so the footer check reruns without moving the offset; for
				// example, 30 becomes 0 and setNoLoadMore restores 30.
				dataStart = dataStart - DATA_MAX;
				setNoLoadMore();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelTask() {
		}

	}

}
