/*
 * Shows a pet's posts as a list fetched ten rows at a time, each row with a photo grid or a video
 * frame, like and dislike counts, a label and a location line, and a footer that either offers
 * more rows or marks the end. refreshData resets the offset to 0 and requests the first page;
 * loadMoreData requests the page at dataStart. A successful reply to either goes through
 * setNoLoadMore, which advances dataStart and swaps the footer by comparing the offset with total.
 * Row views come from the @ViewBinding on listView, which names the methods here that lay out each
 * row, take its clicks and report isListViewDataReplaceable. Likes and dislikes made from this
 * screen are kept in two id lists that setupConvertViewMethod consults when drawing rows, until a
 * successful refresh clears them.
 */
package com.fenvivex.segment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.Petbo;
import com.fenvivex.datamodel.VideoDownloadAttach;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonNode;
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
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.videoplayer.MediaHelp;

import java.util.ArrayList;

/**
 * Paging state is dataStart together with total. Per-post state that is not in the row JSON lives
 * in likedList and unlikedList, which are keyed by post id rather than by row position.
 */
public class PetFileDetailPetboListSegment extends BaseSegment{
	
	/**
	 * Boxed flag that onItemClick passes unchanged to the comment list activity; nothing else in
	 * this class reads it.
	 */
	private Boolean isMine;
	private int itemWidth;
	/**
	 * Page size for every request; setNoLoadMore advances dataStart by this amount after each
	 * successful reply.
	 */
	private static final int DATA_MAX = 10;
	@Named(name = "petbos")
	@ViewBinding(
		target = ViewHolder.class,
		id = R.layout.pet_file_detail_petbo_list_item,
		format = "prepareConvertViewMethod",
		prefix = "setupConvertViewMethod",
		suffix = "onItemClick",
		description = "isListViewDataReplaceable"
	)
	ListView listView;
	/**
	 * Shown by onJsonMap when the reply's total is zero and hidden otherwise.
	 */
	private View emptyContainerView;

	private long petId;
	/**
	 * Passed as the last argument of sendNetworkRequestOnSegment and cleared right after the first
	 * refreshData call, so only that first refresh request gets true.
	 */
	private boolean isFirstLoadData = true;
	/**
	 * Footer currently attached to the list. setNoLoadMore replaces it after each successful page
	 * with either the load-more or the no-more layout, and loadMoreData looks up the spinner views
	 * inside it.
	 */
	private View listViewFooter;
	/**
	 * Offset of the next page to request. refreshData resets it to 0 and setNoLoadMore adds
	 * DATA_MAX, so it is 10 after a successful refresh and 20 after one successful load-more. A
	 * failed request leaves it unchanged, so the same offset is requested again.
	 */
	int dataStart = 0;
	
	/**
	 * Looked up from the footer in loadMoreData and used again by loadMoreNetworkCallback to stop
	 * the animation. They stay null until the first load-more made while a footer is attached,
	 * which is why the callback checks loadingImageView first.
	 */
	ImageView loadingImageView;
	TextView remindTextView;
	AnimationDrawable animationDrawable ;
	/**
	 * Total number of posts, read from the reply's total key; it is compared with dataStart to
	 * decide whether any page remains.
	 */
	@Named(name = "total")
	int total;
	FrameLayout petboListFrameLayout;
	RefreshPetboCallback callback; 
	/**
	 * Set in the constructor so the first onWillShow refreshes. Only a refresh reply that is not a
	 * failure clears it, so a failed refresh is tried again the next time the segment is shown.
	 */
	boolean isGotData = false;
	public PetFileDetailPetboListSegment(
			long petId, Boolean isMine, RefreshPetboCallback callback
	) {
		super(DisappearPattern.STASHABLE);
		this.petId = petId;
		this.isMine = isMine;
		this.callback = callback;
		
		this.isGotData = true;
	}
	
	
	/**
	 * Returns the most recent total from a reply; it is 0 before any reply arrives.
	 */
	public int getTotal() {
		return total;
	}



