/*
 * Lists comment notifications ten at a time through RequestFactory.pushMessagesRequest with the
 * COMMENT topic, paging by a message-id cursor instead of an offset. The first page is requested
 * with an empty cursor from onLoadViewFinish and from pull-to-refresh. Load-more sends
 * lastMessageId, which is bound from the tenth item of the latest page, and a null id ends paging
 * and shows a no-more footer. Rows are filled by the annotation bindings on ViewHolder together
 * with setupConvertView, which marks the first unreadCount rows as new. listViewItemClick routes
 * each tap to a chat, a blog comment list or a pet detail screen.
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
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.database.Properties;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.FieldFlag;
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
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

/**
 *	我的评论列表
 */
public class MyCommentsListActivity extends BaseActivity {

	/**
	 * This must stay in step with the "[9]/_id" binding of lastMessageId, which reads the tenth
	 * item of a page. A different page size needs a different index.
	 */
	private final static int PAGE_SIZE = 10;
	
	/**
	 * Intent extra key read in init for the unread count, which defaults to 0 when the extra is
	 * missing.
	 */
	public static final String UNREAD_COUNT = "unreadCount";//消息未读数量
	
	/**
	 * The prefix, suffix and description strings match setupConvertView, listViewItemClick and
	 * isReplaceData in this class, so renaming those methods means changing this annotation too.
	 */
	@Named(name="")
	@ViewBinding(target=ViewHolder.class,id=R.layout.my_comments_list_item,prefix="setupConvertView",suffix="listViewItemClick",description="isReplaceData")
	ListView listView;	
	
	//第10条消息的id，为空表示没有更多
	@FieldFlag
	@Named(name="[9]/_id")
	String lastMessageId;
	
	/**
	 * The refresh listener sets this to true and the load-more listener sets it to false before
	 * each request; it is read through isReplaceData().
	 */
	boolean isReplaceData = true;
	
