/*
 * Shows the comments on one petbo item as a paged list, 30 comments per page, with a box for
 * posting a new comment and an inline reply box under the selected row. refreshData resets the
 * offset dataStart to 0 and loads the first page. loadMoreData requests the next page and animates
 * the footer. After a successful server result, setNoLoadMore advances dataStart by one page and
 * swaps the footer between "load more" and "no more" by comparing it to total. Posting, replying
 * and deleting change the adapter locally, then subtract one page before calling setNoLoadMore, so
 * the offset stays the same while the footer and empty view are updated.
 */
package com.fenvivex.segment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.fenvivex.R;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Comment;
import com.fenvivex.datamodel.User;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.EmptyCacheTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.utils.ViewUtil;

public class PetboCircleDetailCommentListSegment extends BaseSegment {

	/**
	 * Spinner animation of the footer, re-read from loadingImageView each time it is started or
	 * stopped.
	 */
	AnimationDrawable animationDrawable;
	/**
	 * 列表页脚view
	 */
	private View listViewFooter;
	/**
	 * 发表评论TextView
	 */
	@ViewMapClickable
	private TextView reportTextView;
	
	/**
	 * Names ViewHolder as the row type, pet_file_comment_item as the row layout,
	 * setupConvertViewMethod and onItemClick as row methods, and isListViewDataReplaceable as a
	 * flag; the list data comes from the "comments" key.
	 */
	@ViewBinding(target = ViewHolder.class, id = R.layout.pet_file_comment_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@Named(name = "comments")
	ListView listView;
	
	/**
	 * Count read from the "total" key; setNoLoadMore and loadMoreData compare it with dataStart to
	 * decide whether more pages remain.
	 */
	@Named(name = "total")
	/**
	 * 查询的总记录
	 */
	int total;
	
	/**
	 * 发表内容的文本框
	 */
	EditText contentEditText;
	/**
	 * 用户头像view
	 */
	private ImageView userHeaderImageView;
	
	/**
	 * Looked up from the current footer in loadMoreData and null until then, which is why the
	 * load-more callback checks for null before stopping the spinner.
	 */
	ImageView loadingImageView;
	TextView remindTextView;
	
	/**
	 * 是否首次加载数据
	 */
	private boolean isFirstLoadData = true;
	/**
	 * 从第几个位置开始读取数据
	 */
	int dataStart = 0;
	/**
	 * 每次读取数据的最大值，也就是最多只读取30条数据
	 */
	private final static int DATA_MAX = 30;
	/**
	 * 文本计数器
	 */
	TextView textCount;

	/**
	 * 记录当前被选中的条目位置
	 */
	private int selectedReplyPosition = -1;
	/**
	 * 评论列表的容器
	 */
	private LinearLayout commentListLinearLayout;
	/**
	 * 如果宠博圈评论数为0的时候的container
	 */
	private View emptyContainerView;
	/**
	 * 当前评论所属于的宠博id
	 */
	private long petboId;

	/**
	 * 是否正在刷新
	 */
	boolean isRefreshing;

	/**
	 * petboId is sent with every list, post and delete request this segment makes.
	 */
	public PetboCircleDetailCommentListSegment(long petboId) {
		super();
		this.petboId = petboId;
	}

	public LinearLayout getCommentListLinearLayout() {
		return commentListLinearLayout;
	}

	/**
	 * 加载更多的数据的网络请求回调
	 */
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {

		}

		@Override
		public void onCancelTask() {

		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {

		}

		// Example: after the first page dataStart is 30, loadMoreData requests offset 30, and on
		// success the list scrolls to 31 and setNoLoadMore moves dataStart to 60.
		@Override
		public void onPostResultFormServer(NetworkResult ro) {
			// The spinner is stopped before the result is checked, so a failed or null result
			// still resets the footer text.
			if (null != loadingImageView) {
				Logger.info(tag, "菊花结束");
				animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
				animationDrawable.stop();
				loadingImageView.setVisibility(View.GONE);
				remindTextView.setText("更多...");
			}

			if (null != ro) {
				if (ro.isSuccess()) {
					listView.smoothScrollToPosition(dataStart + 1);
					Logger.info(tag, "setNoLoadMore:loadMore");
					setNoLoadMore();
				}
			}
		}
	};

	/**
	 * Set true when a refresh starts and false once the refresh result is taken as success;
	 * exposed through isListViewDataReplaceable(), which the ViewBinding on listView names.
	 */
	boolean isListViewDataReplaceable = true;

	/**
	 * 根据评论总数显示或隐藏空列表容器
	 */
	@InheritedActionMarker
	private boolean onJsonMap(@Named(name = "total") @NullableString(text = "0") int total) {
		// A total of 0, which is also the value used when the field is null, shows the empty
		// container; any other count hides it. setNoLoadMore can later change this based on the
		// adapter's row count.
		if(total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	protected int getContentViewLayoutId() {

		return R.layout.pet_file_detail_comment_list_segment;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
			case R.id.reportTextView:
				// The button is only clickable while the box has text (see setConfirmable), so an
				// empty comment is not sent from here; the result is parsed into ReportResult for
				// its commentId.
				getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.commentPetboRequest(petboId, contentEditText.getText().toString()), ReportResult.class, new ReportCommonNetworkCallback(), "发表中");
				break;
		}
	}

	@Override
	protected void initView(View parentView) {
		ImageLoader2.display(this, userHeaderImageView, Properties.getPreAccountHeader());
		
		// Called once before the watcher is attached so the button state matches the box's
		// starting text.
		setConfirmable();
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 256, e.g. "12/256"; this only updates the label
				// and does not limit input.
				textCount.setText(new StringBuilder(String.valueOf(contentEditText.getText().length())).append("/256").toString());
				setConfirmable();
			}
		});
	}

	@Override
	public void onWillShow() {
		super.onWillShow();
		
		// Each time the segment is shown, the list is reloaded from offset 0.
		refreshData();
	}

	/**
	 * 刷新宠博圈数据
	 */
	public void refreshData() {
		// A call made while a refresh is still running is ignored; the refresh callback clears the
		// flag on a server result or on cancel.
		if (!isRefreshing) {
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			// The third argument is always false here, while loadMoreData passes isFirstLoadData,
			// which is true only before the first refresh.
			sendNetworkRequestOnSegment(RequestFactory.petboCommentsRequest(petboId, dataStart, DATA_MAX), refreshNetworkCallback, false);
			isFirstLoadData = false;
		}
	}

	/**
	 * 加载更多数据
	 */
	public void loadMoreData() {
		// The request uses dataStart as it stands, already advanced by setNoLoadMore past the
		// loaded pages; it is sent even when dataStart has reached total.
		sendNetworkRequestOnSegment(RequestFactory.petboCommentsRequest(petboId, dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
		// The spinner is shown only when more rows remain and a footer is attached; its views are
		// looked up again from the current footer because setNoLoadMore inflates a new footer each
		// time.
		if (dataStart < total) {
			if (null != listViewFooter && listView.getFooterViewsCount() > 0) {
				Logger.info(tag, "菊花开始");
				loadingImageView = (ImageView) listViewFooter.findViewById(R.id.loadingImageView);
				remindTextView = (TextView) listViewFooter.findViewById(R.id.remindTextView);

				// The text and animation change is posted as a later message on this thread's
				// looper instead of running right away.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						remindTextView.setText("正在拼命加载中...");
						Logger.info(tag, "列表：" + dataStart);
						Logger.info(tag, "列表：" + total);
						loadingImageView.setVisibility(View.VISIBLE);
						loadingImageView.setImageResource(R.drawable.loading_animation_list);
						// The cast relies on loading_animation_list inflating to an
						// AnimationDrawable, the same cast the load-more callback uses to stop it.
						animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
						animationDrawable.start();
					}
				});
			}
		}
	}

	/**
	 * 刷新宠博圈评论列表数据回调方法
	 */
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onCancelTask() {
			// Without this reset, a cancelled refresh would block every later refreshData call.
			isRefreshing = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult ro) {
			Logger.info(tag, "查询评论成功！");
			// Only a non-null failed result keeps the data replaceable. A null or successful
			// result clears the flag and runs setNoLoadMore, which advances dataStart by one page.
			if (null != ro && !ro.isSuccess()) {
				isListViewDataReplaceable = true;
			} else {
				isListViewDataReplaceable = false;
				setNoLoadMore();
			}
			// Cleared in both branches so the next refresh can run.
			isRefreshing = false;
		}
	};

	/**
	 * 产生加载更多以及停止加载更多View
	 */
	final void setNoLoadMore() {
		// Always advances by one page first, and callers that did not load a page subtract
		// DATA_MAX beforehand. Example: with dataStart 60 and total 45, 60 >= 45 gives the no-more
		// footer; with total 80, 60 < 80 gives the load-more footer.
		dataStart += DATA_MAX;
		 // When there is no adapter or the adapter has no rows, the empty container is shown and
		 // any footer is removed.
		 JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
		 if(null != adapter) {
			 if(adapter.getCount() > 0) {
				 emptyContainerView.setVisibility(View.GONE);
				 if (dataStart >= total) {
					 // The old footer is removed before the no-more footer is inflated; the new
					 // one is added only when the list has no footer left, so it is never attached
					 // twice.
					 listView.removeFooterView(listViewFooter);
					 listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
					 if (listView.getFooterViewsCount() == 0) {
						 listView.addFooterView(listViewFooter);
					 }
				 } else {
					 if (null != listViewFooter && listView.getFooterViewsCount() > 0) {
						 listView.removeFooterView(listViewFooter);
					 }
					 // A fresh load-more footer is inflated each time, and loadMoreData finds its
					 // loading views there.
					 listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.load_more_list_footer, null);
					 listView.addFooterView(listViewFooter);
				 }
			 } else {
				 emptyContainerView.setVisibility(View.VISIBLE);
				 if (null != listViewFooter && listView.getFooterViewsCount() > 0) {
					 listView.removeFooterView(listViewFooter);
				 }
			 }
		 } else {
             emptyContainerView.setVisibility(View.VISIBLE);
			 if (null != listViewFooter && listView.getFooterViewsCount() > 0) {
				 listView.removeFooterView(listViewFooter);
			 }
		 }

	}

	/**
	 * 列表数据是否可替换
	 */
	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	/**
	 * 发表评论回调方法
	 * 
	 */
	private class ReportCommonNetworkCallback extends EmptyCacheTaskCallback<ReportResult> {

		@Override
		public void onPostResultFormServer(NetworkResult ro, ReportResult result) {
			// On success the comment is inserted locally at the top instead of reloading. Example:
			// dataStart 30 becomes 0, then setNoLoadMore returns it to 30 and refreshes the footer
			// and empty view. On failure the server's detail text is shown in a dialog.
			if(ro.isSuccess()) {
				getBaseSegmentActivity().showToast("发表成功");
				addNewComment(result.commentId);
				// Must run after addNewComment, which reads this box's text. Clearing it fires the
				// TextWatcher, which resets the counter and disables the button.
				contentEditText.setText("");
				dataStart -= DATA_MAX;
				setNoLoadMore();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", ro.getDetail());
			}
		}
	}

	/**
	 * 回复评论回调方法
	 * 
	 */
	private class ReplyCommonNetworkCallback extends EmptyCacheTaskCallback<ReportResult> {

		/**
		 * Row holder and reply box captured at click time, so the result is applied to the row
		 * that sent the reply.
		 */
		private ViewHolder viewHolder;
		private EditText contentEditText;

		public ReplyCommonNetworkCallback(ViewHolder viewHolder, EditText contentEditText) {
			this.viewHolder = viewHolder;
			this.contentEditText = contentEditText;
		}

		@Override
		public void onPostResultFormServer(NetworkResult ro, ReportResult result) {
			if(ro.isSuccess()) {
				getBaseSegmentActivity().showToast("回复评论成功");
				// Reset so that no row shows its reply box when rows are next bound.
				selectedReplyPosition = -1;
				// The author of the comment being replied to becomes the reply user of the new
				// entry. The box is read here, before it is cleared.
				addNewComment(result.replyId, viewHolder.user, contentEditText);
				contentEditText.setText("");
				dataStart -= DATA_MAX;
				setNoLoadMore();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", ro.getDetail());
			}
		}
	}

	/**
	 * 删除评论回调方法
	 * 
	 */
	private class DelectCommonNetworkCallback extends DefaultObjectTaskCallback {

		/**
		 * Adapter position of the row to remove, captured when delete was clicked.
		 */
		private int position = 0;

		public DelectCommonNetworkCallback(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {

		}

		@Override
		public void onCancelTask() {

		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {

		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if(result.isSuccess()) {
				getBaseSegmentActivity().showToast("删除评论成功");
				JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
				 if(null != adapter) {
					// The row is removed locally, and dataStart is adjusted the same way as after
					// posting, so the offset stays the same.
					adapter.removeItem(position);
				 }
				 dataStart -= DATA_MAX;
				 setNoLoadMore();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}

	/**
	 * 发表或回复评论的网络请求结果封装
	 * 
	 * 
	 */
	private static class ReportResult {
		/**
		 * A post fills commentId and a reply fills replyId; each callback reads only its own
		 * field.
		 */
		String commentId;
		String replyId;
	}

	/**
	 * 回复评论监听方法
	 * 
	 */
	private class ReplyTextViewOnClickListener implements View.OnClickListener {

		private ViewHolder viewHolder = null;

		public ReplyTextViewOnClickListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View view) {
			// Sends the row's commentId with the text of that row's own reply box.
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.replyPetboCommentRequest(viewHolder.commentId, viewHolder.contentEditText.getText().toString()), ReportResult.class, new ReplyCommonNetworkCallback(viewHolder, viewHolder.contentEditText), "回复中");
		}
	}

	/**
	 * 
	 * 回复评论检测编辑框变化监听类
	 * 
	 */
	private class ContentEditTextWatcher implements TextWatcher {

		private ViewHolder viewHolder = null;

		public ContentEditTextWatcher(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same "n/256" label as the main box, but for the reply box of this holder's row.
			viewHolder.textCount.setText(new StringBuilder(String.valueOf(viewHolder.contentEditText.getText().length())).append("/256").toString());
			setReplyConfirmable(viewHolder);
		}
	}

	/**
	 * 设置发表按钮是否可点击以及样式
	 */
	final void setConfirmable() {
		// At least one character enables the button and its selector background; an empty box
		// makes it unclickable and light red.
		if (contentEditText.getText().length() > 0) {
			reportTextView.setClickable(true);
			reportTextView.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			reportTextView.setClickable(false);
			reportTextView.setBackgroundResource(R.color.pet_red_light);
		}
	}

	/**
	 * 设置回复评论是否可点击
	 * 
	 * @param viewHolder
	 */
	private void setReplyConfirmable(ViewHolder viewHolder) {
		// Same rule as setConfirmable, applied to one row's reply button.
		if (viewHolder.contentEditText.getText().length() > 0) {
			viewHolder.reportTextView.setClickable(true);
			viewHolder.reportTextView.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			viewHolder.reportTextView.setClickable(false);
			viewHolder.reportTextView.setBackgroundResource(R.color.pet_red_light);
		}
	}

	public void onItemClick(JsonBaseAdapter adapter, ViewHolder holder, View view, int position) {
		switch (view.getId()) {
			case R.id.replyTextView:
				// Clicking reply on the open row closes it (-1), and clicking another row moves
				// the box there. Example: with row 2 open, clicking row 2 gives -1, while clicking
				// row 4 gives 4. notifyDataSetChanged redraws the rows so setupConvertViewMethod
				// applies the new selection.
				if(position  == selectedReplyPosition) {
					selectedReplyPosition = -1;
				} else {
					selectedReplyPosition = position;	
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.delectTextView:
				Logger.info(tag, "commentId---->"+holder.commentId);
				// Deletes by the row's commentId; the callback keeps the position so it can remove
				// the same row locally.
				getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.deletePetboCommentRequest(holder.commentId), new DelectCommonNetworkCallback(position), "删除中");
				break;
		}
	}

    public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder viewHolder, String createTime, int position) {
        
        // The watcher and listener are created once per holder and kept, so a reused holder reuses
        // the same objects.
        if (viewHolder.textWatcher == null) {
            viewHolder.textWatcher = new ContentEditTextWatcher(viewHolder);
        }
        
        if (null == viewHolder.onClickListener) {
            viewHolder.onClickListener = new ReplyTextViewOnClickListener(viewHolder);
        }
        
        if(position == selectedReplyPosition) {
            viewHolder.replyLinearLayout.setVisibility(View.VISIBLE);
            setReplyConfirmable(viewHolder);

            // The watcher and click listener are attached only while this row is the selected one.
            viewHolder.contentEditText.addTextChangedListener(viewHolder.textWatcher);
            viewHolder.reportTextView.setOnClickListener(viewHolder.onClickListener);
        } else {
            viewHolder.replyLinearLayout.setVisibility(View.GONE);
        }
        
        // A non-null replyUser marks the comment as a reply, shown as "nick 回复 replyNick:".
        // Example: "A 回复 B:" gives pos 1, and the NormalText span covers indexes 1 to 5 because "
        // 回复 " is four characters long.
        if(null != viewHolder.replyUser) {
            String userNickName = new StringBuilder(String.valueOf(viewHolder.userNickName)).append(" 回复 ").append(viewHolder.replyUserNickName).append(":").toString();
            SpannableString spannable = new SpannableString(userNickName);
            int pos = userNickName.indexOf(" 回复 ");
             
            spannable.setSpan(new TextAppearanceSpan(getBaseSegmentActivity(), R.style.NormalText), pos, pos+" 回复 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                 
            viewHolder.userNickNameTextView.setText(spannable, BufferType.SPANNABLE);
        } else {
            viewHolder.userNickNameTextView.setText(viewHolder.userNickName);
        }
        
        // Only while a locally added comment exists, the row at its position (0) shows its fixed
        // "刚刚" text instead of the formatted date.
        if(null != newComment && null != newCommentPosition && newCommentPosition.equals(position)) {
            viewHolder.createTimeTextView.setText(newComment.getCreateTimeText());
        }
        
        // Delete and its divider appear only when a user is logged in and that user's id equals
        // the row author's id.
        if(Properties.getUser() == null || viewHolder.user.getId() != Properties.getUser().getId()) {
            viewHolder.delectTextView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.delectTextView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 展示评论的adapter
	 * 
	 * 
	 */
	private class ViewHolder {

		/* 评论 */
		@Named(name = "user/userHeader")
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView userHeaderImageView;

		/**
		 * Same "user/userNickName" value as userNickName below; here it is bound into the
		 * TextView.
		 */
		@Named(name = "user/userNickName")
		private TextView userNickNameTextView;

		/**
		 * 评论发表时间
		 */
		@Named(name = "createTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "宠博评论创建时间异常")
		private TextView createTimeTextView;

		private View dividerView;
		@Named(name = "content")
		/**
		 * 评论内容
		 */
		private TextView contentTextView;

		@ViewMapClickable
		/**
		 * 回复
		 */
		private TextView replyTextView;
		
		/**
		 * 删除
		 */
		@ViewMapClickable
		private TextView delectTextView;

		/**
		 * Row author; compared with the logged-in user to show delete, and passed as the reply
		 * user when replying.
		 */
		@FieldFlag
		private User user;

		@Named(name = "user/userNickName")
		@FieldFlag
		private String userNickName;

		@Named(name = "replyUser/userNickName")
		@FieldFlag
		private String replyUserNickName;

		/**
		 * Non-null only for comments that reply to another user; it selects the styled nickname
		 * format.
		 */
		@Named(name = "replyUser")
		@FieldFlag
		private User replyUser;

		@FieldFlag
		private String commentId;

		/**
		 * 回复整行View
		 */
		private LinearLayout replyLinearLayout;
		/**
		 * 文本计数器
		 */
		private TextView textCount;
		/**
		 * 发表内容的文本框
		 */
		private EditText contentEditText;

		/**
		 * 发表评论TextView
		 */
		private TextView reportTextView;

		/**
		 * Created on demand in setupConvertViewMethod and kept with the holder.
		 */
		@TypeMarker
		private TextWatcher textWatcher;

		/**
		 * 回复按钮监听事件
		 */
		@TypeMarker
		private View.OnClickListener onClickListener;

	}

	/**
	 * 增加新点评数据
	 * 
	 * @param id
	 */
	private void addNewComment(String id) {
		// Drops the previous local comment so only the latest one is tracked for the "刚刚" label.
		SetNewCommentNull();

		newComment = new Comment();
		// The author is set only when a user is logged in.
		if(null != Properties.getUser()) {
			newComment.setUser(Properties.getUser());
		}
		newComment.setCommentId(id);
		newComment.setContent(contentEditText.getText().toString());
		// The timestamp is now, but the row shows the fixed text "刚刚" through
		// setupConvertViewMethod.
		newComment.setCreateTime(System.currentTimeMillis());
		newComment.setCreateTimeText("刚刚");
		// New comments always go to the top of the list, at position 0.
		newCommentPosition = 0;
		JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
		 if(null != adapter) {
			 adapter.addItem(newCommentPosition, newComment);
		 }
	}

	/**
	 * 回复新的评论数据
	 * 
	 * @param id
	 * @param replyUser
	 * @param contentEditText
	 */
	private void addNewComment(String id, User replyUser, EditText contentEditText) {
		SetNewCommentNull();

		newComment = new Comment();
		if(null != Properties.getUser()) {
			newComment.setUser(Properties.getUser());
		}
		// Same as the single-argument version, except that the replied-to user is recorded so the
		// row uses the reply format.
		if(null != replyUser) {
			newComment.setReplyUser(replyUser);
		}
		newComment.setCommentId(id);
		newComment.setContent(contentEditText.getText().toString());
		newComment.setCreateTime(System.currentTimeMillis());
		newComment.setCreateTimeText("刚刚");
		newCommentPosition = 0;
		JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil.getAdapter(listView);
		 if(null != adapter) {
			 adapter.addItem(newCommentPosition, newComment);
		 }
	}

	/**
	 * 刚刚新增的评论
	 */
	private Comment newComment = null;
	/**
	 * 0 after a local add and null otherwise; it is paired with newComment.
	 */
	private Integer newCommentPosition = null;

	private void SetNewCommentNull() {
		newComment = null;
		newCommentPosition = null;
	}
}
