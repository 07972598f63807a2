/*
 * Lets the user pick a province, city and district as an address filter, using three cascading
 * lists that are filled from network requests. The three selection fields are the shared state:
 * init sets them from an optional Address passed in, the holders' row renderers read them, and the
 * holders' click handlers write them. Each successful result selects the current entry and can
 * start the next level's request, so the order is province, then city, then district. The title
 * button calls callback, which returns the chosen levels as an Address with RESULT_OK and closes
 * the activity.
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
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.InheritedTargetMarker;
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

import java.util.ArrayList;
import java.util.List;

public class SelectAddress4FilterActivity extends BaseActivity{
	/**
	 * Bundle key under which a caller may pass an Address whose province, city and district are
	 * preselected.
	 */
	public final static String REQUEST_KEY = "request";
	/**
	 * Intent extra key under which callback returns the chosen Address.
	 */
	public final static String RESULT_KEY = "result";

	@Override
	protected String getTitleText() {
		return "地址筛选";
	}
	@Override
	protected int getContentLayoutId() {
		return R.layout.select_address_activity;
	}
	@ViewMapContainer
	private ProvinceHolder provinceHolder;
	@ViewMapContainer
	private CityHolder cityHolder;
	@ViewMapContainer
	private DistrictHolder districtHolder;
	/**
	 * Every branch of init assigns all three of these fields, and a code of 0 marks a level with
	 * no restriction.
	 */
	AddressNode currentProvince;
	AddressNode currentCity;
	AddressNode currentDistrict;
	
	@Override
	protected void init() {
		CommonIntent.Bindle bundle = getBindle();
		Address request = null;
		// The request is read inside the condition, so a missing bundle or a missing request both
		// fall through to the all-placeholder branch.
		if (bundle != null && (request=(Address)bundle.get(REQUEST_KEY)) != null) {
			// A missing node, or one with a code of 0 or less, becomes a code-0 placeholder, which
			// matches the placeholder row each holder prepends at position 0.
			AddressNode node = request.getProvince();
			if (node != null && node.getCode() > 0)
				currentProvince = node;
			else
				currentProvince = new AddressNode("不限", 0);
			node = request.getCity();
			if (node != null && node.getCode() > 0)
				currentCity = node;
			else
				currentCity = new AddressNode("不限", 0);
			node = request.getDistrict();
			if (node != null && node.getCode() > 0)
				currentDistrict = node;
			else
				currentDistrict = new AddressNode("不限", 0);
		}else {
			 currentProvince = new AddressNode("不限", 0);
			 currentCity = new AddressNode("不限", 0);
			 currentDistrict = new AddressNode("不限", 0);
		}
		// The confirm button returns whatever is selected at that moment, even while a city or
		// district request is still running.
		addTitleTextFunction("确定", new OnTitleWidgetClickCallback() {
			@Override
			public void onClick(View self, int resId) {
				callback();
			}
		});
	}
	@Override
	protected void onLoadViewFinish() {
		// The lists stay hidden until their first successful result, because the deal4 result
		// methods are what make them visible.
		provinceHolder.provinceListView.setVisibility(View.INVISIBLE);
		cityHolder.cityListView.setVisibility(View.INVISIBLE);
		districtHolder.districtListView.setVisibility(View.INVISIBLE);
		// Only the province request starts here, and the city and district requests follow from
		// its result.
		queryProvince();
	}

	@Override
	protected void onWidgetClick(View v) {
	}

	private void queryProvince() {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.provinceRequest(),
				provinceHolder, queryProvinceCallback);
	}

	/**
	 * Ensures the preselected province's cities are requested once, although deal4ProvinceResult
	 * can run twice, first for a cached result and then for a server result.
	 */
	private boolean queryCityFinish = false;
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
	 * On success, looks up the current province by its code in the mapped rows and scrolls to it.
	 * For example, a preset code of 11 found at index 5 scrolls to row 5 and requests cities for
	 * 11 once. A placeholder (code 0) is found at index 0, so queryCity(0) only hides the lower
	 * lists. A failed or null result changes nothing, and the list stays hidden.
	 */
	final void deal4ProvinceResult(NetworkResult result) {
		if (result != null && result.isSuccess()) {
			provinceHolder.provinceListView.setVisibility(View.VISIBLE);
			if(this.currentProvince != null){
				AddressNode node = provinceHolder.rows.getByKey(currentProvince.getCode());
				if(node != null){
					provinceHolder.provinceListView.setSelection(provinceHolder.rows.indexOf(node));
					if (!queryCityFinish) {
						queryCity(currentProvince.getCode());
						queryCityFinish = true;
					}
				}else{
					provinceHolder.provinceListView.setSelection(0);
				}
			}else{
				provinceHolder.provinceListView.setSelection(0);
			}
		}
	}

	/**
	 * These fields hold the in-flight tasks so that a newer selection can cancel them.
	 */
	FormNetworkTask<Object> queryCityTask;
	FormNetworkTask<Object> queryDistrictTask;

	/**
	 * Any previous city and district tasks go to NetworkExecutor.cancel before the fields are
	 * overwritten, so an older response is not simply left dangling.
	 */
	private void queryCity(int id) {
		if (queryCityTask != null)
			NetworkExecutor.cancel(this, queryCityTask);
		if (queryDistrictTask != null)
			NetworkExecutor.cancel(this, queryDistrictTask);
		cityHolder.cityListView.setVisibility(View.INVISIBLE);
		districtHolder.districtListView.setVisibility(View.INVISIBLE);
		// A code of 0 sends no request, so choosing the province placeholder leaves the city and
		// district lists hidden.
		if (id > 0) {
			queryCityTask = sendNetworkRequestOnHorizontalProgress(
					RequestFactory.cityRequest(id), cityHolder, queryCityCallback);
		}
	}

	private DefaultObjectTaskCallback queryCityCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onPreExecute() {
			// Each new city request allows the district query in deal4CityResult to run once more
			// for that request.
			queryDistrictFinish = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
			deal4CityResult(result);
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			deal4CityResult(result);
			// The task is cleared only after a server result. A cache result alone leaves it set,
			// so a later queryCity still cancels it.
			queryCityTask = null;
		}

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onCancelTask() {
		}

	};

	boolean queryDistrictFinish = false;

	/**
	 * Works like deal4ProvinceResult one level down. A matched city starts its district request at
	 * most once per city request, and a placeholder city leads to queryDistrict(0), which sends
	 * nothing.
	 */
	final void deal4CityResult(NetworkResult result) {
		if (result != null && result.isSuccess()) {
			cityHolder.cityListView.setVisibility(View.VISIBLE);
			if(this.currentCity != null){
				AddressNode node = cityHolder.rows.getByKey(currentCity.getCode());
				if(node != null){
					cityHolder.cityListView.setSelection(cityHolder.rows.indexOf(node));
					if (!queryDistrictFinish) {
						queryDistrict(currentCity.getCode());
						queryDistrictFinish = true;
					}
				}else{
					cityHolder.cityListView.setSelection(0);
				}
			}else{
				cityHolder.cityListView.setSelection(0);
			}
		}
	}

	/**
	 * Cancels only the district task, unlike queryCity, which also cancels the city task. A code
	 * of 0 leaves the district list hidden.
	 */
	private void queryDistrict(int id) {
		if (queryDistrictTask != null)
			NetworkExecutor.cancel(this, queryDistrictTask);
		districtHolder.districtListView.setVisibility(View.INVISIBLE);
		if (id > 0) {
			queryDistrictTask = sendNetworkRequestOnHorizontalProgress(
					RequestFactory.districtRequest(id), districtHolder,
					queryDistrictCallback);
		}
	}

	private DefaultObjectTaskCallback queryDistrictCallback = new DefaultObjectTaskCallback() {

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
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onCancelTask() {
		}
	};

	/**
	 * This is the last level, so a match only scrolls the list and starts no further request.
	 */
	final void deal4DistrictResult(NetworkResult result) {
		if (result != null && result.isSuccess()) {
			districtHolder.districtListView.setVisibility(View.VISIBLE);
			if(this.currentDistrict != null){
				AddressNode node = districtHolder.rows.getByKey(currentDistrict.getCode());
				if(node != null){
					districtHolder.districtListView.setSelection(districtHolder.rows.indexOf(node));
				}else{
					districtHolder.districtListView.setSelection(0);
				}
			}else{
				districtHolder.districtListView.setSelection(0);
			}
		}
	}

	/**
	 * Copies only levels with a positive code, so a placeholder leaves that level unset. For
	 * example, province 11 with a placeholder city and district yields an Address with only the
	 * province set.
	 */
	final void callback() {
		Address result = new Address();
		if(this.currentProvince != null && this.currentProvince.getCode() > 0){
			result.setProvince(currentProvince);
		}
		if(this.currentCity != null && this.currentCity.getCode() > 0){
			result.setCity(currentCity);
		}
		if(this.currentDistrict != null && this.currentDistrict.getCode() > 0){
			result.setDistrict(currentDistrict);
		}
		Intent intent = new Intent();
		intent.putExtra(RESULT_KEY, result);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Holds the province rows mapped from the response together with the ListView bound to them.
	 * The ViewBinding annotation names this class's setupConvertViewMethod and onItemClick as its
	 * prefix and suffix.
	 */
	class ProvinceHolder {
		@ParamMarker
		@FieldFlag
		private ArrayMap<Integer, AddressNode> rows;

		@Named(name = "rows")
		@ViewBinding(target = ViewHolder.class, id = R.layout.select_address_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick")
		private ListView provinceListView;

		// Prepends an "unrestricted" entry to the loaded rows
		@InheritedTargetMarker
		private boolean jsonOnMap(JsonNode parentNode, JsonNode thisNode)
				throws JsonFormatException {
			// Because the placeholder is inserted at index 0, the server's first item moves to
			// position 1. If there is no "rows" node, the JSON is left unchanged, and true is
			// returned in both cases.
			JsonNode rows = null;
			if ((rows = thisNode.get("rows")) != null) {
				List<JsonNode> items = rows.<JsonNode> getArrayItems();
				List<JsonNode> newItems = new ArrayList<JsonNode>(items.size()+1);
				newItems.add(JsonNode.buildByEnityObject(
						new AddressNode("不限",0)));
				newItems.addAll(items);
				rows.setArray(newItems);
			}
			return true;
		}

		public void setupConvertViewMethod(JsonBaseAdapter adapter,
				ViewHolder convertView, String bindField, int position) {

			// Marks the row whose code equals the current province. While the placeholder is
			// current, row 0 is marked.
			if (currentProvince != null && this.rows.get(position).getCode() == currentProvince.getCode()) {
				convertView.selectImageView.setVisibility(View.VISIBLE);
				convertView.textView.setTextColor(getResources().getColor(R.color.pet_red));
			} else {
				convertView.selectImageView.setVisibility(View.GONE);
				convertView.textView.setTextColor(getResources().getColor(R.color.text));
			}
		}

		public void onItemClick(JsonBaseAdapter adapter,
				ViewHolder convertView, View adapterView, int position) {
			// A new province makes the lower levels placeholders. notifyDataSetChanged moves the
			// mark, and queryCity cancels older tasks before fetching the new province's cities.
			currentProvince = this.rows.get(position);
			currentCity = new AddressNode("不限",0);
			currentDistrict = new AddressNode("不限",0);
			adapter.notifyDataSetChanged();
			queryCity(currentProvince.getCode());
		}
		
		/**
		 * Per-row views for select_address_list_item. "desc" names the text field, and itemWidget
		 * is marked as clickable.
		 */
		class ViewHolder {
			@ViewMapClickable
			View itemWidget;
			@Named(name = "desc")
			TextView textView;
			ImageView selectImageView;
		}
	}

	/**
	 * Same as ProvinceHolder, but for the cities of the current province.
	 */
	class CityHolder {
		@ParamMarker
		@FieldFlag
		private ArrayMap<Integer, AddressNode> rows;

		@Named(name = "rows")
		@ViewBinding(target = ViewHolder.class, id = R.layout.select_address_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick")
		private ListView cityListView;

		/**
		 * Adds the same code-0 placeholder at position 0 as the province list does.
		 */
		@InheritedTargetMarker
		private boolean jsonOnMap(JsonNode parentNode, JsonNode thisNode)
				throws JsonFormatException {
			JsonNode rows = null;
			if ((rows = thisNode.get("rows")) != null) {
				List<JsonNode> items = rows.<JsonNode> getArrayItems();
				List<JsonNode> newItems = new ArrayList<JsonNode>(items.size()+1);
				newItems.add(JsonNode.buildByEnityObject(
						new AddressNode("不限",0)));
				newItems.addAll(items);
				rows.setArray(newItems);
			}
			return true;
		}

		public void setupConvertViewMethod(JsonBaseAdapter adapter,
				ViewHolder convertView, String bindField, int position) {

			// Marks the row whose code equals the current city. While the city is a placeholder,
			// row 0 is marked.
			if (currentCity != null && this.rows.get(position).getCode() == currentCity.getCode()) {
				convertView.selectImageView.setVisibility(View.VISIBLE);
				convertView.textView.setTextColor(getResources().getColor(R.color.pet_red));
			} else {
				convertView.selectImageView.setVisibility(View.GONE);
				convertView.textView.setTextColor(getResources().getColor(R.color.text));
			}
		}

		public void onItemClick(JsonBaseAdapter adapter,
				ViewHolder convertView, View adapterView, int position) {
			// Only the district is reset here, so the current province is kept. Picking the
			// placeholder city sends no district request.
			currentCity = this.rows.get(position);
			currentDistrict = new AddressNode("不限",0);
			adapter.notifyDataSetChanged();
			queryDistrict(currentCity.getCode());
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
	 * Same as the other holders, but for districts. Its click only records the choice and starts
	 * no request.
	 */
	class DistrictHolder {
		@ParamMarker
		@FieldFlag
		private ArrayMap<Integer, AddressNode> rows;

		@Named(name = "rows")
		@ViewBinding(target = ViewHolder.class, id = R.layout.select_address_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick")
		private ListView districtListView;

		/**
		 * Adds the same code-0 placeholder at position 0 as the other lists do.
		 */
		@InheritedTargetMarker
		private boolean jsonOnMap(JsonNode parentNode, JsonNode thisNode)
				throws JsonFormatException {
			JsonNode rows = null;
			if ((rows = thisNode.get("rows")) != null) {
				List<JsonNode> items = rows.<JsonNode> getArrayItems();
				List<JsonNode> newItems = new ArrayList<JsonNode>(items.size()+1);
				newItems.add(JsonNode.buildByEnityObject(
						new AddressNode("不限",0)));
				newItems.addAll(items);
				rows.setArray(newItems);
			}
			return true;
		}

		public void setupConvertViewMethod(JsonBaseAdapter adapter,
				ViewHolder convertView, String bindField, int position) {

			// Marks the row whose code equals the current district. While the district is a
			// placeholder, row 0 is marked.
			if (currentDistrict != null && this.rows.get(position).getCode() == currentDistrict.getCode()) {
				convertView.selectImageView.setVisibility(View.VISIBLE);
				convertView.textView.setTextColor(getResources().getColor(R.color.pet_red));
			} else {
				convertView.selectImageView.setVisibility(View.GONE);
				convertView.textView.setTextColor(getResources().getColor(R.color.text));
			}
		}

		public void onItemClick(JsonBaseAdapter adapter,
				ViewHolder convertView, View adapterView, int position) {
			// The chosen district is read only by the row renderer and by callback.
			currentDistrict = this.rows.get(position);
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
