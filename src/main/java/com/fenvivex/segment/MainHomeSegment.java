/*
 * Hosts the home screen: a scroll view holding four child segments (advertisement, function, pet
 * and user), each appeared into its own FrameLayout, plus a pull-to-refresh and load-more view.
 * initView creates the four children and only then registers the listeners. A refresh reloads all
 * four children, load-more pages only the user list, and each cancel stops the matching children's
 * requests. Scrolling by more than 10 shows or hides the parent MainTabSegment's bottom part. When
 * the segment is shown again, it scrolls back to the top unless the user has scrolled past the
 * title bar and all modules.
 */
package com.fenvivex.segment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.ObservableScrollView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

/**
 * MainHomeAdvertisementSegment、MainHomeFunctionSegment、MainHomePetSegment、
 * MainHomeUserSegment各以一个FrameLayout作为其Content View.
 * MainHomeUserSegment需要TopRefreshBottomLoadMoreView。
 */
public class MainHomeSegment extends BaseSegment {

	/**
	 * Public because MainHomeUserSegment reaches it through getParentSegment() to end load-more
	 * and toggle it; the same instance is also passed to that child's constructor.
	 */
	public TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
	private ScrollView scrollView;

	/**
	 * The children are null until initView; the listeners that call into them are registered only
	 * at the end of initView, after all four exist.
	 */
	MainHomePetSegment petSegment;
	MainHomeUserSegment userSegment;
	MainHomeAdvertisementSegment advertisementSegment;
	MainHomeFunctionSegment functionSegment;

	public MainHomeSegment() {
		super(DisappearPattern.HIDEABLE);
	}

	private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {

		@Override
		public boolean onLoad() {
			// 刷新广告、功能、宠物展示、用户模块
			advertisementSegment.refreshData();
			functionSegment.refreshData();
			petSegment.refreshData();
			userSegment.refreshData();
			return true;
		}

		@Override
		public boolean onCancel() {
			// 停止刷新
			advertisementSegment.cancelNetworkRequests();
			functionSegment.cancelNetworkRequests();
			petSegment.cancelNetworkRequests();
			userSegment.cancelNetworkRequests();
			return true;
		}
	};

	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {

		@Override
		public boolean onLoad() {
			// 展示更多用户
			userSegment.loadMoreData();
			return true;
		}

		@Override
		public boolean onCancel() {
			// 停止加载更多用户
			userSegment.cancelNetworkRequests();
			return true;
		}
	};

	private ObservableScrollView.OnScroolListener onScroolListener = new ObservableScrollView.OnScroolListener() {

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int currentScrollX, int currentScrollY, int oldScrollX, int oldScrollY) {
			// Ignores moves of 10 or less; scrolling up (a smaller Y) passes true, scrolling down
			// passes false. E.g. Y going from 300 to 280 is a move of 20 up, so
			// showOrHideBottomPart(true) is called.
			if (Math.abs(oldScrollY - currentScrollY) > 10) {
				((MainTabSegment) getParentSegment()).showOrHideBottomPart(currentScrollY < oldScrollY);
			}
		}
	};

	// Content以内布局
	private FrameLayout petSegmentContentView;
	private FrameLayout userSegmentContentView;
	private FrameLayout advertisementSegmentContentView;
	private FrameLayout functionSegmentContentView;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.main_home_segment;
	}

	@Override
	protected void onWidgetClick(View view) {
	}

	@Override
	protected void initView(View view) {
		// Each child's appear gets this segment as parent and its FrameLayout's id as container;
		// the user segment also gets the refresh view so it can end refreshes and toggle
		// load-more.
		advertisementSegment = new MainHomeAdvertisementSegment();
		advertisementSegment.appear(getBaseSegmentActivity(), this, advertisementSegmentContentView.getId());
		functionSegment = new MainHomeFunctionSegment();
		functionSegment.appear(getBaseSegmentActivity(), this, functionSegmentContentView.getId());
		petSegment = new MainHomePetSegment();
		petSegment.appear(getBaseSegmentActivity(), this, petSegmentContentView.getId());
		userSegment = new MainHomeUserSegment(topRefreshBottomLoadMoreView);
		userSegment.appear(getBaseSegmentActivity(), this, userSegmentContentView.getId());

		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
	}

	@Override
	public void onDidShow() {
		super.onDidShow();
		// 未滚动超出标题栏与各模块的总高度时，回到顶部
		if (scrollView.getScrollY() <= DisplayUtil.getTitleBarHeight() + advertisementSegmentContentView.getHeight() + functionSegmentContentView.getHeight() + petSegmentContentView.getHeight() + userSegmentContentView.getHeight())
			scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onDidStash() {
		super.onDidStash();
	}
}
