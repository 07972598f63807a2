/*
 * Lets the user pick a pet type and then a breed from two lists loaded from the server, and
 * returns both to the caller as an activity result. Once the views are loaded, the type list is
 * requested. When it arrives, a type passed in the start bundle is scrolled to and its breeds are
 * loaded, and tapping any type reloads the breed list for it. The two holder classes each bind one
 * list, highlight the row matching the current selection, and write the shared currentPetType and
 * currentPetBreed fields on click. The title-bar confirm button returns the result only when both
 * a type and a breed are set.
 */
package com.fenvivex.activity;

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
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.FormNetworkTask;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapContainer;

public class SelectPetTypeActivity extends BaseActivity {
    
    /**
     * Current selection, seeded from the start bundle in init, changed by row clicks, and returned
     * by callback; highlighting compares codes against it.
     */
    private PetType currentPetType;
    private PetBreed currentPetBreed;
    /**
     * Set once the preselected type's breeds have been requested, so a second delivery of the type
     * result does not request them again.
     */
    private boolean queryBreedFinish = false;
    
    public static final String REQUEST_PET_TYPE_KEY = "type";
    public static final String REQUEST_PET_BREED_KEY = "breed";
    
    public static final String RESULT_PET_TYPE_KEY = "resultType";
    public static final String RESULT_PET_BREED_KEY = "resultBreed";
    
    /**
     * The breed request in flight, or null once its server result has been handled; kept so a
     * newer query can cancel it.
     */
    FormNetworkTask<Object> queryPetBreedTask;
    
    @ViewMapContainer private TypeHolder typeHolder;                // type事例
    @ViewMapContainer private BreedHolder breedHolder;              // breed实例
    
    @Override
    protected void init() {
        // The bundle is optional; without it both selections start null and no row is preselected.
        CommonIntent.Bindle bindle = getBindle();
        if(bindle != null){
            currentPetType = (PetType)bindle.get(REQUEST_PET_TYPE_KEY);
            currentPetBreed = (PetBreed)bindle.get(REQUEST_PET_BREED_KEY);
        }
        addTitleTextFunction("确定", new OnTitleWidgetClickCallback() {
            @Override
            public void onClick(View v, int index) {
                callback();
            }
        });
    }
    
    @Override
    protected void onLoadViewFinish(){ 
        super.onLoadViewFinish();
        queryPetType();
    }
    
