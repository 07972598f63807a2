/*
 * A filter screen for choosing a pet type and then a breed of that type, each list starting with a
 * 不限 entry of code 0. Types load once the views finish. Their result selects the previously chosen
 * type and, on the first match, loads that type's breeds. Tapping a type resets the breed to code
 * 0 and reloads breeds, cancelling a breed request still running. The title's 确定 button returns
 * only a type or breed whose code is above 0, so an unrestricted choice comes back as a missing
 * extra.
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
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetType;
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

/**
 * 选择类别品种
 */
public class SelectPetType4FilterActivity extends BaseActivity {
    public static final String REQUEST_PET_TYPE_KEY = "type";
    public static final String REQUEST_PET_BREED_KEY = "breed";
    public static final String RESULT_PET_TYPE_KEY = "resultType";
    public static final String RESULT_PET_BREED_KEY = "resultBreed";

    @ViewMapContainer
    private TypeHolder typeHolder;
    @ViewMapContainer
    private BreedHolder breedHolder;

    private PetType currentPetType;
    private PetBreed currentPetBreed;

    /**
     * The type handler can run twice, for a cached result and then a server result. This flag
     * makes the breed load triggered by it happen only once.
     */
    private boolean queryBreedFinish = false;
    /**
     * Kept so a newer breed request can cancel the one still running; cleared when the server
     * result arrives.
     */
    FormNetworkTask<Object> queryPetBreedTask;

    /*****************************************************************************************************
     * 继承的函数
     **************************************************************************************************/
    @Override
    protected void init() {
        CommonIntent.Bindle bindle = getBindle();
        if (bindle != null) {
            // If the bundle itself is null, both selections stay null, and the handlers below fall
            // back to row 0.
            this.currentPetType = (PetType) bindle.get(REQUEST_PET_TYPE_KEY); //拿到用户已经选择的type

            //如果为null，就new一个新的type给页面，前者有值就不用管
            if (this.currentPetType == null) {
                // Code 0 matches the 不限 row that jsonOnMap puts first, so a caller with no prior
                // choice sees that row selected.
                this.currentPetType = new PetType("不限", 0);
            }
            this.currentPetBreed = (PetBreed) bindle.get(REQUEST_PET_BREED_KEY);
            if (this.currentPetBreed == null) {
                this.currentPetBreed = new PetBreed("不限", 0);
            }
        }
        // Confirming is done from the title bar, not from a widget click.
        addTitleTextFunction("确定", new OnTitleWidgetClickCallback() {

            @Override
            public void onClick(View widget, int position) {
                callback();
            }
        });
    }

    @Override
    protected void onLoadViewFinish() {
        super.onLoadViewFinish();

        queryPetType();
    }

