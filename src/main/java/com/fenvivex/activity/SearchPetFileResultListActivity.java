/*
 * Shows a paged list of pets found by a search, where the search can be a keyword, a set of
 * filters, or both. init reads the starting criteria from the launching Intent, shows them as a
 * summary line, and requests the first page. Later requests come from three places: the search
 * button, which drops all filters; the filter screen's result callback, which replaces them; and
 * the pull-to-refresh and load-more listeners. Every request passes the same shared criteria
 * fields to RequestFactory.searchPetsRequest. The two result callbacks advance start by max and
 * turn off load-more once start reaches total.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.AddressCode;
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetGender;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

public class SearchPetFileResultListActivity extends BaseActivity {
	
	TopRefreshBottomLoadMoreView freshAndLoadView;
	/**
	 * Rows come from the "pets" key and are bound to ViewHolder using my_collection_list_item. The
	 * binding names setupConvertViewMethod, onItemClick and isReplaceable as its prefix, suffix
	 * and description methods.
	 */
	@Named(name = "pets")
	@ViewBinding(target = ViewHolder.class, id = R.layout.my_collection_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isReplaceable")
	ListView fileListView;
	@ViewMapClickable
	private TextView searchTextView;
	EditText searchEditText;
	TextView indexTextView;
	LinearLayout searchLayout;
	View emptyContainerView;
	
	/**
	 * The keys for the Intent extras read in init. Callers must put the matching Serializable type
	 * (PetType, Address, PetPurpose) or the casts in init throw.
	 */
	public static final String SEARCH_PET_TYPE = "petType";
		
	public static final String SEARCH_ADDRESS = "address";
	
	public static final String SEARCH_KEY_WORD = "keyword";
	
	public static final String SEARCH_PURPOSE="purpose";
	
	public static final String SEARCH_BREEDCODE="breedCode";
	
	public static final String SEARCH_BREEDNAME="breedName";
	
	PetType petType;
	
	PetPurpose purpose;
	
	Address address;
	
	String keyword = "";
	
	String typeCode = "";
	
	/**
	 * -1 means no breed filter; init and the filter callback both test for it. When it is set,
	 * init clears the keyword.
	 */
	long breedCode = -1;
	
	/**
	 * The sort code sent to the server; -1 means unset. The filter callback labels 0, 1 and 2 as
	 * recommendation, newest and price.
	 */
	int order = -1;
	
	int purposeInt = -1;
	
	AddressCode addressCode = null;
	
	ArrayList<String> label = new ArrayList<String>();
	
	/**
	 * The paging offset sent with each request. refreshData resets it to 0, and each successful
	 * response adds max (30) to it.
	 */
	int start = 0;
	
	int max = 30;
	
	@Named(name="total")
	int total;
	
	PetBreed petBreed;
	
	private String breedName;

	/**
	 * Builds the criteria from the Intent. A breed code takes precedence over the keyword. Without
	 * a breed, the keyword is placed in the search box. Each present filter adds a piece of text
	 * to the summary line. The first page is requested only when an Intent exists.
	 */
	@Override
	protected void init() {
		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra(SEARCH_KEY_WORD);
			breedCode = intent.getLongExtra(SEARCH_BREEDCODE, -1);
			breedName = intent.getStringExtra(SEARCH_BREEDNAME);
			address = (Address) intent.getSerializableExtra(SEARCH_ADDRESS);
			petType = (PetType) intent.getSerializableExtra(SEARCH_PET_TYPE);
			purpose = (PetPurpose)intent.getSerializableExtra(SEARCH_PURPOSE);
			StringBuilder index = new StringBuilder();
			if (petType != null) {
				index.append("宠物类型：" + petType.getDesc()+ " ");
				typeCode = petType.getCode() + "";
			}
			// The breed label has the pet-type prefix only when no PetType was given. For example,
			// breedName "X" with no type appends "宠物类型：X；".
			if (breedCode != -1) {
				keyword = "";
				petBreed = new PetBreed();
				petBreed.setCode((int)breedCode);
				if (!TextUtils2.isBlank(breedName)) {
					petBreed.setDesc(breedName);
					if (petType != null) {
						index.append(breedName + "；");
					} else {
						index.append("宠物类型：" + breedName + "；");
					}
				}else {
					petBreed.setDesc("");
				}
			}else {
				searchEditText.setText(keyword);
				indexTextView.setVisibility(View.VISIBLE);
			}
			if (purpose != null) {
				if (!TextUtils2.isBlank(purpose.getPurposeDesc())) {
					index.append("宠物用途：" + purpose.getPurposeDesc() + "；");
				}
				purposeInt = purpose.getPurposeCode();
			}

			// Each address level present becomes a string code for the request; a missing level
			// leaves that code unset.
			if (address != null) {
				addressCode = new AddressCode();
				if (address.getProvince() != null) {
					addressCode.setProvinceCode(address.getProvince()
							.getCode() + "");
				}
				if (address.getCity() != null) {
					addressCode.setCityCode(address.getCity().getCode() + "");
				}
				if (address.getDistrict() != null) {
					addressCode.setDistrictCode(address.getDistrict().getCode()
							+ "");
				}
				String addressStr = "地区：" + address.getProvinceCityDistrict();
				addressStr = addressStr + "；" + "  ";
				index.append(addressStr);
			}else {
				addressCode = null;
			}
			
			// Six characters equals the length of the "已筛选项目：" prefix, so only that heading is
			// coloured pet_red and the filter text stays in the default colour.
			if (!TextUtils2.isBlank(index.toString())) {
				index.insert(0, "已筛选项目： ");
				SpannableStringBuilder style = new SpannableStringBuilder(
						index.toString());
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.pet_red)), 0, 6,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				indexTextView.setText(style);
				indexTextView.setVisibility(View.VISIBLE);
			}
			refreshData();
		}
		footView = this.getLayoutInflater().inflate(
				R.layout.no_load_more_list_footer, null);
		freshAndLoadView.setOnRefreshListener(onRefreshListener);
		freshAndLoadView.setOnLoadMoreListener(onLoadMoreListener);
		// The filter button opens the filter screen with the current criteria. The chosen values
		// come back through selectFilterCallBack.
		super.addTitleImageFunction(R.drawable.filter_icon_selector,
				new OnTitleWidgetClickCallback() {
					@Override
					public void onClick(
							View widget,
							int id) {
						AppHelper.showFilterPetFilesListActivity(
								SearchPetFileResultListActivity.this,
								selectFilterCallBack, order,
								petType, petBreed, address, purpose, label);
					}
				});
	}
	
	/**
	 * Starts a new result set from offset 0. It flags the data as replaceable, takes the end
	 * footer off and re-enables load-more, because an earlier search may have reached the end.
	 */
	final void refreshData() {
		start = 0;
		isListViewDataReplaceable = true;
		fileListView.removeFooterView(footView);
		freshAndLoadView.setLoadMoreEnable(true);
		super.sendNetworkRequestOnHorizontalProgress(RequestFactory.searchPetsRequest(keyword,
				typeCode, breedCode, order, purposeInt, addressCode, label,
				start, max), refreshDataCallBack);
	}

	/**
	 * Requests the next page from the current start. The false flag tells isReplaceable that this
	 * page follows rows already shown.
	 */
	final void loadMoreData() {
		isListViewDataReplaceable = false;
		super.sendNetworkRequestOnHorizontalProgress(RequestFactory.searchPetsRequest(keyword,
				typeCode, breedCode, order, purposeInt, addressCode, label,
				start, max), loadMoreDataCallback);
	}
	
	View footView;
	
	/**
	 * Pull-to-refresh reloads from the first page; cancelling drops any request in flight.
	 */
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
	 * Handles a first-page response. On success it shows the empty view when total is 0 or less.
	 * It then advances start and, if start has reached total, adds the end footer and disables
	 * load-more. For example, with total 45, start becomes 30 and load-more stays on.
	 */
	private DefaultObjectTaskCallback refreshDataCallBack = new DefaultObjectTaskCallback() {
		
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// A null result returns before finishRefresh, so the refresh indicator is not finished
			// by this call.
			if(result == null) {
				return ; 
			}
			if(result.isSuccess()) {
				if (total <= 0) {
					emptyContainerView.setVisibility(View.VISIBLE);
				} else {
					emptyContainerView.setVisibility(View.GONE);
				}
				start += max;
				if (start >= total) {
					fileListView.addFooterView(footView);
					freshAndLoadView.setLoadMoreEnable(false);
				}
			} else {
				emptyContainerView.setVisibility(View.VISIBLE);
			}
			freshAndLoadView.finishRefresh(true); 
		}
		
	};
	
	/**
	 * Handles a later page. Continuing the total 45 example, start goes from 30 to 60, which is at
	 * least 45, so the footer is added and load-more stops. A failed response leaves start
	 * unchanged, so the next load-more asks for the same offset again.
	 */
	private DefaultObjectTaskCallback loadMoreDataCallback = new DefaultObjectTaskCallback() {
		
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if(result == null) {
				return ; 
			}
			if(result.isSuccess()) {
				start += max;
				if (start >= total) {
					fileListView.addFooterView(footView);
					freshAndLoadView.setLoadMoreEnable(false);
				}
			} 
			freshAndLoadView.finishLoadMore(true);
		}
	};
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.search_pet_file_result_list_activity;
	}

	/**
	 * The search button runs a plain text search. It clears every filter field, hides the summary
	 * line and reloads from offset 0 with only the typed text.
	 */
	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.searchTextView:
			keyword = searchEditText.getText() + "";
			typeCode = null;
			breedCode = -1;
			order = -1;
			purposeInt = -1;
			addressCode = null;
			label = null;
			indexTextView.setText("");
			indexTextView.setVisibility(View.GONE);
			petBreed = null;
			refreshData();
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "搜索结果";
	}
	
	/**
	 * Scroll tracking state: the last first-visible position and the last vertical position, used
	 * by the scroll listener to tell the scroll direction.
	 */
	int mListViewFirstItem = 0, mScreenY = 0;
	
	/**
	 * Named as the binding's prefix method and called once per bound row; its body is empty, so
	 * rows are filled from the annotations alone.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter jsonAdpter, ViewHolder holder, String code, int position) {
	}

	/**
	 * Reports the flag set by refreshData (true) or loadMoreData (false) for the binding that
	 * names it as description.
	 */
	boolean isReplaceable() {
		return isListViewDataReplaceable;
	}

	private boolean isListViewDataReplaceable = false;
	
	/**
	 * Called for a tapped row with values taken from its "reportId" and "petId" keys. It opens the
	 * pet detail screen for petId.
	 */
	public void onItemClick(JsonBaseAdapter adpter, ViewHolder holder, View currentView, int position, @Named(name = "reportId") long reportId,
			@Named(name = "petId") long petId) {
		AppHelper.showPetFileDetailActivity(this, petId, false);
	}
	
	/**
	 * Hides the search bar when the first visible row moves forward, and shows it when that row
	 * moves back. When the first row is unchanged, the stored position is compared instead.
	 * animationMoving and hasSearchBar keep a second hide from starting while one runs.
	 */
	private void setListViewOnScrollLisner() {
		fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (fileListView.getChildCount() > 0) {
					fileListView.getChildAt(firstVisibleItem);
					int[] location = new int[2];
					if (firstVisibleItem != mListViewFirstItem) {
						if (firstVisibleItem > mListViewFirstItem) {
							if (!animationMoving && hasSearchBar) {
								startHideAnimation();
							}
						} else {
							if (!hasSearchBar) {
								startShowAnimation();
							}
						}
						mListViewFirstItem = firstVisibleItem;
						mScreenY = location[1];
					} else {
						if (mScreenY > location[1]) {
							if (!animationMoving && hasSearchBar) {
								startHideAnimation();
							}
						} else if (mScreenY < location[1]) {
							if (!animationMoving && !hasSearchBar) {
								startShowAnimation();
							}
						}
						mScreenY = location[1];
					}
				}
			}
		});
	}

	/**
	 * Set true by each animation's start callback and false by its end callback. hasSearchBar
	 * changes to false when a hide starts and to true when a show ends.
	 */
	boolean animationMoving = false;
	boolean hasSearchBar = true;

	/**
	 * Slides the search layout up by its height plus 20dp over 500 ms. When the slide ends, the
	 * layout is set to GONE so it stops taking space.
	 */
	final void startHideAnimation() {
		int y = searchLayout.getHeight()+DisplayUtil.dpToPx(this, 20);
		animationMoving = false;
		Animation mHiddenAction = new TranslateAnimation(0, 0,
				DisplayUtil.dpToPx(this, 0), -y);
		mHiddenAction.setDuration(500);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationMoving = true;
				hasSearchBar = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationMoving = false;
				searchLayout.clearAnimation();
				searchLayout.setVisibility(View.GONE);
			}
		});
		searchLayout.startAnimation(mHiddenAction);
	}

	/**
	 * Makes the layout visible before animating, so the slide from -(height + 20dp) down to 0 runs
	 * on a shown view. Only after the slide ends does hasSearchBar become true again.
	 */
	final void startShowAnimation() {
		searchLayout.setVisibility(View.VISIBLE);
		int y = searchLayout.getHeight()+DisplayUtil.dpToPx(this, 20);
		animationMoving = false;
		Animation mHiddenAction = new TranslateAnimation(0, 0,
				-y, 0);
		mHiddenAction.setDuration(500);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationMoving = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationMoving = false;
				hasSearchBar = true;
				searchLayout.clearAnimation();
			}
		});
		searchLayout.startAnimation(mHiddenAction);
	}
	
	/**
	 * Applies the filter screen's result when it returns RESULT_OK and rebuilds the summary line
	 * in a fixed order: address, type and breed, labels, purpose, then sort. Any filter missing
	 * from the result is reset to its "none" value. The keyword is re-read from the search box, so
	 * text and filters are sent together.
	 */
	ActivityResultCallback selectFilterCallBack = new ActivityResultCallback() {

		@Override
		public void onResultCallback(int requestCode, int resultCode,
				Intent intent) {
			if (resultCode == RESULT_OK) {
				String addressStr = "";
				String purposeStr = "";
				String orderStr = "";
				// order changes only when the result carries a value other than -1, so an absent
				// sort keeps the previous one. A value outside 0 to 2 is stored but adds no
				// summary text.
				if (intent
						.getIntExtra("order", -1) != -1) {
					order = intent
							.getIntExtra("order", -1);
					if (order == 0) {
						orderStr = "排序方式：推荐度；  ";
					}
					if (order == 1) {
						orderStr = "排序方式：最新；  ";
					}
					if (order == 2) {
						orderStr = "排序方式：价格；  ";
					}
				}
				petType = (PetType) intent
						.getSerializableExtra("petType");
				address = (Address) intent
						.getSerializableExtra("petAddress");
				purpose = (PetPurpose)intent.getSerializableExtra("petPurpose");
				label = intent
						.getStringArrayListExtra("petLabel");
				petBreed = (PetBreed) intent.getSerializableExtra("petBreed");
				keyword = searchEditText.getText() + "";
				String typeStr;
				if (petType != null) {
					typeCode = petType.getCode() + "";
					typeStr = "宠物类型：" + petType.getDesc() + " ";
				} else {
					typeCode = "";
					typeStr = "";
				}
				if (petBreed != null) {
					breedCode = petBreed.getCode();
					typeStr = typeStr + petBreed.getDesc() + "；  ";
				}else {
					breedCode = -1;
				}
				if (purpose != null) {
					purposeInt = purpose.getPurposeCode();
					purposeStr = "宠物用途：" + purpose.getPurposeDesc() + "；  ";
				}else {
					purposeInt = -1;
				}
				if (address != null) {
					addressCode = new AddressCode();
					if (address.getProvince() != null) {
						addressCode.setProvinceCode(address.getProvince()
								.getCode() + "");
					}
					if (address.getCity() != null) {
						addressCode
								.setCityCode(address.getCity().getCode() + "");
					}
					if (address.getDistrict() != null) {
						addressCode.setDistrictCode(address.getDistrict()
								.getCode() + "");
					}
					addressStr = "地区："
							+ address.getProvinceCityDistrict();
					addressStr = addressStr + "；" + "  ";
				} else {
					addressCode = null;
				}
				// Labels are joined with "、" and closed with "；". For example, ["a","b"] becomes
				// "标签：a、b；  ".
				String lableStr = "";
				if (label != null && label.size() > 0) {
					lableStr = "标签：";
					for (int i = 0; i < label.size(); i++) {
						if (i != label.size() - 1) {
							lableStr = lableStr + label.get(i) + "、";
						} else {
							lableStr = lableStr + label.get(i);
						}
					}
					lableStr = lableStr + "；" + "  ";
				}
				// If every piece is empty, the summary line is hidden rather than showing an empty
				// heading.
				String index = addressStr + typeStr + lableStr + purposeStr + orderStr;
				if (!TextUtils2.isBlank(index)) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							"已筛选项目： " + index);
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.pet_red)), 0, 6,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					indexTextView.setText(style);
					indexTextView.setVisibility(View.VISIBLE);
				} else {
					indexTextView.setVisibility(View.GONE);
				}

				refreshData();
			}
		}
	};

	class ViewHolder {

		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Named(name = "petHeader")
		private ImageView petHeaderImageView;

		@Named(name = "petNickName")
		private TextView petNickNameTextView;

		@Named(name = "petRecommendation")
		@ArrayOptions(elementType = PetRecommendationRed.class)
		private ImageView petRecommendationImageView;

		@Named(name = "petGender")
		@ArrayOptions(elementType = PetGender.class)
		private ImageView petGenderImageView;

		private TextView petBirthAndBreedDescTextView;

		private TextView petLocationTextView;

		@Named(name = "petDesc")
		private TextView petDescTextView;

		@Named(name = "petOwner/userNickName")
		private TextView userNickNameTextView;

		@Formatted(mode = Formatted.Mode.PERCENTAGE, precision = 2)
		@Named(name = "petOwner/userCredit")
		private TextView userCreditTextView;

		@Formatted(mode = Formatted.Mode.DECIMAL, precision = 2)
		@TextOptions(label = "￥")
		@Named(name = "petPrice")
		private TextView petPriceTextView;
		
		@Wrapper(target=DateFormatPattern.YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2)
		@Named(name = "petCreateTime")
		@NullableString(text="建档时间异常")
		@TextOptions(label="建档时间：")
		private TextView petCreateTimeTextView;
		
		/**
		 * 标签1
		 */
		@Named(name = "petLabel[0]")
		private TextView petLabelTextView1;
		/**
		 * 标签2
		 */
		@Named(name = "petLabel[1]")
		private TextView petLabelTextView2;
		/**
		 * 标签3
		 */
		@Named(name = "petLabel[2]")
		private TextView petLabelTextView3;
		/**
		 * 标签4
		 */
		@Named(name = "petLabel[3]")
		private TextView petLabelTextView4;

		/**
		 * Fills the row parts that combine several values. It sets the age-with-breed text and the
		 * province, city and district text joined with no separator. It then shows the first n
		 * label views for n labels, from 0 to 4. A list of more than 4 leaves the label visibility
		 * as it was, and a null list hides all four. It always returns true.
		 */
		@InheritedActionMarker
		private boolean speciallyDeal(
				@Named(name = "petBirth") long petBirthTime,
				@Named(name = "breedDesc") String breedDesc,
				@Named(name = "addressDesc/provinceDesc") @TextOptions(readonly = true) String provinceDesc,
				@Named(name = "addressDesc/cityDesc") @TextOptions(readonly = true) String cityDesc,
				@Named(name = "addressDesc/districtDesc") @TextOptions(readonly = true) String countyDesc,
				@Named(name = "petLabel") ArrayList<String> labels) {
			petBirthAndBreedDescTextView.setText(TextUtils2.formatAgeWithBreed(
					petBirthTime, breedDesc));
			petLocationTextView.setText(provinceDesc + cityDesc + countyDesc);
			if (labels != null) {
				if (labels.size() == 4) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.VISIBLE);
					petLabelTextView4.setVisibility(View.VISIBLE);
				} else if (labels.size() == 3) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.VISIBLE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (labels.size() == 2) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.VISIBLE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (labels.size() == 1) {
					petLabelTextView1.setVisibility(View.VISIBLE);
					petLabelTextView2.setVisibility(View.GONE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				} else if (labels.size() == 0) {
					petLabelTextView1.setVisibility(View.GONE);
					petLabelTextView2.setVisibility(View.GONE);
					petLabelTextView3.setVisibility(View.GONE);
					petLabelTextView4.setVisibility(View.GONE);
				}
			} else {
				petLabelTextView1.setVisibility(View.GONE);
				petLabelTextView2.setVisibility(View.GONE);
				petLabelTextView3.setVisibility(View.GONE);
				petLabelTextView4.setVisibility(View.GONE);
			}
			return true;
		}
	}
}
