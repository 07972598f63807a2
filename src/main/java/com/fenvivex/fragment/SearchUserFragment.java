/*
 * User search page: tapping the search button opens the user result list with the typed text, or
 * shows a toast when the text is blank. It shares the pet page's layout, but initView adds no
 * listener, so nothing is requested while typing.
 */
package com.fenvivex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class SearchUserFragment extends BaseFragment
{
    private EditText searchEditText;
    
    @ViewMapClickable
    private TextView searchTextView;
    
    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.search_item_fragment;
    }

    @Override
    protected void initView(View v)
    {
        
    }

    @Override
    protected void onWidgetClick(View v)
    {
        switch (v.getId())
        {
            case R.id.searchTextView:
            {
                // searchEditText is never assigned here, so it must be set before the button can
                // be tapped.
                if (!TextUtils2.isBlank(searchEditText.getText().toString()))
                {
                    AppHelper.showSerchUserResultListActivity(getBaseActivity(), searchEditText.getText().toString());
                }
                else
                {
                	getBaseActivity().showToast("请输入关键字");
                }
                break;
            }
            default:
                break;
        }
    }
    
}
