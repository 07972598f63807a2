/*
 * Lets the user pick a province, city and district from three lists loaded over the network, and
 * returns the picked Address to the caller. An Address passed in under REQUEST_KEY seeds the
 * current selections. On load all three lists are hidden and provinces are fetched; each
 * successful result shows its list, scrolls to the current node and, the first time, queries the
 * next level for that node. Tapping a row clears the levels below it and queries the next level,
 * cancelling any pending lower requests. The confirm title action checks that all three levels are
 * chosen before setting RESULT_OK and finishing.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.collection.ArrayMap;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.AddressNode;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.FormNetworkTask;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapContainer;

public class SelectAddressActivity extends BaseActivity {

	/**
	 * Extra key for the Address that preselects province, city and district; it is read in init.
	 */
	public static final String REQUEST_KEY = "request";
	/**
	 * Extra key under which callback() returns the chosen Address.
	 */
	public static final String RESULT_KEY = "result";

	private Address requestAddress;

	@ViewMapContainer
	private ProvinceHolder provinceHolder;
	@ViewMapContainer
	private CityHolder cityHolder;
	@ViewMapContainer
	private DistrictHolder districtHolder;

	/**
	 * Current selections, shared by the holders' click and row-drawing methods and read by
	 * callback(); null means that level is not chosen yet.
	 */
	AddressNode currentProvince;
	AddressNode currentCity;
	AddressNode currentDistrict;

	/**
	 * Pending city and district requests, kept so that a newer query can cancel them; each is
	 * cleared once its server result arrives.
	 */
	FormNetworkTask<Object> queryCityTask;
	FormNetworkTask<Object> queryDistrictTask;
	// the preselected province's cities are loaded automatically only once
	private boolean queryCityFinish = false;

	/**
	 * Cache and server results both go through deal4ProvinceResult, so two results can arrive for
	 * one request; queryCityFinish keeps the second one from querying cities again.
	 */
	private DefaultObjectTaskCallback queryProvinceCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
			deal4ProvinceResult(result);
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			deal4ProvinceResult(result);
		}

		@Override
		public void onCancelTask() {
		}
	};

	/**
	 * Acts only on success: it shows the province list and scrolls to the preselected province if
	 * its code is among the loaded rows, and otherwise to the top. For example, if the preselected
	 * code sits at index 5, the list scrolls to 5 and cities for that code are queried once; a
	 * server result that follows a cache result only scrolls again.
	 */
	final void deal4ProvinceResult(NetworkResult result) {
		if (result != null && result.isSuccess()) {
			provinceHolder.provinceListView.setVisibility(View.VISIBLE);
			if (currentProvince != null) {
				AddressNode entity = provinceHolder.rows.getByKey(currentProvince.getCode());
				if (entity != null) {
					provinceHolder.provinceListView.setSelection(provinceHolder.rows.indexOf(entity));
					if (!queryCityFinish) {
						queryCity(currentProvince.getCode());
						queryCityFinish = true;
					}
				} else {
					provinceHolder.provinceListView.setSelection(0);
				}
			} else {
				provinceHolder.provinceListView.setSelection(0);
			}
		}
	}

	// the preselected city's districts are loaded automatically only once per city query
	boolean queryDistrictFinish = false;
	/**
	 * onPreExecute resets queryDistrictFinish, so each new city request may auto-load districts
	 * for currentCity once.
	 */
	private DefaultObjectTaskCallback queryCityCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
			queryDistrictFinish = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
			deal4CityResult(result);
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			deal4CityResult(result);
			// Only the server result clears the task reference; after a cache result the task
			// stays set.
			queryCityTask = null;
		}

		@Override
		public void onCancelTask() {
		}

	};

	/**
	 * Same pattern as the province handler, one level down. After a user tap currentCity is null,
	 * so the list scrolls to the top and districts are then loaded only by a city click.
	 */
	final void deal4CityResult(NetworkResult result) {
		if (result != null && result.isSuccess()) {
			cityHolder.cityListView.setVisibility(View.VISIBLE);
			if (currentCity != null) {
				AddressNode entity = cityHolder.rows.getByKey(currentCity.getCode());
				if (entity != null) {
					cityHolder.cityListView.setSelection(cityHolder.rows.indexOf(entity));
					if (!queryDistrictFinish) {
						queryDistrict(currentCity.getCode());
						queryDistrictFinish = true;
					}
				} else {
					cityHolder.cityListView.setSelection(0);
				}
			} else {
				cityHolder.cityListView.setSelection(0);
			}
		}
	}

	private DefaultObjectTaskCallback queryDistrictCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
			deal4DistrictResult(result);
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			deal4DistrictResult(result);
			queryDistrictTask = null;
		}

		@Override
		public void onCancelTask() {
		}

	};

	/**
	 * Last level: it only shows the list and scrolls to currentDistrict or to the top, with
	 * nothing further to query.
	 */
	final void deal4DistrictResult(NetworkResult result) {
		if (result != null && result.isSuccess()) {
			districtHolder.districtListView.setVisibility(View.VISIBLE);
			if (currentDistrict != null) {
				AddressNode entity = districtHolder.rows.getByKey(currentDistrict.getCode());
				if (entity != null) {
					districtHolder.districtListView.setSelection(districtHolder.rows.indexOf(entity));
				} else {
					districtHolder.districtListView.setSelection(0);
				}
			} else {
				districtHolder.districtListView.setSelection(0);
			}
		}
	}

	/**
	 * Takes a level from the requested Address as preselected only if it is non-null with a code
	 * above zero; a code of 0 or less leaves that level unselected. It then adds the title action
	 * that calls callback().
	 */
	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		if (bindle != null) {
			requestAddress = (Address) bindle.get(REQUEST_KEY);
			if (requestAddress != null) {
				AddressNode province = requestAddress.getProvince();
				if (province != null && province.getCode() > 0) {
					currentProvince = province;
				}
				AddressNode city = requestAddress.getCity();
				if (city != null && city.getCode() > 0) {
					currentCity = city;
				}
				AddressNode distract = requestAddress.getDistrict();
				if (distract != null && distract.getCode() > 0) {
					currentDistrict = distract;
				}
			}
		}
		addTitleTextFunction("确定", new OnTitleWidgetClickCallback() {

			@Override
			public void onClick(View view, int id) {
				callback();
			}

		});
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.select_address_activity;
	}

	@Override
	protected String getTitleText() {
		return "选择省市区";
	}

	/**
	 * Lists stay invisible until their first successful result makes them visible.
	 */
	@Override
	protected void onLoadViewFinish() {
		provinceHolder.provinceListView.setVisibility(View.INVISIBLE);
		cityHolder.cityListView.setVisibility(View.INVISIBLE);
		districtHolder.districtListView.setVisibility(View.INVISIBLE);
		queryProvince();
	}

	private void queryProvince() {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.provinceRequest(), provinceHolder, queryProvinceCallback);
	}

	/**
	 * Cancels both pending lower requests, because a new province makes any earlier city or
	 * district result stale, and hides both lists until the new cities arrive.
	 */
	private void queryCity(int provinceCode) {
		if (queryCityTask != null) {
			NetworkExecutor.cancel(this, queryCityTask);
		}
		if (queryDistrictTask != null) {
			NetworkExecutor.cancel(this, queryDistrictTask);
		}
		cityHolder.cityListView.setVisibility(View.INVISIBLE);
		districtHolder.districtListView.setVisibility(View.INVISIBLE);
		queryCityTask = sendNetworkRequestOnHorizontalProgress(RequestFactory.cityRequest(provinceCode), cityHolder, queryCityCallback);
	}

	/**
	 * A new city makes any pending district result stale, so that request is cancelled and the
	 * district list is hidden until fresh rows load.
	 */
	private void queryDistrict(int cityCode) {
		if (queryDistrictTask != null) {
			NetworkExecutor.cancel(this, queryDistrictTask);
		}
		districtHolder.districtListView.setVisibility(View.INVISIBLE);
		queryDistrictTask = sendNetworkRequestOnHorizontalProgress(RequestFactory.districtRequest(cityCode), districtHolder,
				queryDistrictCallback);
	}

	@Override
	protected void onWidgetClick(View v) {
	}

	/**
	 * Checks the levels top-down and shows a toast for the first missing one. Only with all three
	 * set does it build a new Address, return it under RESULT_KEY with RESULT_OK and finish.
	 */
	final void callback() {
		if (currentProvince == null) {
			showToast("请选择省份");
			return;
		}
		if (currentCity == null) {
			showToast("请选择城市");
			return;
		}
		if (currentDistrict == null) {
			showToast("请选择行政区");
			return;
		}
		Address requestParam = new Address();
		requestParam.setProvince(currentProvince);
		requestParam.setCity(currentCity);
		requestParam.setDistrict(currentDistrict);
		Intent data = new Intent();
		data.putExtra(RESULT_KEY, requestParam);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	class ProvinceHolder {

		@Named(name = "rows")
		@ViewBinding(target = ViewHolder.class, id = R.layout.select_address_list_item, suffix = "onItemClick", prefix = "setupConvertViewMethod")
		private ListView provinceListView;

		@ParamMarker
		@FieldFlag
		private ArrayMap<Integer, AddressNode> rows;

		/**
		 * Picking a province drops the city and district, redraws the rows so the mark moves, and
		 * loads cities for the new province.
		 */
		public void onItemClick(JsonBaseAdapter adapter, ViewHolder vh, View v, int position) {
			currentProvince = rows.get(position);
			currentCity = null;
			currentDistrict = null;
			adapter.notifyDataSetChanged();
			queryCity(currentProvince.getCode());
		}

		/**
		 * Gives the row whose code equals the current province the select icon and highlight
		 * color. Every other row is reset to the plain look, since row views can be reused.
		 */
		public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder vh, String convertViewMethod, int position) {
			if (currentProvince != null && rows.get(position).getCode() == currentProvince.getCode()) {
				vh.selectImageView.setVisibility(View.VISIBLE);
				vh.textView.setTextColor(getResources().getColor(R.color.pet_red));
			} else {
				vh.selectImageView.setVisibility(View.GONE);
				vh.textView.setTextColor(getResources().getColor(R.color.text));
			}
		}

		class ViewHolder {
			@ViewMapClickable
			View itemWidget;
			@Named(name = "desc")
			TextView textView;
			ImageView selectImageView;
		}

	}

	/**
	 * Same binding as ProvinceHolder, for the city level.
	 */
	class CityHolder {

		@Named(name = "rows")
		@ViewBinding(target = ViewHolder.class, id = R.layout.select_address_list_item, suffix = "onItemClick", prefix = "setupConvertViewMethod")
		private ListView cityListView;

		@ParamMarker
		@FieldFlag
		private ArrayMap<Integer, AddressNode> rows;

		/**
		 * Picking a city drops only the district, then loads districts for that city.
		 */
		public void onItemClick(JsonBaseAdapter adapter, ViewHolder vh, View v, int position) {
			currentCity = rows.get(position);
			currentDistrict = null;
			adapter.notifyDataSetChanged();
			queryDistrict(currentCity.getCode());
		}

		public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder vh, String convertViewMethod, int position) {
			if (currentCity != null && rows.get(position).getCode() == currentCity.getCode()) {
				vh.selectImageView.setVisibility(View.VISIBLE);
				vh.textView.setTextColor(getResources().getColor(R.color.pet_red));
			} else {
				vh.selectImageView.setVisibility(View.GONE);
				vh.textView.setTextColor(getResources().getColor(R.color.text));
			}
		}

		class ViewHolder {
			@ViewMapClickable
			View itemWidget;
			@Named(name = "desc")
			TextView textView;
			ImageView selectImageView;
		}

	}

	class DistrictHolder {

		@Named(name = "rows")
		@ViewBinding(target = ViewHolder.class, id = R.layout.select_address_list_item, suffix = "onItemClick", prefix = "setupConvertViewMethod")
		private ListView districtListView;

		@ParamMarker
		@FieldFlag
		private ArrayMap<Integer, AddressNode> rows;

		public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder vh, String convertViewMethod, int position) {
			if (currentDistrict != null && rows.get(position).getCode() == currentDistrict.getCode()) {
				vh.selectImageView.setVisibility(View.VISIBLE);
				vh.textView.setTextColor(getResources().getColor(R.color.pet_red));
			} else {
				vh.selectImageView.setVisibility(View.GONE);
				vh.textView.setTextColor(getResources().getColor(R.color.text));
			}
		}

		/**
		 * Picking a district only moves the mark; no request follows.
		 */
		public void onItemClick(JsonBaseAdapter adapter, ViewHolder vh, View v, int position) {
			currentDistrict = rows.get(position);
			adapter.notifyDataSetChanged();
		}

		class ViewHolder {
			@ViewMapClickable
			View itemWidget;
			@Named(name = "desc")
			TextView textView;
			ImageView selectImageView;
		}

	}

}
