/*
 * Builds a discovery screen with five fixed tiles that open pet search results, plus a
 * server-driven grid of pictures. initView sizes the fixed tiles from the screen width, stores
 * that width and calls loadData. A successful discovery result from cache or server calls
 * loadView, which places one image view per entry of items inside frameLayout on a grid whose cell
 * size comes from unit. Fixed tiles go through onWidgetClick and grid pictures through
 * OnItemClickListener, and both open the search result list through AppHelper.
 */
package com.fenvivex.segment;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.DiscoveryBean;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.image.DisplayOptions;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.image.ScaleType;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;

public class MainDiscoverySegment extends BaseSegment {

	/**
	 * Passes DESTROYABLE to BaseSegment, unlike the complaints segment, which uses the no-argument
	 * constructor.
	 */
	public MainDiscoverySegment() {
		super(DisappearPattern.DESTROYABLE);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.coming_soon_layout;
	}

	@Override
	protected void onWidgetClick(View view) {
		// The city tile needs a known current address and shows a toast without one. Each pet tile
		// searches by a PetType with its label and code and no address.
		switch (view.getId()) {
		case R.id.cityImageView:
			Address address1 = Properties.getCurrentAddress();
			if (address1 != null) {
				AppHelper.showSearchPetFileResultList(this.getBaseSegmentActivity(), address1, null);
			} else {
				this.getBaseSegmentActivity().showToast("无法获取当前位置");
			}

			break;
		case R.id.dogImageView:
			PetType type1 = new PetType("狗", 1);
			AppHelper.showSearchPetFileResultList(this.getBaseSegmentActivity(), null, type1);
			break;
		case R.id.catImageView:
			PetType type2 = new PetType("猫", 2);
			AppHelper.showSearchPetFileResultList(this.getBaseSegmentActivity(), null, type2);
			break;
		case R.id.turtleImageView:
			PetType type3 = new PetType("龟", 3);
			AppHelper.showSearchPetFileResultList(this.getBaseSegmentActivity(), null, type3);
			break;
		case R.id.othersImageView:
			PetType type4 = new PetType("其他", 99);
			AppHelper.showSearchPetFileResultList(this.getBaseSegmentActivity(), null, type4);
			break;
		default:
			break;
		}
	}

	@ViewMapClickable
	private ImageView cityImageView;
	@ViewMapClickable
	private ImageView dogImageView;
	@ViewMapClickable
	private ImageView catImageView;
	@ViewMapClickable
	private ImageView turtleImageView;
	@ViewMapClickable
	private ImageView othersImageView;
	View view;
	private DisplayOptions imageConfig = new DisplayOptions();

	{
		imageConfig.scaleType = ScaleType.INSIDE;
	}

	private FrameLayout frameLayout;

	@Override
	protected void initView(View view) {

		WindowManager wm = (WindowManager) this.getBaseSegmentActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// Stored for loadView, which runs only after loadData gets a result.
		screenWidth = width;

		LinearLayout.LayoutParams params = null;
		// At a density where 1dp is 3px, width 1080 gives (1080-36)/2 = 522 for the city tile's
		// side.
		int i = (width - DisplayUtil.dpToPx(12.0F)) / 2;
		params = new LinearLayout.LayoutParams(i, i);

		cityImageView.setLayoutParams(params);

		LinearLayout.LayoutParams params2 = null;
		// Pet tiles are half of that after 4dp, spaced by the 4dp left margin: (522-12)/2 = 255 at
		// the same density.
		int j = (i - DisplayUtil.dpToPx(4.0F)) / 2;
		int k = (i - DisplayUtil.dpToPx(4.0F)) / 2;
		params2 = new LinearLayout.LayoutParams(j, k);
		params2.leftMargin = DisplayUtil.dpToPx(4.0F);

		// One params object is shared by all four pet tiles, so they always get the same size.
		dogImageView.setLayoutParams(params2);

		catImageView.setLayoutParams(params2);

		turtleImageView.setLayoutParams(params2);

		othersImageView.setLayoutParams(params2);

		loadData();
	}

	private void loadData() {
		// Both cache and server results can call loadView, so it may run twice.
		sendNetworkRequestOnSegment(RequestFactory.discoveryRequest(), this, new DefaultObjectTaskCallback() {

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
			public void onPostResultFromCache(NetworkResult networkResult) {
				if (networkResult != null && networkResult.isSuccess()) {
					loadView();
				}
			}

			@Override
			public void onPostResultFormServer(NetworkResult networkResult) {
				if (networkResult != null && networkResult.isSuccess()) {
					loadView();
				}
			}

		}, true);
	}

	@Named(name = "unit")
	private int unit;

	private int screenWidth;

	@Named(name = "items")
	private ArrayList<DiscoveryBean.Item> items;

	@Named(name = "total")
	private int total;

	/**
	 * With screenWidth 1080, 4dp as 12px and unit 4, unitPx is 1068/4 = 267. An item 2 units wide
	 * and 1 high at x 1, y 0 becomes 522 by 255 pixels at left 267, top 0. The 4dp cut leaves a
	 * gap between neighbours.
	 */
	final void loadView() {
		int width = screenWidth - DisplayUtil.dpToPx(4.0F);
		int unitPx = 0;

		// A unit of 0 or less leaves unitPx at 0 instead of dividing by zero.
		if (unit > 0) {
			unitPx = width / unit;
		}
		// unitPx是每单位的像素
		if (items != null) {
			// Clearing first keeps a second call from stacking duplicate pictures.
			frameLayout.removeAllViews();

			for (int i = 0; i < items.size(); i++) {

				ImageView imageView = new ImageView(this.getBaseSegmentActivity());
				// width: 显示的图片宽度
				int w = items.get(i).getWidth() * unitPx - DisplayUtil.dpToPx(4.0F);
				// height: 显示的图片高度
				int h = items.get(i).getHeight() * unitPx - DisplayUtil.dpToPx(4.0F);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);

				// 左侧距离
				params.leftMargin = items.get(i).getX() * unitPx;
				// 顶部距离
				params.topMargin = items.get(i).getY() * unitPx;

				imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(params);
				imageView.setBackgroundResource(R.drawable.number_button_bg_selector);
				imageView.setOnClickListener(new OnItemClickListener(items.get(i)));

				Logger.warn("图片格" + i, "宽=" + (items.get(i).getWidth() * unitPx - DisplayUtil.dpToPx(4.0F)) + "   高="
						+ (items.get(i).getHeight() * unitPx - DisplayUtil.dpToPx(4.0F)) + " 图片原图大小="+items.get(i).getPic().getMeta());
				ImageLoader2.display(this, imageView, items.get(i).getPic(), imageConfig);
				frameLayout.addView(imageView);

			}
		}
	}

	/**
	 * Opens the search list with an empty string plus the held item's breed code and description.
	 */
	public class OnItemClickListener implements View.OnClickListener {
		DiscoveryBean.Item item;

		OnItemClickListener(DiscoveryBean.Item item) {
			this.item = item;
		}

		@Override
		public void onClick(View arg0) {
			AppHelper.showSearchPetFileResultList(MainDiscoverySegment.this.getBaseSegmentActivity(), "", item.getBreedCode(), item.getBreedDesc());
		}

	}

}
