/*
 * A stashable segment that lists a pet's comments, with a box for posting a new comment and, on
 * each row, an inline reply box and a delete button for the user's own comments. Each time it is
 * about to show while isGotData holds, refreshData fetches the first page of DATA_MAX comments.
 * The list adapter, declared through the ViewBinding annotation, fills rows through
 * setupConvertViewMethod and routes row clicks to onItemClick. Paging state lives in dataStart and
 * total, and setNoLoadMore moves dataStart and swaps the list footer after each refresh,
 * load-more, post, reply or delete. Posted comments and replies are inserted locally at adapter
 * position 0 rather than refetched, and the host is told through CommentProcessSuccessCallback.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.fenvivex.R;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Comment;
import com.fenvivex.datamodel.User;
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
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.utils.ViewUtil;

public class PetFileDetailCommentListSegment extends BaseSegment {

    /**
     * Pet whose comments are listed; passed to both the comments request and the post request.
     */
    private long petId;

    /**
     * Post button. ViewMapClickable sends its clicks to onWidgetClick, and setConfirmable makes it
     * clickable only while the text box is non-empty.
     */
    @ViewMapClickable
    private TextView reportTextView;

    /**
     * List bound to the response's "comments" array. The binding names setupConvertViewMethod as
     * the row setup hook, onItemClick as the row click hook and isListViewDataReplaceable as the
     * replace-or-append flag.
     */
    @Named(name="comments")
    @ViewBinding(target = ViewHolder.class, id = R.layout.pet_file_comment_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
    ListView listView;

    /**
     * Shown when there are no comments. onJsonMap toggles it from the reported total, and
     * setNoLoadMore toggles it from the adapter's item count.
     */
    private View emptyContainerView;

    private LinearLayout commentListLinearLayout;

    private ImageView userHeaderImageView;

    /**
     * Shows the typed length against 256 and is updated after every edit of contentEditText.
     */
    TextView textCount;
    EditText contentEditText;
    /**
     * Footer currently attached to the list: either the load-more layout or the no-more layout.
     * setNoLoadMore replaces it, and loadMoreData looks up its spinner and label.
     */
    private View listViewFooter;

    /**
     * Footer spinner and label found by loadMoreData so that the load-more callback can stop the
     * animation. Both stay null until a load-more has shown them.
     */
    ImageView loadingImageView;
    TextView remindTextView;

    /**
     * True until the first refresh is sent; loadMoreData passes it as the third argument of its
     * request.
     */
    private boolean isFirstLoadData = true;
    /**
     * Set in the constructor so the first onWillShow refreshes. A successful refresh clears it, so
     * later shows do not refetch.
     */
    boolean isGotData;

    public PetFileDetailCommentListSegment( long petId, CommentProcessSuccessCallback callback) {
        super(DisappearPattern.STASHABLE);
        this.petId = petId;
        this.isGotData = true;
        this.callback = callback;
    }

    /**
     * Host notified after a post, reply or delete succeeds. It is called without a null check, so
     * the constructor argument must not be null.
     */
    private CommentProcessSuccessCallback callback;

    /**
     * Blocks a second refresh while one is in flight. Cancelling the task or receiving a server
     * result clears it.
     */
    boolean isRefreshing;
    /**
     * Offset of the next page to request. refreshData resets it to 0, and setNoLoadMore advances
     * it by DATA_MAX.
     */
    int dataStart = 0;
    final private static int DATA_MAX = 30;

    /**
     * Filled from the response's "total" field and compared with dataStart to decide whether more
     * pages exist.
     */
    @Named(name = "total")
    int total;
    AnimationDrawable animationDrawable;

    /**
     * Receives the response's "total", read as 0 when the text is missing. A count of 0 shows the
     * empty view and any other count hides it. It returns true in every case.
     */
    @InheritedActionMarker
    private boolean onJsonMap(
    @Named(name = "total")
    @NullableString(text = "0")
    int count) {
        if (count == 0) {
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

    /**
     * Only the post button is handled. It sends the box text as a comment on this pet behind a
     * progress dialog and parses the reply into ReportResult.
     */
    @Override
    protected void onWidgetClick(View widget) {
        switch (widget.getId()) {
        case R.id.reportTextView:
            getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(
                            RequestFactory.commentPetRequest(petId,
                                            contentEditText.getText().toString()),
                            ReportResult.class,
                            new ReportCommonNetworkCallback(), "发表中");
            break;
        default:
            break;
        }
    }

    @Override
    protected void initView(View rootView) {
        // Shows the signed-in account's avatar beside the post box.
        ImageLoader2.display(this, userHeaderImageView,
                        Properties.getPreAccountHeader());

        // Sets the button state for the initial text before any edit fires the watcher.
        setConfirmable();

        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 12 typed characters display as "12/256".
                textCount.setText(new StringBuilder().append(
                                contentEditText.getText().length()).append(
                                "/" + 256).toString());
                setConfirmable();
            }
        });
    }

    @Override
    public void onWillShow() {
        super.onWillShow();

        if (isGotData) {
            refreshData();
        }

        // For example, on a 1920 px screen with a 144 px title bar at density 3 (38 dp = 114 px),
        // the minimum height is 1920 - 144 - 114 = 1662 px.
        int listViewheight = DisplayUtil.getScreenHeightPx()
                        - DisplayUtil.getTitleBarHeight()
                        - DisplayUtil.dpToPx(38);
        commentListLinearLayout.setMinimumHeight(listViewheight);
    }

    /**
     * Restarts paging at offset 0 and marks the list data as replaceable, so the fetched page
     * replaces the current rows instead of being appended. The call does nothing while a refresh
     * is pending.
     */
    public void refreshData() {
        if (!this.isRefreshing) {
            isListViewDataReplaceable = true;
            isRefreshing = true;
            dataStart = 0;
            this.sendNetworkRequestOnSegment(RequestFactory.petCommentsRequest(
                            petId, dataStart, DATA_MAX), refreshNetworkCallback,
                            false);
            isFirstLoadData = false;
        }
    }

    /**
     * Requests the page at dataStart without moving it; setNoLoadMore in the callback advances it
     * afterwards. The footer spinner starts only while dataStart is below total and a footer is
     * attached.
     */
    public void loadMoreData() {
        this.sendNetworkRequestOnSegment(RequestFactory.petCommentsRequest(
                        petId, dataStart, DATA_MAX), loadMoreNetworkCallback,
                        isFirstLoadData);

        if (dataStart < total && listViewFooter != null
                        && listView.getFooterViewsCount() > 0) {
            Logger.info(tag, "菊花开始");
            loadingImageView = (ImageView) listViewFooter
                            .findViewById(R.id.loadingImageView);
            remindTextView = (TextView) listViewFooter
                            .findViewById(R.id.remindTextView);
            // The Runnable is posted to a Handler bound to the calling thread's looper, so the
            // label and animation start on a later pass of that loop.
            Handler loadingHandler = new Handler();
            loadingHandler.post(new Runnable() {
                @Override
                public void run() {
                    remindTextView.setText("正在拼命加载中...");
                    Logger.info(tag, "列表：" + dataStart);
                    Logger.info(tag, "列表：" + total);
                    loadingImageView.setVisibility(View.VISIBLE);
                    loadingImageView
                                    .setImageResource(R.drawable.loading_animation_list);
                    animationDrawable = (AnimationDrawable) loadingImageView
                                    .getDrawable();
                    animationDrawable.start();
                }
            });
        }

    }

    /**
     * Only the server result is handled. The callback stops the footer spinner if one was started.
     * On success it scrolls toward the new rows and advances paging through setNoLoadMore.
     */
    private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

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
            if (loadingImageView != null) {
                Logger.info(tag, "菊花结束");
                animationDrawable = (AnimationDrawable) loadingImageView
                                .getDrawable();
                animationDrawable.stop();
                loadingImageView.setVisibility(View.GONE);
                remindTextView.setText("更多...");
            }
            if (result != null && result.isSuccess()) {
                // dataStart still holds the offset of the page just loaded, because setNoLoadMore
                // runs after this line. For example, after loading offset 30 the list scrolls to
                // position 31.
                listView.smoothScrollToPosition(dataStart + 1);
                Logger.info(tag, "setNoLoadMore:loadMore");
                setNoLoadMore();
            }
        }
    };

    /**
     * Every call advances dataStart by one page of DATA_MAX and then picks the footer. With total
     * = 45, the refresh leaves dataStart at 30, which is below 45, so the load-more footer is
     * shown. The next load-more makes it 60, which is at least 45, so the no-more footer replaces
     * it. Reply and delete callbacks also call this, so each of them advances dataStart as
     * well. The post callback steps dataStart back by one page first, so posting leaves it as is.
     */
    final void setNoLoadMore() {
        dataStart += DATA_MAX;

        JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil
                        .getAdapter(listView);
        // A missing or empty adapter shows the empty view and drops the footer whatever total
        // says.
        if (adapter != null && adapter.getCount() > 0) {
            emptyContainerView.setVisibility(View.GONE);
            if (dataStart >= total) {
                // The old footer is removed while listViewFooter still refers to it, before the
                // field is replaced with the no-more layout.
                listView.removeFooterView(listViewFooter);
                listViewFooter = getBaseSegmentActivity().getLayoutInflater()
                                .inflate(R.layout.no_load_more_list_footer,
                                                null);

                // Adds the no-more footer only when no footer is left, so at most one footer is
                // attached.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(listViewFooter);
                }
            } else {
                // Detaches the previous footer before a fresh load-more footer is inflated and
                // added.
                if (listViewFooter != null
                                && listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(listViewFooter);
                }

                listViewFooter = getBaseSegmentActivity()
                                .getLayoutInflater().inflate(
                                                R.layout.load_more_list_footer,
                                                null);
                listView.addFooterView(listViewFooter);
            }
        } else {
            emptyContainerView.setVisibility(View.VISIBLE);
            if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(listViewFooter);
            }
        }
    }

    /**
     * Callback for refreshData's first-page request. It always clears isRefreshing, whether the
     * request ends or is cancelled.
     */
    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(ProgressStep step) {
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
            Logger.info(tag, "查询评论成功！");
            // A null result takes the success branch. Clearing the replaceable flag makes later
            // pages append, clearing isGotData stops refetching on show, and setNoLoadMore moves
            // dataStart from 0 to DATA_MAX.
            if (result == null || result.isSuccess()) {
                isListViewDataReplaceable = false;
                isGotData = false;
                Logger.info(tag, "setNoLoadMore:refresh");
                setNoLoadMore();
            } else {
                // On failure the flag stays true, so the next successful response still replaces
                // the rows.
                isListViewDataReplaceable = true;
            }
            isRefreshing = false;
        }
    };

    /**
     * Named by the description attribute of the ViewBinding on listView. It returns true from each
     * refreshData call until a refresh succeeds.
     */
    boolean isListViewDataReplaceable() {
        return isListViewDataReplaceable;
    }
    
    boolean isListViewDataReplaceable = true;

    /**
     * Handles the result of a new top-level comment sent from the segment's own box.
     */
    private class ReportCommonNetworkCallback extends EmptyCacheTaskCallback<ReportResult> {

        @Override
        public void onPostResultFormServer(NetworkResult networkResult, ReportResult result) {
            if (networkResult.isSuccess()) {
                getBaseSegmentActivity().showToast("发表成功");
                // 把回复的数据手动填写到adapter中，用于界面直接刷新
                addNewComment(result.commentId);
                // The box is cleared only after addNewComment has read its text into the new row.
                contentEditText.setText("");
                dataStart -= DATA_MAX;
                setNoLoadMore();
                callback.onCommentSuccess();
            } else {
                getBaseSegmentActivity().showTitleTipsDialog("出错了", networkResult.getDetail());
            }
        }
    }

    /**
     * Parsed body of the post and reply responses. Posting reads commentId and replying reads
     * replyId.
     */
    private static class ReportResult {
        String commentId;
        String replyId;
    }
    
    /**
     * Handles a reply result. It keeps the row's holder and that row's own edit box, because reply
     * text is typed in the row, not in the segment's box.
     */
    private class ReplyCommonNetworkCallback extends EmptyCacheTaskCallback<ReportResult> {
        
        private ViewHolder viewHolder;
        private EditText contentEditText;

        public ReplyCommonNetworkCallback(ViewHolder viewHolder, EditText contentEditText) {
            this.viewHolder = viewHolder;
            this.contentEditText = contentEditText;
        }
        
        @Override
        public void onPostResultFormServer(NetworkResult networkResult, ReportResult result) {
            if (networkResult.isSuccess()) {
                getBaseSegmentActivity().showToast("回复评论成功");
                // Closes the inline reply box; the next rebind hides it.
                selectedReplyPosition = -1;
                // 把回复的数据手动填写到adapter中，用于界面直接刷新
                addNewComment(result.replyId, viewHolder.user, contentEditText);
                // Cleared after addNewComment has copied this row's text into the inserted
                // comment.
                contentEditText.setText("");
                setNoLoadMore();
                callback.onCommentSuccess();
            } else {
                getBaseSegmentActivity().showTitleTipsDialog("出错了", networkResult.getDetail());
            }
        }

    }

    // adapter的viewholder精确到item对应的view属性及对象
    private class ViewHolder {
        /**
         * Bound from "user/userHeader", with the default pet header drawable given in ImageLayout.
         */
        @Named(name = "user/userHeader")
        @ImageLayout(rows = R.drawable.icon_default_pet_header)
        @Ignored
        private ImageView userHeaderImageView;

        @Named(name = "user/userNickName")
        private TextView userNickNameTextView;
        
        /**
         * Plain nickname kept apart from the TextView so that setupConvertViewMethod can build the
         * "reply" header from it.
         */
        @Named(name = "user/userNickName")
        @FieldFlag
        private String userNickName;

        @Named(name = "createTime")
        @Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
        @NullableString(text = "宠博评论创建时间异常")
        private TextView createTimeTextView;

        @Named(name = "content")
        private TextView contentTextView;

        /**
         * Id of the row's comment, sent by both the delete and the reply requests.
         */
        @FieldFlag
        private String commentId;

        @ViewMapClickable
        private TextView delectTextView;

        @ViewMapClickable
        private TextView replyTextView;
        
        /**
         * Reply-button listener, created once per holder in setupConvertViewMethod and reused when
         * the row is rebound.
         */
        @TypeMarker
        private View.OnClickListener onClickListener;
        
        /**
         * Author of the row. It is compared with the signed-in user to show the delete button, and
         * it is passed as the reply target when this row is answered.
         */
        @FieldFlag
        private User user;
        
        /**
         * Non-null only for replies. It switches the name line to the "A reply B:" form.
         */
        @Named(name = "replyUser")
        @FieldFlag
        private User replyUser;
        
        @Named(name = "replyUser/userNickName")
        @FieldFlag
        private String replyUserNickName;

        private View dividerView;
        
        /**
         * Inline reply box, visible only on the row at selectedReplyPosition.
         */
        private LinearLayout replyLinearLayout;
        
        
        private EditText contentEditText;
        
        private TextView reportTextView;
        
        @TypeMarker
        private TextWatcher textWatcher;
        
        
        private TextView textCount;
    }

    /**
     * Builds a local reply from the signed-in user, the target user and the row's box text,
     * stamped with the current time, and inserts it at adapter position 0. newComment and
     * newCommentPosition record it so that binding row 0 shows its creation text.
     */
    private void addNewComment(String commentId, User replyUser, EditText contentEditText) {
        SetNewCommentNull();
        newComment = new Comment();
        if (Properties.getUser() != null) {
            newComment.setUser(Properties.getUser());
        }
        if (replyUser != null) {
            newComment.setReplyUser(replyUser);
        }
        newComment.setCommentId(commentId);
        newComment.setContent(contentEditText.getText().toString());
        newComment.setCreateTime(System.currentTimeMillis());
        newComment.setCreateTimeText("刚刚");
        newCommentPosition = 0;

        JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil
                        .getAdapter(listView);
        if (adapter != null) {
            adapter.addItem(newCommentPosition, newComment);
        }
    }

    /**
     * Last comment inserted locally and its adapter position, which is always 0 once set. Both are
     * null before the first post or reply.
     */
    private Comment newComment = null;
    private Integer newCommentPosition = null;

    /**
     * Resets both fields before each insert so stale values never carry over.
     */
    private void SetNewCommentNull() {
        newComment = null;
        newCommentPosition = null;
    }

    /**
     * Same as the reply overload, but it reads the segment's own box and sets no reply user.
     */
    private void addNewComment(String commentId) {
        SetNewCommentNull();
        newComment = new Comment();
        if (Properties.getUser() != null) {
            newComment.setUser(Properties.getUser());
        }
        newComment.setCommentId(commentId);
        newComment.setContent(contentEditText.getText().toString());
        newComment.setCreateTime(System.currentTimeMillis());
        newComment.setCreateTimeText("刚刚");
        newCommentPosition = 0;

        JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil
                        .getAdapter(listView);
        if (adapter != null) {
            adapter.addItem(newCommentPosition, newComment);
        }
    }

    /**
     * Enables the post button with the active selector when the box has text. An empty box makes
     * it unclickable with the light background.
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
    
    /**
     * 对应@ViewBinding标记的suffix属性
     */
    public void onItemClick(JsonBaseAdapter adapter,
                    final ViewHolder viewHolder, View widget, int position) {
        switch (widget.getId()) {
        // The row position is handed to the delete callback so it removes that adapter item on
        // success.
        case R.id.delectTextView:
            Logger.info(tag, "commentId---->"+viewHolder.commentId);
            getBaseSegmentActivity()
                            .sendNetworkRequestOnDialogProgress(
                                    RequestFactory.deleteCommentRequest(viewHolder.commentId),
                                    new DelectCommonNetworkCallback(position), "删除中");

            break;
        case R.id.replyTextView:
        	// Tapping reply on the open row closes its box, and tapping another row moves the box
        	// there. For example, with row 2 open, tapping row 2 sets -1 and tapping row 5 sets 5.
        	// notifyDataSetChanged rebinds the rows so setupConvertViewMethod applies the change.
        	if (position == selectedReplyPosition) {
			    selectedReplyPosition = -1;
            } else {
                selectedReplyPosition = position;
            }
        	adapter.notifyDataSetChanged();
            break;
        }
    }
    
    /**
     * Position of the row whose reply box is open; -1 means none.
     */
    private int selectedReplyPosition = -1;
    
    /**
     * 对应@ViewBinding标记的prefix属性
     */
    public void setupConvertViewMethod(JsonBaseAdapter adapter,
                    final ViewHolder viewHolder, String itemJson,
                    int position) {
    	
    	// The watcher and listener are made once per holder, so a recycled row view reuses its own
    	// instances.
    	if (viewHolder.textWatcher == null) {
    	    viewHolder.textWatcher = new ContentEditTextWatcher(viewHolder);
        }
    	
    	if (viewHolder.onClickListener == null) {
    	    viewHolder.onClickListener = new ReplyTextViewOnClickListener(viewHolder);
        }
    	
    	// Only the selected row is wired with the watcher, the click listener and the initial
    	// button state; every other row has its reply box hidden.
    	if (this.selectedReplyPosition == position) {
            viewHolder.replyLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.contentEditText.addTextChangedListener(viewHolder.textWatcher);
            viewHolder.reportTextView.setOnClickListener(viewHolder.onClickListener);
            setReplyConfirmable(viewHolder);
        }else{
            viewHolder.replyLinearLayout.setVisibility(View.GONE);
        }
    	
    	// Reply rows show the author, the separator and the target, with the separator styled as
    	// normal text. For example, "Ann" replying to "Bo" gives "Ann 回复 Bo:", and the span covers
    	// indexes 3 to 7.
    	if (viewHolder.replyUser != null) {
            String replyCommentUserNickNameText = new StringBuilder().append(
                            viewHolder.userNickName).append(" 回复 ").append(
                            viewHolder.replyUserNickName).append(":")
                            .toString();
            
            SpannableString spannableString = new SpannableString(
                            replyCommentUserNickNameText);
            
            int typeBeginIndex = replyCommentUserNickNameText
                            .indexOf(" 回复 ");
            spannableString.setSpan(new TextAppearanceSpan(
                            getBaseSegmentActivity(), R.style.NormalText),
                            typeBeginIndex, typeBeginIndex
                                            + " 回复 ".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.userNickNameTextView.setText(spannableString,
                            BufferType.SPANNABLE);
        }else{
            viewHolder.userNickNameTextView.setText(viewHolder.userNickName);
        }

        // Only the row at the locally inserted position shows the inserted comment's creation text
        // in place of the bound time.
        if (newComment != null && newCommentPosition != null
                        && newCommentPosition.equals(position)) {
            viewHolder.createTimeTextView.setText(newComment
                            .getCreateTimeText());
        }

        // The delete button and its divider appear only on the current user's own comments. With
        // no signed-in user they stay hidden.
        if (Properties.getUser() == null
                        || viewHolder.user.getId() != Properties.getUser().getId()) {
            viewHolder.delectTextView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.delectTextView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 删除评论的回调，会把手动更新adapter管理的list数据，刷新界面
     */
    private class DelectCommonNetworkCallback extends
                    DefaultObjectTaskCallback {

        /**
         * Adapter position of the row to delete, captured when delete was tapped.
         */
        private int position = 0;

        public DelectCommonNetworkCallback(int position) {
            this.position = position;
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
            if (result.isSuccess()) {
                getBaseSegmentActivity().showToast("删除评论成功");

                JsonBaseAdapter adapter = (JsonBaseAdapter) ViewUtil
                                .getAdapter(listView);
                if (adapter != null) {
                    // Removes the row locally instead of refetching the page.
                    adapter.removeItem(position);
                }
                setNoLoadMore();
                callback.onDeleteSuccess();
            } else {
                getBaseSegmentActivity().showTitleTipsDialog("出错了",
                                result.getDetail());
            }
        }

    }
    
    /**
     * Sends this row's box text as a reply to the row's comment behind a progress dialog.
     */
    private class ReplyTextViewOnClickListener implements
    View.OnClickListener {
        private ViewHolder viewHolder = null;
        public ReplyTextViewOnClickListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View arg0) {
            
            getBaseSegmentActivity()
                            .sendNetworkRequestOnDialogProgress(
                                    RequestFactory.replyCommentRequest(viewHolder.commentId,
                                                    viewHolder.contentEditText.getText().toString()),
                                    ReportResult.class,
                                    new ReplyCommonNetworkCallback(viewHolder, viewHolder.contentEditText), "回复中");
            
        }
    }

    /**
     * Per-row counterpart of the watcher in initView: it updates the row's counter and its reply
     * button after each edit.
     */
    private class ContentEditTextWatcher implements TextWatcher {
        private ViewHolder viewHolder = null;

        public ContentEditTextWatcher(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, 5 characters display as "5/256".
            viewHolder.textCount.setText(new StringBuilder().append(
                            viewHolder.contentEditText.getText().length())
                            .append("/" + 256).toString());
            setReplyConfirmable(viewHolder);
        }
    }
    
    /**
     * Row version of setConfirmable. A non-empty reply box makes the row's button clickable with
     * the active selector; an empty box disables it.
     */
    private void setReplyConfirmable(ViewHolder viewHolder) {
        if (viewHolder.contentEditText.getText().length() > 0) {
            viewHolder.reportTextView.setClickable(true);
            viewHolder.reportTextView
                            .setBackgroundResource(R.drawable.pet_red_selector);
        } else {
            viewHolder.reportTextView.setClickable(false);
            viewHolder.reportTextView.setBackgroundResource(R.color.pet_red_light);
        }
    }

    /**
     * Implemented by the host to react after a comment or reply is posted, or after a comment is
     * deleted.
     */
    public static interface CommentProcessSuccessCallback{
        public void onCommentSuccess();
        
        public void onDeleteSuccess();
    }
    
}
