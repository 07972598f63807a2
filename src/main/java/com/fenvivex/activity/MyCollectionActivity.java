/*
 * Shows a paged list of collected pets fetched 30 at a time through
 * RequestFactory.petCollectionsRequest, with pull-to-refresh at the top and load-more at the
 * bottom of a TopRefreshBottomLoadMoreView. refreshData resets the offset dataStart to 0 and is
 * started from onLoadViewFinish and from the refresh listener, while loadMoreData asks for the
 * page at dataStart. Both success callbacks end in setNoLoadMore, which advances dataStart by one
 * page and compares it with total to either enable load-more or show a no-more footer. Row views
 * are filled by annotation bindings on ViewHolder, and tapping a row opens that pet's detail
 * screen.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Formatted.Mode;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetGender;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

import java.util.ArrayList;

//我的收藏
public class MyCollectionActivity extends BaseActivity{

	/**
	 * Page size for every request; setNoLoadMore advances dataStart by this same amount after each
	 * successful page, so the request size and the offset step must stay equal.
	 */
	private static final int DATA_MAX=30;
	
	/**
	 * The prefix, suffix and description strings match the names of setupConvertViewMethod,
	 * onItemClick and isListViewDataReplaceable in this class, so renaming any of those methods
	 * means changing this annotation too.
	 */
	@Named(name="pets")
	@ViewBinding(target=ViewHolder.class,id=R.layout.my_collection_list_item,prefix="setupConvertViewMethod",suffix="onItemClick",description="isListViewDataReplaceable")
	ListView listView;
	
	
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
	private View emptyContainerView;
	/**
	 * Inflated lazily the first time the end of the list is reached and then kept, so the footer
	 * is added and removed as the same view instance.
	 */
	private View listViewFooter;
	
	
	/**
	 * Total number of collected pets, bound to the response's total key; setNoLoadMore stops
	 * paging once dataStart reaches it.
	 */
	@Named(name="total")
	private int total;	
	/**
	 * Offset of the next page to request: 0 after refreshData, then raised by DATA_MAX on each
	 * successful page.
	 */
	int dataStart = 0;
	
	/**
	 * Both listeners return true after starting or cancelling work, and both cancel through the
	 * same cancelNetworkRequests call.
	 */
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		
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
	
	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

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
	
	
	//加载更多数据
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
		
		@Override
		public void onProgressUpdate(ProgressStep progressStep) {}		
		
		@Override
		public void onPreExecute() {}
		
		@Override
		public void onCancelTask() {}

		@Override
		public void onPostResultFromCache(NetworkResult result) {}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			
			// The widget is told the outcome first so its loading indicator also stops on failure;
			// the scroll position and the offset only change on success.
			topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());	
			
			if(result.isSuccess()){
				// dataStart still holds the offset of the page just loaded, so this scrolls to
				// that page's first row before setNoLoadMore moves the offset on; for example, a
				// page fetched at 30 scrolls to position 30.
				listView.smoothScrollToPosition(dataStart);
				setNoLoadMore();//判断有没有更多
			} 
		}
	};
	
	//刷新数据
		boolean isRefreshing;
		/**
		 * isRefreshing is set by refreshData and cleared on cancel and on every server result, so
		 * a second refresh is ignored while one is in flight. isListViewDataReplaceable is true
		 * from the start of a refresh until the refresh succeeds, and it is read through
		 * isListViewDataReplaceable().
		 */
		boolean isListViewDataReplaceable = true;
		private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

			@Override
			public void onProgressUpdate(ProgressStep progressStep) {}			
		
			@Override
			public void onPreExecute() {}	
			
			@Override
			public void onCancelTask() {
				isRefreshing = false;				
			}
			
			@Override
			public void onPostResultFromCache(NetworkResult result) {}

			@Override
			public void onPostResultFormServer(NetworkResult result) {
				// A null result is handled like a success: the refresh indicator finishes,
				// refreshing stays enabled, and the paging state is recomputed from total.
				if(result==null||result.isSuccess()){
					topRefreshBottomLoadMoreView.finishRefresh(true);
					isListViewDataReplaceable = false;
					topRefreshBottomLoadMoreView.setRefreshEnable(true);
					setNoLoadMore();
				} else{
					// On failure the flag stays true and pull-to-refresh is switched off on the
					// widget. setNoLoadMore is not called, so dataStart remains 0 and load-more
					// stays disabled as refreshData left it.
					topRefreshBottomLoadMoreView.finishRefresh(false);
					isListViewDataReplaceable = true;
					topRefreshBottomLoadMoreView.setRefreshEnable(false);
				}	
				// Cleared on both paths so that the guard in refreshData lets the next refresh
				// through.
				isRefreshing = false;
			}
		};
			
		
		
		@Override
		protected void init() {
		
		listView.setSelector(R.drawable.transparent_bg_shape);
			topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
			topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		}

		@Override
		protected int getContentLayoutId() {
			return R.layout.my_collection_activity;
		}

		@Override
		protected void onWidgetClick(View view) {
		}

		@Override
		protected String getTitleText() {
			return "我的收藏";
		}
		
		/**
		 * Only the first request receives true; refreshData clears this flag right after sending,
		 * so later refreshes and every load-more pass false.
		 */
		private boolean isFirstLoadData = true;
		
		@Override
		protected void onLoadViewFinish(){
			refreshData();
		}
		
		@InheritedActionMarker
		private boolean onJsonMap(@NullableString(text="0")@Named(name="total")int total){
			if(total==0) {
				emptyContainerView.setVisibility(View.VISIBLE);
			}
			else {
				emptyContainerView.setVisibility(View.GONE);
			}			
			return true;			
		}
		
		
		final void loadMoreData(){		
			sendNetworkRequestOnHorizontalProgress(RequestFactory.petCollectionsRequest(dataStart, DATA_MAX), loadMoreNetworkCallback,isFirstLoadData);
		}	
		
		//是否有更多数据
		final void setNoLoadMore(){
			// Example with DATA_MAX 30 and total 45: after a refresh dataStart becomes 30, which
			// is below 45, so load-more is enabled. After the next page it becomes 60, which
			// reaches 45, so load-more is disabled and the footer is shown. A total of 0 disables
			// load-more after the first page.
			dataStart+=DATA_MAX;
			if(dataStart>=total){	
				topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
				
				if(listViewFooter==null)
					listViewFooter=getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
				
				// The footer is added only when the list has no footers, so reaching the end
				// repeatedly does not stack copies of it.
				if(listView.getFooterViewsCount()==0)
					listView.addFooterView(listViewFooter);			
			}else{

				// Takes the footer away when a later refresh finds more items than one page after
				// the end had been reached.
				if(listViewFooter!=null&&listView.getFooterViewsCount()>0){
					listView.removeFooterView(listViewFooter);
				}
				topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
			}	
		}
		
		boolean isListViewDataReplaceable(){
			return isListViewDataReplaceable;
		}
		
		
	public void refreshData(){
		if(isRefreshing) return;
		// Load-more is disabled for the length of the refresh so that a load-more is not started
		// against the offset being reset; setNoLoadMore enables it again.
		topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
		isRefreshing = true;
		isListViewDataReplaceable = true;
		dataStart = 0;
		sendNetworkRequestOnHorizontalProgress(RequestFactory.petCollectionsRequest(dataStart, DATA_MAX), refreshNetworkCallback,isFirstLoadData);
		isFirstLoadData = false;
	}
	
	public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder holder, String listViewDataKey, int position){

	}
	
		class ViewHolder{
			@Named(name="petHeader")
			@ImageLayout(rows=R.drawable.icon_default_pet_header)
			@Ignored
			private ImageView petHeaderImageView;
			@Named(name="petGender")
			@ArrayOptions(elementType=PetGender.class)
			private ImageView petGenderImageView;
			@Named(name="petNickName")
			private TextView petNickNameTextView;
			@Named(name="petPrice")
			@Formatted(precision=2,mode=Mode.DECIMAL)
			@TextOptions(label="￥")
			private TextView petPriceTextView;

			
			@Named(name="petCreateTime")
			@Wrapper(target=DateFormatPattern.YEAR2_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
			@TextOptions(label="建档时间：")
			@NullableString(text="建档时间异常")
			private TextView petCreateTimeTextView;
			
			@Named(name="petDesc")
			private TextView petDescTextView;
			
			@Named(name="petRecommendation")
			@ArrayOptions(elementType=PetRecommendationRed.class)
			private ImageView petRecommendationImageView;
			
			//	user
			@Named(name="petOwner/userNickName")
			private TextView userNickNameTextView;
			
			@Named(name="petOwner/userCredit")
			@Formatted(precision=2,mode=Mode.PERCENTAGE)
			private TextView userCreditTextView;
			
			
			@Named(name="petLabel[0]")
			private TextView petLabelTextView1;
			@Named(name="petLabel[1]")
			private TextView petLabelTextView2;
			@Named(name="petLabel[2]")
			private TextView petLabelTextView3;
			@Named(name="petLabel[3]")
			private TextView petLabelTextView4;
			
			private TextView petBirthAndBreedDescTextView;
			
			
			private TextView petLocationTextView;
	      /**
	       * Fills the age-and-breed line from petBirth and breedDesc, and the location line by
	       * joining province, city and district with no separator. It then shows as many of the
	       * four label views as there are labels. For example, three labels show views 1 to 3 and
	       * hide view 4. A null list hides all four, while five or more labels match no branch and
	       * leave the views as the previous row set them.
	       */
	      @InheritedActionMarker
			private boolean speciallyDeal(
						@Named(name="petBirth")long petbirth,
						@Named(name="breedDesc")String petbreedDesc,
						@Named(name="addressDesc/provinceDesc")@TextOptions(readonly=true)String provinceDesc,
						@Named(name="addressDesc/cityDesc")@TextOptions(readonly=true)String cityDesc,
						@Named(name="addressDesc/districtDesc")@TextOptions(readonly=true)String districtDesc,
						@Named(name="petLabel")ArrayList<String> labeles){
				
				petBirthAndBreedDescTextView.setText(TextUtils2.formatAgeWithBreed(petbirth, petbreedDesc));
				petLocationTextView.setText(provinceDesc+cityDesc+districtDesc);
				if(labeles!=null){
					if(labeles.size()==4){
						petLabelTextView1.setVisibility(View.VISIBLE);
						petLabelTextView2.setVisibility(View.VISIBLE);
						petLabelTextView3.setVisibility(View.VISIBLE);
						petLabelTextView4.setVisibility(View.VISIBLE);
					}else if(labeles.size()==3){

						petLabelTextView1.setVisibility(View.VISIBLE);
						petLabelTextView2.setVisibility(View.VISIBLE);
						petLabelTextView3.setVisibility(View.VISIBLE);
						petLabelTextView4.setVisibility(View.GONE);
					}else if(labeles.size()==2){
						petLabelTextView1.setVisibility(View.VISIBLE);
						petLabelTextView2.setVisibility(View.VISIBLE);
						petLabelTextView3.setVisibility(View.GONE);
						petLabelTextView4.setVisibility(View.GONE);
					}else if(labeles.size()==1){
						petLabelTextView1.setVisibility(View.VISIBLE);
						petLabelTextView2.setVisibility(View.GONE);
						petLabelTextView3.setVisibility(View.GONE);
						petLabelTextView4.setVisibility(View.GONE);
					}else if(labeles.size()==0){
						petLabelTextView1.setVisibility(View.GONE);
						petLabelTextView2.setVisibility(View.GONE);
						petLabelTextView3.setVisibility(View.GONE);
						petLabelTextView4.setVisibility(View.GONE);
					}
				}else{
					petLabelTextView1.setVisibility(View.GONE);
					petLabelTextView2.setVisibility(View.GONE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				}
				
				return true;
			}

		}	

	/**
	 * Opens the detail screen for the tapped row's petId, always passing false in the place where
	 * MyCommentsListActivity passes whether the viewer is the owner.
	 */
	public void onItemClick(JsonBaseAdapter adapter, ViewHolder holder, View view,int position,
			@Named(name="reportId") long reportId,
			@Named(name="petId") long petId){
		AppHelper.showPetFileDetailActivity(this, petId, false);
		
	}
}
