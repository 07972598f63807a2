/*
 * Pet-record search page. After each edit it cancels requests registered under the hosting
 * activity, and for non-blank text it sends a breed lookup whose successful reply makes the breed
 * list visible. The search button opens the pet result list for the typed text with no breed
 * chosen. Tapping a breed row opens that list for the text and the breed. Row filling and row taps
 * go through setupConvertView and listViewItemClick, the names given to the list's ViewBinding
 * annotation along with the row layout and ViewHolder.
 */
package com.fenvivex.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

/**
 * 查询宠物档案
 */
public class SearchPetFragment extends BaseFragment
{   
    /**
     * Starts with whatever visibility the layout gives it. afterTextChanged hides it for blank
     * text, and the search callback shows it again on success.
     */
    @Named(name = "")
    @ViewBinding(target = ViewHolder.class, id = R.layout.search_pet_breed_item, prefix="setupConvertView", suffix = "listViewItemClick")
    ListView matchCodeListView;
    
    /**
     * Not assigned in this class, yet initView and both click paths read it, so it must be set
     * before they run.
     */
    EditText searchEditText;
    
    @ViewMapClickable
    private TextView searchTextView;
    
    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.search_item_fragment;
    }

    @Override
    protected void onWidgetClick(View v)
    {
        switch (v.getId())
        {
            case R.id.searchTextView:
            {
                if (!TextUtils2.isBlank(searchEditText.getText().toString()))
                {
                    // Passes -1L and an empty name for the breed, whereas listViewItemClick passes
                    // the tapped row's code and name.
                    AppHelper.showSearchPetFileResultList(getBaseActivity(), searchEditText.getText().toString(), -1L, "");
                }
                else
                {
                	getBaseActivity().showToast("请输入搜索内容");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initView(View v)
    {
        searchEditText.setHint("搜索宠物档案");
        
        searchEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including clearing the box: pending requests tied to the
                // activity are cancelled before deciding whether to send a new one.
                NetworkExecutor.cancel((Object) getBaseActivity());
                if (!TextUtils2.isBlank(searchEditText.getText().toString()))
                {
                    searchBreed();
                }
                else
                {
                    matchCodeListView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    final void searchBreed()
    {
        // Appending an empty string turns the Editable into a String; this fragment and
        // searchBreedCallBack travel with the request.
        getBaseActivity().sendNetworkRequestOnHorizontalProgress(
                RequestFactory.searchBreedRequest(searchEditText.getText()  + ""), this, searchBreedCallBack);
    }
    
    private DefaultObjectTaskCallback searchBreedCallBack = new DefaultObjectTaskCallback()
    {
        
        @Override
        public void onPostResultFormServer(NetworkResult networkResult)
        {
            // A null or failed result leaves visibility as it was, so a list shown for an earlier
            // query stays on screen.
            if (networkResult != null && networkResult.isSuccess())
            {
                matchCodeListView.setVisibility(View.VISIBLE);
            }
        }
    };
    
    class ViewHolder{
        @Named(name = "breedName")
        private TextView breedNameTextView;
        
        private TextView breedAliasTextView;
    }
    
    public void setupConvertView(JsonBaseAdapter adapter, ViewHolder viewHolder, String object, int position, @Named(name = "breedAlias1") String breedAlias1, @Named(name = "breedAlias2") String breedAlias2, @Named(name = "breedAlias3") String breedAlias3, @Named(name = "breedFullName") String breedFullName, @Named(name = "breedName") String breedName)
    {
        // Joins the full name and aliases with 、 and skips blank ones: full name A with B and C in
        // alias slots 1 and 3 gives A、B、C. Without a full name each alias keeps its leading
        // separator, so B and C give 、B、C. All blank gives an empty string.
        String text = "";
        if(!TextUtils2.isBlank(breedFullName)){
            text += breedFullName;
            if(!TextUtils2.isBlank(breedAlias1)){
                text += "、" + breedAlias1;
            }
            if(!TextUtils2.isBlank(breedAlias2)){
                text += "、" + breedAlias2;
            }
            if(!TextUtils2.isBlank(breedAlias3)){
                text += "、" + breedAlias3;
            }
        }
        else
        {
            if(!TextUtils2.isBlank(breedAlias1)){
                text += "、" + breedAlias1;
            }
            if(!TextUtils2.isBlank(breedAlias2)){
                text += "、" + breedAlias2;
            }
            if(!TextUtils2.isBlank(breedAlias3)){
                text += "、" + breedAlias3;
            }
        }
        viewHolder.breedAliasTextView.setText(text);
    }
    
    public void listViewItemClick(JsonBaseAdapter adapter, ViewHolder viewHolder, View view, int position, @Named(name = "breedCode") long breedCode, @Named(name = "breedName") String breedName)
    {
        // Reads the box text at tap time, so text edited after the list loaded is sent together
        // with the tapped breed.
        AppHelper.showSearchPetFileResultList(getBaseActivity(), searchEditText.getText().toString(), breedCode, breedName);
    }

}