	/**
	 * Rows at positions below this count get the new-message marker in setupConvertView.
	 */
	private int unreadCount;
	TopRefreshBottomLoadMoreView loadMoreViewWidget;
	View emptyContainerView;
	View listViewFooter;
	
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		
		@Override
		public boolean onLoad() {
			isReplaceData = true;
			// Load-more is enabled again up front because an earlier page may have reached the
			// end; the refresh callback disables it again if lastMessageId comes back null.
			loadMoreViewWidget.setLoadMoreEnable(true);
			// Sends an empty cursor, as onLoadViewFinish does, whereas load-more sends
			// lastMessageId.
			sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COMMENT.value,"",PAGE_SIZE), 
					refreshFollowListCallBack);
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
			sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COMMENT.value, lastMessageId, PAGE_SIZE), 
					loadMoreFollowListCallBack);
			return true;
		}

		@Override
		public boolean onCancel() {
			cancelNetworkRequests();//取消加载更多请求
			return true;
		}
	};
	
	//加载更多回调
	DefaultObjectTaskCallback loadMoreFollowListCallBack = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			
			if(result!=null){
				if(result.isSuccess()){
					loadMoreViewWidget.finishLoadMore(true);
				}else{
					loadMoreViewWidget.finishLoadMore(false);
				}
				// A null lastMessageId means the page had no tenth item. The footer is removed
				// before it is added, so repeated end-of-list results leave exactly one copy.
				if(lastMessageId==null){
					listView.removeFooterView(listViewFooter);
					listView.addFooterView(listViewFooter);
					loadMoreViewWidget.setLoadMoreEnable(false);
				}else{
					loadMoreViewWidget.setLoadMoreEnable(true);
					listView.removeFooterView(listViewFooter);
				}
			}
			
		}
	};
	
	//刷新后的回调
	DefaultObjectTaskCallback refreshFollowListCallBack = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			
			if(result!=null){
				if(result.isSuccess()){
					loadMoreViewWidget.finishRefresh(true);
					if(lastMessageId==null){
						listView.removeFooterView(listViewFooter);
						listView.addFooterView(listViewFooter);
						loadMoreViewWidget.setLoadMoreEnable(false);
					}else{
						loadMoreViewWidget.setLoadMoreEnable(true);
						listView.removeFooterView(listViewFooter);
					}
				}else{
					loadMoreViewWidget.finishRefresh(false);
					// Failure shows the empty placeholder, while success leaves the placeholder's
					// visibility unchanged; the footer and the load-more state are only updated on
					// success.
					emptyContainerView.setVisibility(View.VISIBLE);
				}
			}			
		}
	};
	
	private DefaultObjectTaskCallback queryPushMessagesCallBack = new DefaultObjectTaskCallback() {

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if(result!=null){
				result.isSuccess();
			}
		}
	};
	
	
	
	@Override
	protected void onBack() {
			// RESULT_OK is set before finish so that the screen which started this one receives OK
			// instead of the default cancelled result.
			setResult(RESULT_OK);
			finish();
	}
	@Override
	protected void init() {
		loadMoreViewWidget.setOnLoadMoreListener(onLoadMoreListener);
		loadMoreViewWidget.setOnRefreshListener(onRefreshListener);
	
		// Inflated once and reused by both callbacks, which remove and add this same instance.
		listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);
		Intent intentTmp=getIntent();
		if(intentTmp!=null){
			unreadCount=intentTmp.getIntExtra(UNREAD_COUNT, 0);
		}
	}
	
	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();			
		// The first load goes through the load-more callback, so it calls finishLoadMore instead
		// of finishRefresh and applies the same end-of-list check.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.COMMENT.value,"",PAGE_SIZE),
				loadMoreFollowListCallBack);//得到消息
	}
	@Override
	protected int getContentLayoutId() {
		return R.layout.comment_list_activity;
	}
	@Override
	protected void onWidgetClick(View view) {
		
	}
	@Override
	protected String getTitleText() {
		return "我的评论";
	}	
	public boolean isReplaceData(){
		return isReplaceData;
	}
	
	public void  setupConvertView(JsonBaseAdapter adapter, ViewHolder holder, String listViewDataKey,final int position,@Named(name="type")int petboType) {
		// Example: with unreadCount 3, rows 0, 1 and 2 show the marker and later rows hide it.
		// Visibility is set both ways because ListView reuses row views.
		if(position<unreadCount&&unreadCount!=0){
			holder.newMessageImageView.setVisibility(View.VISIBLE);
		}else{
			holder.newMessageImageView.setVisibility(View.GONE);
		}
		
		// petboView is shown only when the row's type equals MY_PETBO_WAS_COMMENTED.
		if(petboType==PushMessageType.MY_PETBO_WAS_COMMENTED.value){//宠物圈
			holder.petboView.setVisibility(View.VISIBLE);
		}
		else{
			holder.petboView.setVisibility(View.GONE);
		}
		
	}
	public void listViewItemClick(JsonBaseAdapter adapter, ViewHolder holder, View view,int position,
			@Named(name="type")int petboType,
			@Named(name="extra/triggerUser/userId")int userId,
			@Named(name="extra/target/pet/petId")int petId,
			@Named(name="extra/triggerUser/userNickName")String userNickName,
			@Named(name="extra/triggerUser/userHeader/url")String userHeaderUrl)
	{		
		// isSelf compares the comment's trigger user with the user from Properties.getUser(). It
		// is passed on to the target screens, and tapping one's own header opens nothing.
		boolean isSelf= userId==Properties.getUser().getId() ? true:false;
		switch (view.getId()) {

			// This case id matches the ViewMapClickable commenter header in ViewHolder; taps on
			// any other view fall through to default.
			case R.id.commenterHeaderImageView:
				if(userId!=Properties.getUser().getId()){					
					AppHelper.showChatActivity(this, userId, userNickName, userHeaderUrl);					
				}
				 
				break;
			default:
				if(petboType==PushMessageType.MY_PETBO_WAS_COMMENTED.value){//宠物圈评论
					// Blog comments pass the whole petBlog subtree held in holder.petboJson, while
					// other types open the pet detail screen by petId.
					AppHelper.showPetBlogCommentListActivity(this, isSelf, false, holder.petboJson);
				}else{//	跳转宠物贴
					AppHelper.showPetFileDetailActivity(this, petId, isSelf);
				}
				break;
		}	
	}

	@InheritedActionMarker
	public void onJsonMap(@Named(name="")JsonNode jns){
	}
	
	class ViewHolder {
		
		//petFile
		@ImageLayout(rows=R.drawable.icon_default_pet_header,columns=R.drawable.icon_default_pet_header)
		@Named(name="extra/target/pet/petHeader")
		@Ignored
		ImageView petFileHeaderImageView;
		
		@Named(name="extra/target/pet/petDesc")
		@TextOptions(readonly = true)
		TextView petFileDescTextView;
		
		@Named(name="extra/target/pet/petBreed/breedDesc")		
		TextView petBreedTextView;
		
		@Named(name="extra/target/pet/petNickName")	
		TextView petNameTextView;
		
		//petbo		
		@ImageLayout(rows=R.drawable.icon_default_null_pattern,columns=R.drawable.icon_default_null_pattern)
		@Named(name="extra/target/petBlog/petboVideoScreenshot")//图片
		@Ignored			
		ImageView petbogHeadImageViewVideo;
		
		@Named(name="extra/target/petBlog/petboDesc")//描述
		TextView petboDescTextView;
		
		@Named(name="extra/target/petBlog")
		JsonNode petboJson;
		
		
		@Named(name="extra/target/petBlog/petboPhotos[0]")
		@ImageLayout(rows=R.drawable.transparent_bg_shape,columns=R.drawable.failure_bg_100)
		@Ignored
		ImageView petbogHeadImageViewPhoto;
		
		@Named(name="extra/triggerUser/userHeader")
		@ImageLayout(rows=R.drawable.icon_title_default_user_normal,columns=R.drawable.icon_title_default_user_normal)
		@ViewMapClickable
		@Ignored
		ImageView commenterHeaderImageView;
		
		@Named(name="extra/triggerUser/userNickName")	
		TextView commenterNameTextView;
		
		@Named(name="extra/createTime")
		@Wrapper(target=DateFormatPattern.MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2)
		TextView commentTimeTextView;
		
		
		ImageView newMessageImageView;
		
		@Named(name="extra/target/comment/content")
		TextView commentsTextView;	
		
		View petboView;
	}
	
}