    /**
     * 查询宠物类别
     */
    private void queryPetType() {
        // Both lists stay hidden while loading. The type list is shown again only on a successful
        // result, and the breed list only once breeds arrive.
        this.typeHolder.typeListView.setVisibility(View.INVISIBLE); // 当调用这次方法的时候，加载数据就提前给他隐藏，加载出错的处理。
        this.breedHolder.breedListView.setVisibility(View.INVISIBLE);
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petTypeRequest(), typeHolder, queryTypeCallback);
    }

    /**
     * Cache and server results share one handler, so the same selection logic may run twice for
     * one request.
     */
    private DefaultObjectTaskCallback queryTypeCallback = new DefaultObjectTaskCallback() {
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
        public void onPostResultFromCache(NetworkResult result) {
            deal4PetTypeResult(result);
        }
        @Override
        public void onPostResultFormServer(NetworkResult result) {
            deal4PetTypeResult(result);
        }
    };
    final void deal4PetTypeResult(NetworkResult result) {
        if (result != null && result.isSuccess()) {
            // 加载成功了
            this.typeHolder.typeListView.setVisibility(View.VISIBLE);
            // 有当前选择的类别
            if (this.currentPetType != null) {

                // 获取该代码的对象
                PetType type = this.typeHolder.types.getByKey(this.currentPetType.getCode());
                if (type != null) {
                    // 找到了
                    this.typeHolder.typeListView.setSelection(this.typeHolder.types.indexOf(type)); // 设置当前选择的选项为pettype
                    if (!this.queryBreedFinish) { // 尚未查询过品种
                        // For a type of code 0, queryPetBreed sends nothing because the code is
                        // not above 0. The flag is still set, and the breed list stays hidden.
                        queryPetBreed(this.currentPetType.getCode());
                        this.queryBreedFinish = true;
                    }
                }else {
                    // 找不到，直接选择第一组
                    this.typeHolder.typeListView.setSelection(0);
                }
            } else{
                this.typeHolder.typeListView.setSelection(0);
            }
        }
    }

    /**
     * 查询宠物品种
     */
    private void queryPetBreed(int typeCode) {

        // Cancels the earlier breed request so its result cannot overwrite the breeds of the newly
        // chosen type.
        if (this.queryPetBreedTask != null) {
            NetworkExecutor.cancel(this, this.queryPetBreedTask);
        }
        this.breedHolder.breedListView.setVisibility(View.INVISIBLE);
        // Type code 0 (不限) has no breeds to fetch, so the breed list stays hidden and the breed
        // remains the 不限 entry.
        if (typeCode > 0) {
            // 查询品种
            this.queryPetBreedTask = sendNetworkRequestOnHorizontalProgress(RequestFactory.petBreedRequest(0, 100, typeCode), breedHolder, queryPetBreedCallback);
        }

    }

    private DefaultObjectTaskCallback queryPetBreedCallback = new DefaultObjectTaskCallback() {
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
        public void onPostResultFromCache(NetworkResult result) {
            deal4PetBreedResult(result);
        }
        @Override
        public void onPostResultFormServer(NetworkResult result) {
            deal4PetBreedResult(result);
            // Cleared only after the server result. After a cached result the task is still held
            // and can still be cancelled.
            queryPetBreedTask = null;
        }
    };

    /**
     * The list is shown and the selection applied without checking result success. The lookup uses
     * whatever breeds holds.
     */
    final void deal4PetBreedResult(NetworkResult result) {
        this.breedHolder.breedListView.setVisibility(View.VISIBLE);
        if (this.currentPetBreed != null) {
            // 获取该代码的对象
            PetBreed breed = this.breedHolder.breeds.getByKey(this.currentPetBreed.getCode());
            if (breed != null) {
                // 设置当前选择的选项
                this.breedHolder.breedListView.setSelection(this.breedHolder.breeds.indexOf(breed));
            }else{
                this.breedHolder.breedListView.setSelection(0);
            }
        }else {
            this.breedHolder.breedListView.setSelection(0);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_pet_type_activity;
    }

    @Override
    protected String getTitleText() {
        return "选择类别品种";
    }

    @Override
    protected void onWidgetClick(View widget) {
        widget.getId();
    }

    final void callback() {
        Intent intent = new Intent();
        // A code of 0 or below, the 不限 entry, leaves the extra out rather than returning it.
        if (this.currentPetType != null && this.currentPetType.getCode() > 0) {
            intent.putExtra(RESULT_PET_TYPE_KEY, this.currentPetType);
        }
        if (this.currentPetBreed != null && this.currentPetBreed.getCode() > 0) {
            intent.putExtra(RESULT_PET_BREED_KEY, this.currentPetBreed);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /*****************************************************************************************************
     * 内部类
     **************************************************************************************************/
    class TypeHolder {
        @ViewBinding(target=ViewHolder.class, id=R.layout.select_pet_type_listview_item, prefix="setupConvertViewMethod", suffix="onItemClick")
        @Named(name="types")
        private ListView typeListView;

        @ParamMarker
        @FieldFlag
        private ArrayMap<Integer, PetType> types;

        @SuppressWarnings("unused")
        @InheritedTargetMarker
        private boolean jsonOnMap(JsonNode rootNode, JsonNode currentNode) throws JsonFormatException{
            // Prepends a 不限 entry of code 0 to the server's array before it is mapped. For example
            // [A, B] becomes [不限, A, B], so each server row moves down by one.
            JsonNode typeNode = currentNode.get("types");
            if (typeNode != null) {
                List<JsonNode> originNodes = typeNode.getArrayItems();
                List<JsonNode> newNodes = new ArrayList<JsonNode>(originNodes.size() + 1);
                newNodes.add(JsonNode.buildByEnityObject(new PetType("不限", 0)));
                newNodes.addAll(originNodes);
                typeNode.setArray(newNodes);
            }
            return true;
        }
        @SuppressWarnings("unused")
        /**
         * 设置宠物类别item的选中状态
         */
        public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder item, String value, int position) {
            // The row's entity is types.get(position), so the map's order must match the list
            // rows. Only the row whose code equals the current type is marked.
            if (currentPetType != null && this.types.get(position).getCode() == currentPetType.getCode()) {
                // 已经选中了
                item.selectImageView.setVisibility(View.VISIBLE);
                item.textView.setTextColor(getResources().getColor(R.color.pet_red));
            }else {
                item.selectImageView.setVisibility(View.GONE);
                item.textView.setTextColor(getResources().getColor(R.color.text));
            }
        }

        @SuppressWarnings("unused")
        /**
         * 选择了列表中的item<br>
         */
        public void onItemClick(JsonBaseAdapter adapter, ViewHolder item, View widget, int position) {
            // Picking 不限 sets a type of code 0, which then clears and hides the breed list through
            // queryPetBreed.
            currentPetType = this.types.get(position);

            // 品种变成了不限
            currentPetBreed = new PetBreed("不限", 0);

            adapter.notifyDataSetChanged();
            // Runs after the repaint so the type highlight moves at once while breeds load.
            queryPetBreed(currentPetType.getCode());
        }

        /**
         * List Holder
         *
         */
        class ViewHolder {
            @ViewMapClickable
            View itemWidget;
            ImageView selectImageView;
            // json 解析： 两个item的内部有差别
            @Named(name="typeDesc")
            TextView textView;
        }
    }

    class BreedHolder {
        @ViewBinding(target=ViewHolder.class, id=R.layout.select_pet_type_listview_item, prefix="setupConvertViewMethod", suffix="onItemClick")
        @Named(name="breeds")
        private ListView breedListView;

        @ParamMarker
        @FieldFlag
        private ArrayMap<Integer, PetBreed> breeds;

        @SuppressWarnings("unused")
        @InheritedTargetMarker
        private boolean jsonOnMap(JsonNode rootNode, JsonNode currentNode) throws JsonFormatException{
            // Same as in TypeHolder: a code-0 不限 breed is put ahead of the server's breeds,
            // shifting each one down a row.
            JsonNode breedNode = currentNode.get("breeds");
            if (breedNode != null) {
                List<JsonNode> originNodes = breedNode.getArrayItems();
                List<JsonNode> newNodes = new ArrayList<JsonNode>(originNodes.size() + 1);
                newNodes.add(JsonNode.buildByEnityObject(new PetBreed("不限", 0)));
                newNodes.addAll(originNodes);
                breedNode.setArray(newNodes);
            }
            return true;
        }

        @SuppressWarnings("unused")
        public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder item, String value, int position) {
            // Marks the row whose code equals the current breed; after a type change that is the
            // 不限 row.
            if (currentPetBreed != null && this.breeds.get(position).getCode() == currentPetBreed.getCode()) {
                item.selectImageView.setVisibility(View.VISIBLE);
                item.textView.setTextColor(getResources().getColor(R.color.pet_red));
            }else {
                item.selectImageView.setVisibility(View.GONE);
                item.textView.setTextColor(getResources().getColor(R.color.text));
            }
        }

        @SuppressWarnings("unused")
        /**
         * 选择了列表中的item<br>
         */
        public void onItemClick(JsonBaseAdapter adapter, ViewHolder item, View widget, int position) {
            // A breed pick only updates the selection and repaints. Nothing is sent until 确定
            // returns the result.
            currentPetBreed = this.breeds.get(position);
            adapter.notifyDataSetChanged();
        }

        /**
         * List Holder
         *
         */
        class ViewHolder {
            @ViewMapClickable
            View itemWidget;
            ImageView selectImageView;
            // json 解析： 两个item的内部有差别
            @Named(name="breedDesc")
            TextView textView;
        }
    }
}