	/**
	 * Implemented by the owner. onSuccess runs after every server reply to a refresh, failed or
	 * not, so its name does not mean the refresh succeeded.
	 */
	public interface RefreshPetboCallback{
		void onSuccess();
	}

	/**
	 * Sets the empty view from the reply's total: 0 shows it, and any other value, including a
	 * negative one, hides it.
	 */
	@InheritedActionMarker
	private boolean onJsonMap(@Named(name = "total") @NullableString(text="0") int total) {
		Logger.info(tag, "宠博列表返回total:" + total);
		if (total==0) {
			this.emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			this.emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}
	
	@Override
	public void onWillShow() {
		super.onWillShow();
		// Refreshes only while isGotData is still set, so showing the segment again after a good
		// refresh keeps the loaded list.
		if(this.isGotData){
			refreshData();
		}
		// One second after showing, the list frame gets a minimum height of the screen height
		// minus the title bar and 38 dp. For example, a 1920 px screen with a 150 px title bar at
		// density 3 gives 1920 - 150 - 114 = 1656 px.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int height = DisplayUtil.getScreenHeightPx() - DisplayUtil.getTitleBarHeight() - DisplayUtil.dpToPx(38);
				petboListFrameLayout.setMinimumHeight(height);
			}
		},1000);
		
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.pet_file_detail_petbo_list_segment;
	}

	@Override
	protected void onWidgetClick(View v) {
		
		
	}

	@Override
	protected void initView(View v) {
		WindowManager wm = (WindowManager) getBaseSegmentActivity().getSystemService(Context.WINDOW_SERVICE);
        
        @SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
        // Each item gets a third of the display width after 100 dp is taken off. On a 1080 px
        // display at density 3 that is (1080 - 300) / 3 = 260 px, and integer division drops any
        // remainder.
        this.itemWidth = (width-DisplayUtil.dpToPx(100)) / 3;
	}
		
	/**
	 * Reloads from the first page. The isRefreshing guard returns early while that flag is set,
	 * and refreshNetworkCallback clears the flag when a reply or a cancel arrives.
	 */
	public void refreshData(){
		if(this.isRefreshing){
			return;
		}
		// Set before the request and cleared by a reply that is not a failure.
		// isListViewDataReplaceable therefore reports true while the first page is in flight and
		// false for the load-more pages that follow.
		isListViewDataReplaceable = true;
		dataStart = 0;
		sendNetworkRequestOnSegment(RequestFactory.petbosRequest(
				this.petId,
				PetboType.ALL.getValue(), dataStart, DATA_MAX
		),refreshNetworkCallback,isFirstLoadData);
		this.isFirstLoadData = false;
		
	}
	
	/**
	 * Requests the page at dataStart, which the previous successful reply already moved past the
	 * rows on screen; dataStart itself is not changed here.
	 */
	public void loadMoreData(){
		sendNetworkRequestOnSegment(RequestFactory.petbosRequest(
				this.petId,
				PetboType.ALL.getValue(), dataStart, DATA_MAX
		),loadMoreNetworkCallback,isFirstLoadData);
		// The spinner starts only if a page remains and a footer is attached. The footer's image
		// and text are looked up fresh each time because setNoLoadMore inflates a new footer after
		// every page.
		if(!(dataStart >= total)&&this.listViewFooter!=null&&this.listView.getFooterViewsCount()>0){
			Logger.info(tag, "菊花开始");
			loadingImageView = (ImageView) this.listViewFooter.findViewById(R.id.loadingImageView);
			remindTextView = (TextView) listViewFooter.findViewById(R.id.remindTextView);
			// The drawable is read after setImageResource, so it is the AnimationDrawable built
			// from that resource and can be started at once.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					remindTextView.setText("正在拼命加载中...");
					Logger.info(tag, "列表："+dataStart);
					Logger.info(tag, "列表："+total);
					loadingImageView.setVisibility(View.VISIBLE);
					loadingImageView.setImageResource(R.drawable.loading_animation_list);
					// 得到帧动画
					animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
					animationDrawable.start();
				}
			});
		}
	}
	
	/**
	 * Advances dataStart by one page and chooses the footer from the new offset. With total 25, a
	 * refresh brings it to 10 with a load-more footer, the next load-more to 20 with another
	 * load-more footer, and the next to 30, where 30 >= 25 swaps in the no-more footer. A total of
	 * 0 gives the no-more footer straight after the refresh.
	 */
	final void setNoLoadMore(){
		dataStart +=DATA_MAX;
		if(dataStart >= total){
			this.listView.removeFooterView(this.listViewFooter);
			listViewFooter = this.getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			// The no-more footer is added only when the list has no footer left, so it is never
			// stacked on top of another.
			if(this.listView.getFooterViewsCount()==0){
				this.listView.addFooterView(this.listViewFooter);
			}
			
		}else{
			// Only a footer that exists and is attached is removed, so the first call, when there
			// is no footer yet, just adds one.
			if(this.listViewFooter!=null&&this.listView.getFooterViewsCount()>0){
				this.listView.removeFooterView(this.listViewFooter);
			}
			listViewFooter = this.getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.load_more_list_footer, null);
			this.listView.addFooterView(this.listViewFooter);
		}
	}
	
	/**
	 * Handles replies to loadMoreData. Cache results, progress, cancel and pre-execute are
	 * ignored, so only a server reply stops the spinner.
	 */
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPreExecute() {

		}

		

		@Override
		public void onCancelTask() {

		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {

		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// Skips the case where no spinner was started because no footer was attached.
			// remindTextView is assigned together with loadingImageView in loadMoreData, so it is
			// set whenever this check passes.
			if(loadingImageView!=null){
				Logger.info(tag, "菊花结束");
				animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
				animationDrawable.stop();
				loadingImageView.setVisibility(View.GONE);
				remindTextView.setText("更多...");
			}
			if (networkResult != null) {
				if(networkResult.isSuccess()){
					// Scrolls before setNoLoadMore advances dataStart, so the target is the index
					// of the first row of the page just received, for example 10 after the first
					// load-more. A failed or null reply leaves dataStart alone.
					listView.smoothScrollToPosition(dataStart);
					PetFileDetailPetboListSegment.this.setNoLoadMore();
				}
				
			}
		}

	};
	/**
	 * Read through isListViewDataReplaceable by the list binding. It is true during a refresh and
	 * after a failed one, and false after a refresh reply that is not a failure.
	 */
	boolean isListViewDataReplaceable=true;
	/**
	 * Makes refreshData return early while set; refreshNetworkCallback clears it when a reply or a
	 * cancel arrives.
	 */
	boolean isRefreshing = false;
	/**
	 * Handles the refresh reply. Cache results and progress are ignored, and a cancel only clears
	 * isRefreshing so later refreshes are not blocked.
	 */
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onPreExecute() {

		}

		

		@Override
		public void onCancelTask() {
			PetFileDetailPetboListSegment.this.isRefreshing = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {

		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			
			
			// Only a non-null result that reports failure counts as a failure; a null result takes
			// the else branch.
			if (networkResult != null && !networkResult.isSuccess()) {
				PetFileDetailPetboListSegment.this.isListViewDataReplaceable = true;
			}else{
				// Later pages stop being replacements. setNoLoadMore moves dataStart from 0 to 10
				// and installs the matching footer, and clearing isGotData stops onWillShow from
				// reloading.
				PetFileDetailPetboListSegment.this.isListViewDataReplaceable = false;
				PetFileDetailPetboListSegment.this.setNoLoadMore();
				PetFileDetailPetboListSegment.this.isGotData = false;
				// The refreshed rows carry new counts from the server, so the ids recorded against
				// the old counts are dropped.
				likedList.clear();
				unlikedList.clear();
			}
			// Runs after failures as well, so the flag and the owner's callback are handled on
			// every server reply.
			PetFileDetailPetboListSegment.this.isRefreshing = false;
			callback.onSuccess();
		}

	};

	boolean isListViewDataReplaceable() {
		return this.isListViewDataReplaceable;
	}

	
	public void onItemClick(
			final JsonBaseAdapter adapter,
			final ViewHolder viewHolder, View view, int position,
			@Named(name = "petboId") long petboId
	) {
		switch (view.getId()) {
		case R.id.itemWidget: {

			// Opens the comment list for this row. The row tap and the add-comment tap differ only
			// in the third argument, false here and true for addCommentLayout. A new
			// MyActivityResultCallback carries the adapter so the result can redraw the list.
			AppHelper.showPetBlogCommentListActivity(
					this.getBaseSegmentActivity(), this.isMine, false, viewHolder.petboJson, viewHolder.new MyActivityResultCallback(adapter)
			);
			
			break;
		}
		
		//点赞的情况
		case R.id.likedCountLinearLayout: {
			// Like and dislike each run behind a progress dialog and get a new callback that holds
			// the post id and adapter, so each reply updates the post it was sent for.
			this.getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.likePetboRequest(
					petboId
			), new LikeCommonNetworkCallback(petboId,adapter), "点赞中");
			break;
		}
		
		//点踩的情况
		case R.id.unlikedCountLinearLayout: {
			this.getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.unlikePetboRequest(
					petboId
			), new UnlikeCommonNetworkCallback(petboId,adapter), "点踩中");
			break;
		}
		//观看视频
		case R.id.playVideoImageView: {
			Logger.info(tag, "视频地址：" + (viewHolder.petboVideo != null ? viewHolder.petboVideo.getUrl() : null));
			//视频播放
			viewHolder.fullVideoActivityResultCallback = viewHolder.new FullVideoActivityResultCallback();
			// The callback was just created, so this check depends only on the video; a row
			// without petboVideo opens nothing.
			if (viewHolder.fullVideoActivityResultCallback!=null && viewHolder.petboVideo!=null)
			AppHelper.showFullVideoActivity(
					this.getBaseSegmentActivity(),
					viewHolder.fullVideoActivityResultCallback,
					viewHolder.petboVideo.getUrl(),
					viewHolder.petboVideo.getDuration(),
					0
    		);
			break;
		}
		case R.id.addCommentLayout: {
			AppHelper.showPetBlogCommentListActivity(	
					this.getBaseSegmentActivity(), this.isMine, true, viewHolder.petboJson, viewHolder.new MyActivityResultCallback(adapter)
			);
			break;
		}
		
		// Each of the nine thumbnails opens the image viewer on the same photo list at its own
		// zero-based index, from picImageView1 at 0 to picImageView9 at 8.
		case R.id.picImageView1: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,0
			);  
			break;
		}
		case R.id.picImageView2: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,1
			);  
			break;
		}
		case R.id.picImageView3: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,2
			);  
			break;
		}
		case R.id.picImageView4: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,3
			);  
			break;
		}
		case R.id.picImageView5: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,4
			);  
			break;
		}
		case R.id.picImageView6: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,5
			);  
			break;
		}
		case R.id.picImageView7: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,6
			);  
			break;
		}
		case R.id.picImageView8: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,7
			);  
			break;
		}
		case R.id.picImageView9: {
			AppHelper.showImagesActivitiy(
					this.getBaseSegmentActivity(),
					viewHolder.petboPhotos,8
			);  
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Ids of posts liked or disliked from this screen since the last successful refresh. The like
	 * and dislike callbacks and MyActivityResultCallback fill them, and setupConvertViewMethod
	 * reads them. Duplicates can be added, and contains only tests membership.
	 */
	private ArrayList<Long> likedList = new ArrayList<Long>();
	private ArrayList<Long> unlikedList = new ArrayList<Long>();
	/**
	 * Shows the first n of the nine thumbnails for a row with n photos and hides the rest, setting
	 * all nine each time. A row with no photo list, an empty list or more than nine photos matches
	 * no branch, and the views keep their earlier state.
	 */
	public void prepareConvertViewMethod(JsonBaseAdapter adapter, ViewHolder tag, int position, @Named(name = "") Petbo rowObject) {
		
		if(rowObject!=null&&rowObject.getPetboPhotos()!=null){
			// A single photo keeps its own aspect ratio: the first view wraps its content and is
			// capped at 45% of the screen width, for example 486 px on a 1080 px screen.
			if(rowObject.getPetboPhotos().size()==1){
				LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp1.height =LinearLayout.LayoutParams.WRAP_CONTENT;
				llp1.width=LinearLayout.LayoutParams.WRAP_CONTENT;
				tag.picImageView1.setLayoutParams(llp1);
				tag.picImageView1.setMaxWidth(DisplayUtil.getScreenWidthPx()*45/100);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.GONE);
				tag.picImageView3.setVisibility(View.GONE);
				tag.picImageView4.setVisibility(View.GONE);
				tag.picImageView5.setVisibility(View.GONE);
				tag.picImageView6.setVisibility(View.GONE);
				tag.picImageView7.setVisibility(View.GONE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==2){
				LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				// With two or more photos, the first view is set back to a 95 dp square, undoing
				// the wrap-content size a one-photo row may have set; at density 3 that is 285 px.
				// Only picImageView1 is resized here.
				llp2.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp2.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp2);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.GONE);
				tag.picImageView4.setVisibility(View.GONE);
				tag.picImageView5.setVisibility(View.GONE);
				tag.picImageView6.setVisibility(View.GONE);
				tag.picImageView7.setVisibility(View.GONE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==3){
				LinearLayout.LayoutParams llp3 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp3.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp3.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp3);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.GONE);
				tag.picImageView5.setVisibility(View.GONE);
				tag.picImageView6.setVisibility(View.GONE);
				tag.picImageView7.setVisibility(View.GONE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==4){
				LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp4.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp4.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp4);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.VISIBLE);
				tag.picImageView5.setVisibility(View.GONE);
				tag.picImageView6.setVisibility(View.GONE);
				tag.picImageView7.setVisibility(View.GONE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==5){
				LinearLayout.LayoutParams llp5 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp5.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp5.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp5);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.VISIBLE);
				tag.picImageView5.setVisibility(View.VISIBLE);
				tag.picImageView6.setVisibility(View.GONE);
				tag.picImageView7.setVisibility(View.GONE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==6){
				LinearLayout.LayoutParams llp6 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp6.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp6.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp6);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.VISIBLE);
				tag.picImageView5.setVisibility(View.VISIBLE);
				tag.picImageView6.setVisibility(View.VISIBLE);
				tag.picImageView7.setVisibility(View.GONE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==7){
				LinearLayout.LayoutParams llp7 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp7.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp7.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp7);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.VISIBLE);
				tag.picImageView5.setVisibility(View.VISIBLE);
				tag.picImageView6.setVisibility(View.VISIBLE);
				tag.picImageView7.setVisibility(View.VISIBLE);
				tag.picImageView8.setVisibility(View.GONE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==8){
				LinearLayout.LayoutParams llp8 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp8.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp8.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp8);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.VISIBLE);
				tag.picImageView5.setVisibility(View.VISIBLE);
				tag.picImageView6.setVisibility(View.VISIBLE);
				tag.picImageView7.setVisibility(View.VISIBLE);
				tag.picImageView8.setVisibility(View.VISIBLE);
				tag.picImageView9.setVisibility(View.GONE);
			}
			if(rowObject.getPetboPhotos().size()==9){
				LinearLayout.LayoutParams llp9 = (LinearLayout.LayoutParams) tag.picImageView1.getLayoutParams();
				llp9.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				llp9.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getBaseSegmentActivity().getResources().getDisplayMetrics());
				tag.picImageView1.setLayoutParams(llp9);
				tag.picImageView1.setVisibility(View.VISIBLE);
				tag.picImageView2.setVisibility(View.VISIBLE);
				tag.picImageView3.setVisibility(View.VISIBLE);
				tag.picImageView4.setVisibility(View.VISIBLE);
				tag.picImageView5.setVisibility(View.VISIBLE);
				tag.picImageView6.setVisibility(View.VISIBLE);
				tag.picImageView7.setVisibility(View.VISIBLE);
				tag.picImageView8.setVisibility(View.VISIBLE);
				tag.picImageView9.setVisibility(View.VISIBLE);
			}
		}
		
	}	
	
	/**
	 * Chooses between the video frame and the photo grid, then applies the local like and dislike
	 * state. A row with a video shows only the video frame, even if it also has photos.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder tag, String fieldName, int position, @Named(name = "") Petbo rowObject) {
		setRealTimeTag(rowObject,tag);
        if (rowObject !=null && rowObject.getPetboVideo() !=null) {
			
        	// The video frame is 60% of the screen width with a 4:3 aspect ratio; on a 1080 px
        	// screen that is 648 by 486 px.
        	FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidthPx() * 6 / 10, (DisplayUtil.getScreenWidthPx() * 6 / 10) * 3 / 4);
			tag.fatherLayout.setLayoutParams(l);
			tag.fatherLayout.setVisibility(View.VISIBLE);
			tag.pictureLinearLayout.setVisibility(View.GONE);
		} else if(rowObject!=null && rowObject.getPetboPhotos() !=null ){
			
			// A row with neither a video nor photos matches neither branch, and both layouts keep
			// their earlier visibility.
			tag.pictureLinearLayout.setVisibility(View.VISIBLE);
			tag.fatherLayout.setVisibility(View.GONE);
		}
        // Both lists hold ids changed since the last refresh while the row data still carries the
        // server's old count, so the shown count is one higher. An id added twice still adds only
        // one.
        if(likedList.contains(rowObject.getPetboId())){
        	
        			tag.loveImageView.setImageDrawable(this.getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_like_already));
        			tag.likedCountTextView.setText(""+ (rowObject.getPetboLikedCount() + 1));
        		
        	
		}
        if(unlikedList.contains(rowObject.getPetboId())){
        	
        			tag.hateImageView.setImageDrawable(this.getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
        			tag.unlikedCountTextView.setText(""+ (rowObject.getPetboUnlikedCount() + 1));
        		
        	
		}
	}
	
	
	
	private void setRealTimeTag(Petbo rowObject,ViewHolder tag) {
		// A null realtime flag leaves the tag's visibility as it was.
		if (rowObject!=null&&rowObject.isPetboRealTime()!=null) {
			if (rowObject.isPetboRealTime()) {
				tag.realTimeTag.setVisibility(View.VISIBLE);
			}else {
				tag.realTimeTag.setVisibility(View.GONE);
			}
		}
	}
	
	private void cancelRealTimeTag(ViewHolder tag){
		if (tag.realTimeTag.getVisibility()==View.VISIBLE) {
			tag.realTimeTag.setVisibility(View.GONE);
		}
	}
	/**
	 * The activity-result and resume hooks both call MediaHelp.release, so it runs on return from
	 * another activity such as the full-screen video. FullVideoActivityResultCallback calls it
	 * too.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		MediaHelp.release();
	}
	
	 @Override
		public void onActivityDidResume() {
			super.onActivityDidResume();
			MediaHelp.release();
		}
	 
	/**
	 * Reply handler for a like request. On success it records the post id and redraws the adapter,
	 * so setupConvertViewMethod shows the liked icon and the raised count. On failure a dialog
	 * shows the server's detail text. Cache results are ignored.
	 */
	private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback {
		long petboId;
		JsonBaseAdapter jsonListAdapter;
		
			public LikeCommonNetworkCallback(long petboId,JsonBaseAdapter jsonListAdapter){
				this.petboId = petboId;
				this.jsonListAdapter = jsonListAdapter;
			}
		
		@Override
		public void onPreExecute() {
		
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		
		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			if (networkResult.isSuccess()) {
				getBaseSegmentActivity().showToast("点赞成功");
				likedList.add(petboId);
				this.jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog(
						"出错了",
						networkResult.getDetail()
				);
			}
		}
	}
	/**
	 * Follows the same flow as LikeCommonNetworkCallback, but records the id in unlikedList, which
	 * makes the redraw show the dislike icon and count.
	 */
	private class UnlikeCommonNetworkCallback extends DefaultObjectTaskCallback {
		long petboId;
		JsonBaseAdapter jsonListAdapter;
		
		public UnlikeCommonNetworkCallback(long petboId,JsonBaseAdapter jsonListAdapter){
			this.petboId = petboId;
			this.jsonListAdapter = jsonListAdapter;
		}
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}
		
		
		
		@Override
		public void onCancelTask() {
		}
		
		@Override
		public void onPostResultFromCache(NetworkResult networkResult) {
			
		}
		
		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			if (networkResult.isSuccess()) {
				getBaseSegmentActivity().showToast("点踩成功");
				unlikedList.add(petboId);
				this.jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog(
						"出错了",
						networkResult.getDetail()
				);
			}
		}
	}
	
	private class ViewHolder {
    	@Named(name = "petboCreateTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
    	@NullableString(text = "宠博创建时间异常")
    	private TextView petboCreateTimeTextView;
    	
    	@Named(name = "petboLikedCount")
    	private TextView likedCountTextView;
    	
    	@Named(name = "petboUnlikedCount")
    	private TextView unlikedCountTextView;
    	
		@Named(name = "petboCommentCount")
		private TextView commentCountTextView;
    	
    	@Named(name = "petboId")
    	private long petboId;
    	
    	//定义点赞控件
    	@ViewMapClickable
    	private LinearLayout likedCountLinearLayout;
    	
    	
    	//定义点踩控件
    	@ViewMapClickable
    	private LinearLayout unlikedCountLinearLayout;
    	
    	@ViewMapClickable
    	private LinearLayout addCommentLayout;
    	//定义视频播放控件
    	@ViewMapClickable
    	private ImageView playVideoImageView;

		/**
		 * The photo and video attachments have no view of their own; onItemClick reads them to
		 * open the image viewer and the full-screen video.
		 */
		@FieldFlag
		private ArrayList<ImageDownloadAttach> petboPhotos;
		// 图片数据
		@Named(name = "petboPhotos[0]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView1;
		@Named(name = "petboPhotos[1]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView2;
		@Named(name = "petboPhotos[2]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView3;
		@Named(name = "petboPhotos[3]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView4;
		@Named(name = "petboPhotos[4]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView5;
		@Named(name = "petboPhotos[5]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView6;
		@Named(name = "petboPhotos[6]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView7;
		@Named(name = "petboPhotos[7]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView8;
		@Named(name = "petboPhotos[8]")
		@ViewMapClickable
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView picImageView9;
		
		
		
		
		
		@FieldFlag
		private VideoDownloadAttach petboVideo;
		
    	private TextView locationTextView;
    	
    	private TextView labelTextView;
    	
    	/**
    	 * The description is bound both as text in descTextView and as this String, which
    	 * speciallyDeal checks to hide an empty description.
    	 */
    	@Named(name = "petboDesc")
    	private String desc;
    	
    	@Named(name = "petboDesc")
    	private TextView descTextView;
    	
    	 @ViewMapClickable
		 private LinearLayout itemWidget;
    	
    	//定义控件
    	private ImageView realTimeTag;
    	
    	 	
    	//视频缩略图
		@Named(name = "petboVideoScreenshot")
		@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.icon_default_null_pattern)
		@Ignored
		private ImageView picImageView;
		
		private FrameLayout fatherLayout;
		
		private LinearLayout pictureLinearLayout;
		
		private ImageView loveImageView;
		
		private ImageView hateImageView;

		@TypeMarker
		private MyActivityResultCallback myActivityResultCallback;
		
		@TypeMarker
		private FullVideoActivityResultCallback fullVideoActivityResultCallback;
		
		/**
		 * Holds the whole row as JSON, which onItemClick passes to the comment list activity.
		 */
		@Named(name = "")
		private JsonNode petboJson;
		
		private ImageView petboTagImageView;
    	
    	/**
    	 * Per-row adjustments beyond the plain bindings: hiding an empty description, choosing one
    	 * label and building the location line.
    	 */
    	@InheritedActionMarker
		private boolean speciallyDeal(
				@Named(name = "petboLabel") String petboLabel,
				@Named(name = "healthLabel") Labels healthLabels,
				@Named(name = "petboAddress") Address petboAddress,
				@Named(name ="petboPhotos") ArrayList<ImageDownloadAttach> petboPhotos
		) {
			if (TextUtils.isEmpty(desc)) {
				descTextView.setVisibility(View.GONE);
			} else {
				descTextView.setVisibility(View.VISIBLE);
			}
			// A post label takes priority: it gets the tag icon and green text. Otherwise a health
			// label with a description gets the health icon and red text, and with neither, both
			// views are hidden. Every branch sets visibility, so the result never depends on the
			// views' earlier state.
			if (petboLabel != null) {
				if (petboTagImageView.getVisibility() != View.VISIBLE) {
					petboTagImageView.setVisibility(View.VISIBLE);
				}
				
				if (labelTextView.getVisibility() != View.VISIBLE) {
					labelTextView.setVisibility(View.VISIBLE);
				}
				petboTagImageView
						.setImageResource(R.drawable.icon_pet_blog_tag);
				labelTextView.setText(petboLabel);
				labelTextView.setTextColor(PetFileDetailPetboListSegment.this.getBaseSegmentActivity()
						.getResources().getColor(R.color.pet_green));
				
			} else if (healthLabels != null&&healthLabels.getLabelDesc()!=null) {
				if (petboTagImageView.getVisibility() != View.VISIBLE) {
					petboTagImageView.setVisibility(View.VISIBLE);
				}
				
				if (labelTextView.getVisibility() != View.VISIBLE) {
					labelTextView.setVisibility(View.VISIBLE);
				}
				petboTagImageView
				.setImageResource(R.drawable.icon_pet_blog_healthy);
				labelTextView.setText(healthLabels.getLabelDesc().toString());
				labelTextView.setTextColor(PetFileDetailPetboListSegment.this.getBaseSegmentActivity()
						.getResources().getColor(R.color.pet_red));
				
			} else {
				petboTagImageView.setVisibility(View.GONE);
				labelTextView.setVisibility(View.GONE);
			}
			//取出拍摄地点对象
			if (locationTextView!=null&&petboAddress!=null&&petboAddress.getProvince()!=null
					&&petboAddress.getCity()!=null&&petboAddress.getDistrict()!=null) {
				//设置拍摄地点信息
				locationTextView.setText("拍摄地点：" + petboAddress.getProvince().getDesc()
					+ petboAddress.getCity().getDesc()
					+ petboAddress.getDistrict().getDesc()
				+ petboAddress.getDetail());
			}
			
			return true;
		}

		/**
		 * Handles the result of the comment list activity for one row. It reads three boolean
		 * extras, each false when absent. A like or dislike made there is recorded in the matching
		 * list and the adapter redrawn, and isRefresh reloads the whole list from offset 0.
		 */
		public class MyActivityResultCallback implements ActivityResultCallback {

			private JsonBaseAdapter jsonListAdapter;

			public MyActivityResultCallback(JsonBaseAdapter adapter) {
				this.jsonListAdapter = adapter;
			}

			@Override
			public void onResultCallback(int requestCode, int resultCode,
					Intent data) {

				boolean isClickLike = data.getExtras().getBoolean("isClickLike",
						false);
				boolean isClickUnlike = data.getExtras().getBoolean("isClickUnlike",
						false);
				boolean isRefresh = data.getExtras().getBoolean("isRefresh",
						false);
				if (isClickLike) {
					// The id is read from the holder when the result arrives, not when the
					// activity was opened.
					likedList.add(ViewHolder.this.petboId);
					jsonListAdapter.notifyDataSetChanged();
				}
				if (isClickUnlike) {
					unlikedList.add(ViewHolder.this.petboId);
					jsonListAdapter.notifyDataSetChanged();
				}
				if (isRefresh) {
					
					PetFileDetailPetboListSegment.this.refreshData();
				}
			}

		}
		
		
		@TypeMarker
		public class FullVideoActivityResultCallback implements ActivityResultCallback {

			public FullVideoActivityResultCallback() {
			}

			/**
			 * Only releases media; the request code, result code and data are not read.
			 */
			@Override
			public void onResultCallback(int requestCode, int resultCode,
					Intent data) {
				MediaHelp.release();
			}

		}

    }
}
