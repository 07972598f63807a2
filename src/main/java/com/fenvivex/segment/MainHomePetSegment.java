/*
 * Shows a horizontal strip of pets on the home screen, fetched as one fixed page of 15 from offset
 * 0, with a "more" widget that opens the quality pet file list. Each row is held in ViewHolder,
 * whose @Named strings are paths into the row's data such as petOwner/userId.
 * setupConvertViewMethod fills the texts that need combining (age with breed, the three address
 * parts) and shows one label view per petLabel element, up to four. refreshData runs from initView
 * and again whenever MainHomeSegment's pull-to-refresh fires. onJsonMap sets the item click, which
 * opens the pet detail and says whether the signed-in user owns the pet.
 */
package com.fenvivex.segment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Flags;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.TaskCallback;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.HorizontalListView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class MainHomePetSegment extends BaseSegment {

	/**
	 * The ViewBinding ties this list to ViewHolder and the main_home_pet_item layout; its prefix
	 * string is the name of setupConvertViewMethod below, and onJsonMap sets this list's item
	 * click listener.
	 */
	@FieldFlag
	@ViewBinding(target = ViewHolder.class, id = R.layout.main_home_pet_item, prefix = "setupConvertViewMethod")
	@Named(name = "pets")
	private HorizontalListView horizontalListView;

	/**
	 * Clicks on this view are handled by the R.id.moreWidget case of onWidgetClick.
	 */
	@Flags(enabled = true)
	@ViewMapClickable
	private View moreWidget;

	/**
	 * Row holder; onJsonMap's click handler reads it back from the clicked view's tag, and the
	 * plain long fields userId and petId are read only there.
	 */
	static class ViewHolder {
		// 左上角头像
		@Named(name = "petHeader")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.failure_bg_250)
		private ImageView petHeaderImageView;

		// 右上角性别
		@Named(name = "petGender")
		@ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male, R.drawable.icon_female, R.drawable.transparent_bg_shape })
		private ImageView petGenderImageView;

		// 右上角红框
		@ArrayOptions(elementType = PetRecommendationRed.class)
		@Named(name = "petRecommendation")
		private ImageView petRecommendationImageView;

		// 右下角创建时间
		@Wrapper(target = DateFormatPattern.YEAR4_DASH_MONTH2_DASH_DAY2)
		@Named(name = "petCreateTime")
		private TextView petCreatTimeTextView;

		// 标题栏
		// 名字
		@Named(name = "petNickName")
		private TextView petNameTextView;
		// 品种 年龄
		private TextView petBreedDescTextView;
		// 价格
		@Formatted(mode = Formatted.Mode.DECIMAL, precision = 2)
		@Named(name = "petPrice")
		@TextOptions(label = "￥")
		private TextView petPriceTextView;

		// 用户名字
		@Named(name = "petOwner/userNickName")
		private TextView userNickNameTextView;
		// 所在城市
		private TextView petAddressTextView;
		// 用户信用度
		@Named(name = "petOwner/userCredit")
		@Formatted(mode = Formatted.Mode.PERCENTAGE, precision = 2)
		private TextView userCreditTextView;
		// 用户ID
		@FieldFlag
		@Named(name = "petOwner/userId")
		long userId;
		// 领养目的
		@Named(name = "purpose/purposeDesc")
		private TextView petPurposeTextView;

		// 内容
		// 简介
		@NullableString(text = "没有填写简介")
		@Named(name = "petDesc")
		@TextOptions(hidden = true)
		private TextView petDescTextView;

		// 标签
		@Named(name = "petLabel[0]")
		private TextView petLabel1TextView;
		/**
		 * Label views 1 to 4 map to petLabel indices 0 to 3; setupConvertViewMethod hides any view
		 * whose index is past the array's length.
		 */
		@Named(name = "petLabel[1]")
		private TextView petLabel2TextView;
		@Named(name = "petLabel[2]")
		private TextView petLabel3TextView;
		@Named(name = "petLabel[3]")
		private TextView petLabel4TextView;

		// 不参与ListView
		// 用于跳转PetFileDetail
		@FieldFlag
		long petId;
	}

	/**
	 * Uses INHERENT, as MainHomeUserSegment does, while the parent MainHomeSegment uses HIDEABLE.
	 */
	public MainHomePetSegment() {
		super(DisappearPattern.INHERENT);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.main_home_pet_segment;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
			case R.id.moreWidget :
				// The "more" widget opens the full quality pet list in its own activity, since
				// this strip only ever holds the first 15 pets.
				AppHelper.showQualityPetFileListActivity(getBaseSegmentActivity());
				break;

			default :
				break;
		}
	}

	@Override
	protected void initView(View view) {
		// Loads as soon as the view is set up; later reloads come from MainHomeSegment calling
		// refreshData on pull-to-refresh.
		refreshData();
	}

	public void refreshData() {
		// Always asks for offset 0 and 15 items, so there is no paging here. The trailing true is
		// passed on every call, where MainHomeUserSegment passes its isFirstLoadData flag instead.
		sendNetworkRequestOnSegment(RequestFactory.queryPetsRequest(0, 15), new TaskCallback<Object>() {

			@Override
			public void onProgressUpdate(ProgressStep progressStep) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostResultFromCache(NetworkResult networkResult, Object root) {
			}

			@Override
			public void onPostResultFormServer(NetworkResult networkResult, Object root) {
			}

			// Returns true once the cached copy is older than 60 * 60 * 1000 = 3,600,000 ms; e.g.
			// a cache written 50 minutes ago gives 3,000,000 and false, one written 70 minutes ago
			// gives 4,200,000 and true.
			@Override
			public boolean onGetResultFromCacheOnAsynchronousThread(long requestTime, long cacheTime, NetworkResult networkResult, Object root) {
				// 缓存是否已超过一小时
				return System.currentTimeMillis() - cacheTime > 60 * 60 * 1000;
			}

			@Override
			public void onCancelTask() {
			}

		}, true);
	}

	@Override
	public void onWillShow() {
		super.onWillShow();
	}

	// 设置ListView的数据处理
	public void setupConvertViewMethod(@SuppressWarnings("rawtypes") JsonBaseAdapter adapter, ViewHolder item, String key, int position, @Named(name = "petBirth") long petBirth, @Named(name = "breedDesc") String breedDesc, @Named(name = "addressDesc/provinceDesc") @TextOptions(readonly = true) String addressDescProvinceDesc, @Named(name = "addressDesc/cityDesc") @TextOptions(readonly = true) String addressDescCityDesc, @Named(name = "addressDesc/districtDesc") @TextOptions(readonly = true) String addressDescDistrictDesc, @Named(name = "petLabel") JsonNode root) {

		// petBreedDescTextView has no @Named path of its own, so its text is built here from the
		// raw petBirth and breedDesc parameters.
		item.petBreedDescTextView.setText(TextUtils2.formatAgeWithBreed(petBirth, breedDesc));
		// Province, city and district are joined with no separator, e.g. parts A, B and C give
		// ABC.
		item.petAddressTextView.setText(new StringBuilder(String.valueOf(addressDescProvinceDesc)).append(addressDescCityDesc).append(addressDescDistrictDesc).toString());

		// With no petLabel node all four label views are hidden; INVISIBLE keeps their space in
		// the layout, so the row does not change size.
		if (root == null) {
			item.petLabel1TextView.setVisibility(View.INVISIBLE);
			item.petLabel2TextView.setVisibility(View.INVISIBLE);
			item.petLabel3TextView.setVisibility(View.INVISIBLE);
			item.petLabel4TextView.setVisibility(View.INVISIBLE);
		} else {
			try {
				// Shows the first n label views for an array of length n, capped at four; e.g.
				// length 2 shows labels 1 and 2 and hides 3 and 4, length 6 shows all four, and
				// length 0 hides all four.
				if (root.getArrayLength() >= 4) {
					item.petLabel1TextView.setVisibility(View.VISIBLE);
					item.petLabel2TextView.setVisibility(View.VISIBLE);
					item.petLabel3TextView.setVisibility(View.VISIBLE);
					item.petLabel4TextView.setVisibility(View.VISIBLE);
				} else if (root.getArrayLength() == 3) {
					item.petLabel1TextView.setVisibility(View.VISIBLE);
					item.petLabel2TextView.setVisibility(View.VISIBLE);
					item.petLabel3TextView.setVisibility(View.VISIBLE);
					item.petLabel4TextView.setVisibility(View.INVISIBLE);
				} else if (root.getArrayLength() == 2) {
					item.petLabel1TextView.setVisibility(View.VISIBLE);
					item.petLabel2TextView.setVisibility(View.VISIBLE);
					item.petLabel3TextView.setVisibility(View.INVISIBLE);
					item.petLabel4TextView.setVisibility(View.INVISIBLE);
				} else if (root.getArrayLength() == 1) {
					item.petLabel1TextView.setVisibility(View.VISIBLE);
					item.petLabel2TextView.setVisibility(View.INVISIBLE);
					item.petLabel3TextView.setVisibility(View.INVISIBLE);
					item.petLabel4TextView.setVisibility(View.INVISIBLE);
				} else {
					item.petLabel1TextView.setVisibility(View.INVISIBLE);
					item.petLabel2TextView.setVisibility(View.INVISIBLE);
					item.petLabel3TextView.setVisibility(View.INVISIBLE);
					item.petLabel4TextView.setVisibility(View.INVISIBLE);
				}
			} catch (JsonFormatException e) {
				// If the node cannot be read as an array the error is only logged, and the label
				// views keep the visibility they had before this call.
				Logger.printStackTrace(e);
			}
		}
	}

	// 设置ListView的单击事件
	@InheritedActionMarker
	void onJsonMap() {
		// Sets the list's item click listener; the handler does not use position or id and reads
		// everything from the clicked view's holder.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each row view's tag being a JsonBaseAdapter.ViewHolderTag holding this
				// class's ViewHolder; any other tag type would throw ClassCastException.
				JsonBaseAdapter.ViewHolderTag viewHolderTag = (JsonBaseAdapter.ViewHolderTag) view.getTag();
				ViewHolder item = (ViewHolder) viewHolderTag.getHolder();
				User user = Properties.getUser();
				// With no signed-in user isOwner is false; otherwise the owner id from
				// petOwner/userId is compared with the user's id, e.g. 42 against 42 gives true.
				boolean isOwner = user == null ? false : item.userId == user.getId();
				AppHelper.showPetFileDetailActivity(getBaseSegmentActivity(), item.petId, isOwner);
			}
		});
	}
}
