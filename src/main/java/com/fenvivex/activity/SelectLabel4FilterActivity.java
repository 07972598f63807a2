/*
 * Shows a paged list of labels and lets the user add one to the list of labels passed in through
 * the intent, then returns the longer list. Pages of DATA_MAX entries are requested by offset:
 * refreshData restarts at offset 0, and loadMoreData asks for the next page. Each successful
 * response moves dataStart forward through setNoLoadMore, which compares it with total to turn
 * load-more and the end-of-list footer on or off. isRefreshing blocks overlapping refreshes until
 * a refresh callback clears it. isListViewDataReplaceable is named in the list's @ViewBinding and
 * tells refresh requests apart from load-more requests.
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
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.Logger;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

public class SelectLabel4FilterActivity extends BaseActivity {

    /**
     * Sets the page size, which is also the step dataStart moves by after each successful page.
     */
    private static final int DATA_MAX = 30;
    public static final String REQUEST_LABEL_KEY = "label";
    public static final String RESULT_LABEL_KEY = "label";
    TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
    @Named(name = "labels")
    @ParamMarker
    @ViewBinding(target = ViewHolder.class, id = R.layout.select_label_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick",description = "isListViewDataReplaceable")
    ListView listView;
    @Named(name = "total")
    private int total;
    /**
     * Holds the offset of the next page to request. setNoLoadMore advances it only after a page
     * succeeds, so a failed load-more asks for the same offset again.
     */
    int dataStart = 0;
    boolean isRefreshing;
    private View listViewFooter;
    private boolean hasSelected=false;
    /**
     * Holds the labels the caller already chose, which is null if the intent lacks the extra.
     * onItemClick appends to this list and returns it.
     */
    private ArrayList<String> selectedLabel;

    @Override
    protected void init() {
        listView.setSelector(R.drawable.transparent_bg_shape);
        topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
        topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
        selectedLabel = this.getIntent().getStringArrayListExtra(REQUEST_LABEL_KEY);

    }

    /**
     * When the view cancels, both the pull-to-refresh and load-more listeners call
     * cancelNetworkRequests and report true.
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


    private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate( ProgressStep progressStep ) {

        }

        @Override
        public void onCancelTask() {

        }

        @Override
        public void onPostResultFromCache( NetworkResult networkResult ) {

        }

        @Override
        public void onPostResultFormServer( NetworkResult networkResult ) {
            // The load-more view is told whether the page arrived before anything else runs.
            // Example: with dataStart 30, a success scrolls to position 31, and then setNoLoadMore
            // moves dataStart to 60.
            topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
            if (networkResult.isSuccess()) {

                listView.smoothScrollToPosition(dataStart + 1);
                setNoLoadMore();
            }
        }


    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_label_for_filter_activity;
    }


    @Override
    protected void onLoadViewFinish() {
        // Pull-to-refresh is switched off here, so the first page comes only from this direct
        // refreshData call.
        topRefreshBottomLoadMoreView.setRefreshEnable(false);
        refreshData();
    }

    @Override
    protected void onWidgetClick( View view ) {
        switch (view.getId()) {

        }
    }

    @Override
    protected String getTitleText() {
        return "选择标签";
    }


    final void loadMoreData() {
        // Marks the incoming page as not replacing the current rows, unlike refreshData. The
        // request uses the offset already advanced by the previous success.
        isListViewDataReplaceable = false;
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelRequest(dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
    }

    final void setNoLoadMore() {
        // Example with total 75: the first two pages leave dataStart at 30 and 60, both below
        // total, so load-more stays on. The third success gives 90, which turns load-more off and
        // shows the footer.
        dataStart += DATA_MAX;
        if (dataStart >= total) {
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            // The footer is inflated once and added only when no footer is attached, so repeated
            // end-of-list pages do not stack footers. It is removed again if a later refresh
            // reports more data.
            if (listViewFooter == null) {
                listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
            }
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(listViewFooter);
            }
        } else {
            if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(listViewFooter);
            }
            topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
        }

    }

    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate( ProgressStep progressStep ) {

        }

        @Override
        public void onCancelTask() {
            isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache( NetworkResult networkResult ) {

        }

        @Override
        public void onPostResultFormServer( NetworkResult networkResult ) {
            // A null result counts as success. isRefreshing is cleared on every server result and
            // on cancel, because otherwise refreshData would ignore every later call.
            if (networkResult == null || networkResult.isSuccess()) {
                setNoLoadMore();
            }
            isRefreshing = false;

        }

    };

    private DefaultObjectTaskCallback searchNetworkCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate( ProgressStep progressStep ) {

        }

        @Override
        public void onCancelTask() {
            isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache( NetworkResult networkResult ) {

        }

        @Override
        public void onPostResultFormServer( NetworkResult networkResult ) {
            if (networkResult == null || networkResult.isSuccess()) {
                setNoLoadMore();
            }
            isRefreshing = false;

        }

    };
    private boolean isListViewDataReplaceable = true;
    private boolean isFirstLoadData = true;

    boolean isListViewDataReplaceable() {
        return isListViewDataReplaceable;
    }

    public void refreshData() {
        // Skipped while a refresh is running. Load-more is switched off before dataStart is reset
        // to 0 and the first page is requested again.
        if (!isRefreshing) {
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            isRefreshing = true;
            isListViewDataReplaceable = true;
            Logger.info(tag,"替换");
            dataStart = 0;
            sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelRequest(dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
            // Cleared after the first refresh request, so every request sent after that passes
            // false.
            isFirstLoadData = false;
        }
    }

    class ViewHolder {
        @Named(name = "labelUsedTimes")
        private TextView labelUsedTimesTextView;
        @Named(name = "labelDesc")
        private TextView labelTextView;
        private ImageView labelImageView;
    }

    public void setupConvertViewMethod( JsonBaseAdapter adapter, ViewHolder viewHolder, String action, int position, @Named(name = "labelUsedTimes") String labelUsedTimesTextView ) {
        // The first three rows get the recommend icon and all other rows get the hot icon. The use
        // count arrives as the labelUsedTimes string.
        if (position < 3) {
            viewHolder.labelImageView.setImageResource(R.drawable.icon_recommend_tag);
        } else {
            viewHolder.labelImageView.setImageResource(R.drawable.icon_hot_tag);
        }
        viewHolder.labelUsedTimesTextView.setText("被使用数：" + labelUsedTimesTextView );
    }


    public void onItemClick( JsonBaseAdapter adapter, ViewHolder viewHolder, View convertView, int position, @Named(name = "labelDesc") String labelDesc ) {
        Logger.info(tag,"选择标签--->" + labelDesc.toString());
        // Reset on each click so that an earlier duplicate does not block a new label.
        hasSelected=false;
        // A null list starts a new list, and an empty list simply receives the label. A non-empty
        // list is scanned first. Every branch ends by returning the whole list and closing, except
        // a duplicate. Example: with incoming ["cat"], tapping "dog" returns ["cat", "dog"], while
        // tapping "cat" shows a toast and the screen stays open.
        if(selectedLabel!=null){
            if(selectedLabel.size()>0){
                for(int i=0;i<selectedLabel.size();i++){
                    // This is an exact match: "ab" counts as already chosen only when "ab" is in
                    // the list.
                    if(selectedLabel.get(i).equals(labelDesc)){
                        hasSelected=true;
                    }
                }
                if(!hasSelected){
                    selectedLabel.add(labelDesc);
                    Intent i = new Intent();
                    i.putExtra(RESULT_LABEL_KEY, selectedLabel);
                    setResult(Activity.RESULT_OK, i);
                    finish();

                }else{
                    showToast("该标签已经选择了");
                }

            }else{
                selectedLabel.add(labelDesc);
                Intent i = new Intent();
                i.putExtra(RESULT_LABEL_KEY, selectedLabel);
                SelectLabel4FilterActivity.this.setResult(Activity.RESULT_OK, i);
                finish();
            }

        }else{
            selectedLabel=new ArrayList<String>();
            selectedLabel.add(labelDesc);
            Intent i = new Intent();
            i.putExtra(RESULT_LABEL_KEY, selectedLabel);
            SelectLabel4FilterActivity.this.setResult(Activity.RESULT_OK, i);
            finish();
        }

    }
}