    private void queryPetType() {
        // Both lists stay hidden until their data arrives, so an empty or stale list is never
        // shown.
        typeHolder.typeListView.setVisibility(View.INVISIBLE);
        breedHolder.breedListView.setVisibility(View.INVISIBLE);
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petTypeRequest(), typeHolder, queryTypeCallback);
    }
    
    /**
     * The cache result and the server result both go through deal4PetTypeResult, so the handler
     * can run twice for one request.
     */
    private DefaultObjectTaskCallback queryTypeCallback = new DefaultObjectTaskCallback() {
        @Override public void onProgressUpdate(ProgressStep parameter) {}
        @Override public void onPreExecute() {}
        @Override public void onCancelTask() {}
        @Override public void onPostResultFromCache(NetworkResult result) {deal4PetTypeResult(result);}
        @Override public void onPostResultFormServer(NetworkResult result) {deal4PetTypeResult(result);}
    };
    
    /**
     * Reads typeHolder.types after the callback and looks up the preselected type by its code,
     * which is the map key. For example, if code 5 sits at index 3, the list is set to position 3;
     * a missing code, or no preselection, falls back to position 0. On a failed or null result the
     * list stays hidden.
     */
    final void deal4PetTypeResult(NetworkResult result){
        if(result != null && result.isSuccess()){
            typeHolder.typeListView.setVisibility(View.VISIBLE);
            if (currentPetType != null) {
                // 选中行
                PetType item = typeHolder.types.getByKey(currentPetType.getCode());
                if(item != null){
                    int pos = typeHolder.types.indexOf(item);
                    typeHolder.typeListView.setSelection(pos);
                    
                    // Without this guard a cache hit followed by the server reply would start the
                    // breed query twice, and the second start would cancel the first.
                    if(!queryBreedFinish){
                        queryPetBreed(currentPetType.getCode());
                        queryBreedFinish = true;
                    }
                    
                } else {
                    typeHolder.typeListView.setSelection(0);
                }
            } else {
                typeHolder.typeListView.setSelection(0);
            }
        }
    }
    
    /**
     * Cancelling the previous task keeps a slow reply for an earlier type from landing after the
     * reply for the newly tapped type.
     */
    private void queryPetBreed(int type){
        if(queryPetBreedTask != null){
            NetworkExecutor.cancel(SelectPetTypeActivity.this, queryPetBreedTask);
        }
        breedHolder.breedListView.setVisibility(View.INVISIBLE);
        queryPetBreedTask = sendNetworkRequestOnHorizontalProgress(RequestFactory.petBreedRequest(0, 100, type), breedHolder, queryPetBreedCallback);
    }
    
    private DefaultObjectTaskCallback queryPetBreedCallback = new DefaultObjectTaskCallback() {
        @Override public void onProgressUpdate(ProgressStep parameter) {}
        @Override public void onPreExecute() {}
        @Override public void onCancelTask() {}
        @Override public void onPostResultFromCache(NetworkResult result) {deal4PetBreedResult(result);}
        // Only the server reply clears the task, since after a cache reply the server request may
        // still be running and must stay cancellable.
        @Override public void onPostResultFormServer(NetworkResult result) {deal4PetBreedResult(result); queryPetBreedTask = null;}
    };
    
    /**
     * Shows the breed list and selects the row whose code matches currentPetBreed, or position 0
     * when there is no breed selected or it is not in the loaded list, using the same lookup as
     * the type handler.
     */
    final void deal4PetBreedResult(NetworkResult result){
        breedHolder.breedListView.setVisibility(View.VISIBLE);
        if (currentPetBreed != null) {
            PetBreed item = breedHolder.breeds.getByKey(currentPetBreed.getCode());
            if(item != null){
                int pos = breedHolder.breeds.indexOf(item);
                breedHolder.breedListView.setSelection(pos);
            } else {
                breedHolder.breedListView.setSelection(0);
            }
        } else {
            breedHolder.breedListView.setSelection(0);
        }
    }

    /**
     * 种类UI容器
     */
    class TypeHolder{
        
        @Named(name = "types") 
        @ViewBinding(target = ViewHolder.class, id = R.layout.select_pet_type_listview_item, 
                    prefix = "setupConvertViewMethod", suffix = "onItemClick")
        private ListView typeListView;
        
        @ParamMarker @FieldFlag 
        private ArrayMap<Integer, PetType> types;
        
        /**
         * Per-row hook named by the ViewBinding prefix. Both branches set the mark and the colour,
         * so a row never keeps a highlight from an earlier binding.
         */
        public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder viewholder, String jsonItemStr, int position){
            if(currentPetType != null && types.get(position).getCode() == currentPetType.getCode()){
                viewholder.selectImageView.setVisibility(View.VISIBLE);
                viewholder.textView.setTextColor(getResources().getColor(R.color.pet_red));
            } else {
                viewholder.selectImageView.setVisibility(View.GONE);
                viewholder.textView.setTextColor(getResources().getColor(R.color.text));
            }
        }
        
        /**
         * A new type makes the old breed meaningless, so the breed is cleared, the rows are
         * redrawn to move the highlight, and the breeds for the new type are requested.
         */
        public void onItemClick(JsonBaseAdapter adapter, ViewHolder viewholder, View view, int position){
            currentPetType = types.get(position);
            currentPetBreed = null;
            adapter.notifyDataSetChanged();
            queryPetBreed(currentPetType.getCode());
        }
        
        /**
         * Row views for the type list; textView is bound by the name typeDesc, and itemWidget is
         * the clickable row area.
         */
        class ViewHolder{
            @Named(name = "typeDesc") 
            TextView textView;
            
            /**
             * Red selection mark shown only on the row of the current type.
             */
            ImageView selectImageView;
            @ViewMapClickable View itemWidget;
        }
    }
    
    /**
     * 品种UI容器
     */
    class BreedHolder{
        
        @Named(name = "breeds") 
        @ViewBinding(target = ViewHolder.class, id = R.layout.select_pet_type_listview_item, 
                    prefix = "setupConvertViewMethod", suffix = "onItemClick")
        private ListView breedListView;
        
        @ParamMarker @FieldFlag 
        private ArrayMap<Integer, PetBreed> breeds;
        
        /**
         * Same highlighting rule as the type list, compared against currentPetBreed.
         */
        public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder viewholder, String jsonItemStr, int position){
            if(currentPetBreed != null && breeds.get(position).getCode() == currentPetBreed.getCode()){
                viewholder.selectImageView.setVisibility(View.VISIBLE);
                viewholder.textView.setTextColor(getResources().getColor(R.color.pet_red));
            } else {
                viewholder.selectImageView.setVisibility(View.GONE);
                viewholder.textView.setTextColor(getResources().getColor(R.color.text));
            }
        }
        
        /**
         * Choosing a breed needs no new request; the redraw moves the highlight to the tapped row.
         */
        public void onItemClick(JsonBaseAdapter adapter, ViewHolder viewholder, View view, int position){
            currentPetBreed = breeds.get(position);
            adapter.notifyDataSetChanged();
        }
        
        class ViewHolder{
            @Named(name = "breedDesc") 
            TextView textView;
            
            ImageView selectImageView;
            @ViewMapClickable View itemWidget;
        }
    }
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.select_pet_type_activity;
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            
        }
    }

    @Override
    protected String getTitleText() {
        return "选择类别品种";
    }
    
    /**
     * Both selections are required; a missing one shows a toast and keeps the screen open.
     * Otherwise the result carries both objects under the result keys with RESULT_OK, and the
     * screen finishes.
     */
    final void callback(){
        if(currentPetType == null){
            showToast("你尚未选择一个类别");
            return;
        }
        if(currentPetBreed == null){
            showToast("你尚未选择一个品种");
            return;
        }
        
        Intent intent = new Intent();
        intent.putExtra(RESULT_PET_TYPE_KEY, currentPetType);
        intent.putExtra(RESULT_PET_BREED_KEY, currentPetBreed);
        setResult(RESULT_OK, intent);
        finish();
    }
}
