/*
 * Lets the user pick a label by searching labels page by page and returns the chosen text to the
 * caller. Every fetch goes through petboLabelSearchRequest with the current search text, an offset
 * and a page size of 30. refreshData and searches start at offset 0, and loadMoreData continues
 * from dataStart. The three callbacks share dataStart, isRefreshing and isListViewDataReplaceable,
 * and each successful refresh, search or load-more ends in setNoLoadMore, which advances dataStart
 * and decides whether more pages can be loaded. The result comes either from a tapped row or from
 * the tip that offers the typed text itself.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

public class SelectLabelActivity extends BaseActivity {
    private static final int DATA_MAX = 30;
    public static final String REQUEST_LABEL_KEY = "label";
    public static final String REQUEST_PET_ID_KEY = "petId";
    public static final String RESULT_LABEL_KEY = "label";
    private View emptyContainerView;
    /**
     * Keeps refreshData from starting a second refresh while one is pending. refreshData sets it,
     * and the refresh and search callbacks clear it on a result or a cancel.
     */
    boolean isRefreshing;
    /**
     * The ViewBinding strings repeat the exact names of this class's isListViewDataReplaceable,
     * setupConvertViewMethod and onItemClick methods and its ViewHolder type.
     */
    @Named(name = "labels")
    @ParamMarker
    @ViewBinding(description = "isListViewDataReplaceable", id = R.layout.select_label_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", target = ViewHolder.class)
    ListView listView;
    private View listViewFooter;
    @ViewMapClickable
    EditText searchEditText;
    @ViewMapClickable
    private TextView searchTextView;
    @ViewMapClickable
    TextView tipTextView;
    TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
    @Named(name = "total")
    int total;
    /**
     * Offset of the next page to request. setNoLoadMore adds 30 after each successful page, so it
     * is 30 after the first page and 60 after the second.
     */
    int dataStart = 0;
    private boolean listViewVisble = false;
    private String selectedLabel = null;
    /**
     * Pull-to-refresh runs refreshData, and cancelling drops the pending network requests.
     */
    private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {

        @Override
        public boolean onLoad() {
            SelectLabelActivity.this.refreshData();
            return true;
        }

        @Override
        public boolean onCancel() {
            SelectLabelActivity.this.cancelNetworkRequests();
            return true;
        }
    };
    private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {

        @Override
        public boolean onLoad() {
            SelectLabelActivity.this.loadMoreData();
            return true;
        }

        @Override
        public boolean onCancel() {
            SelectLabelActivity.this.cancelNetworkRequests();
            return true;
        }
    };
    private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onProgressUpdate(ProgressStep progressStep) {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onCancelTask() {
        }

        @Override
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            // dataStart still holds the offset of the page just loaded here. With dataStart 30 the
            // list scrolls to row 31, the second row of the new page, and then setNoLoadMore moves
            // dataStart on to 60.
            SelectLabelActivity.this.topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
            if (networkResult.isSuccess()) {
                SelectLabelActivity.this.listView.smoothScrollToPosition(SelectLabelActivity.this.dataStart + 1);
                SelectLabelActivity.this.setNoLoadMore();
            }
        }
    };
    /**
     * refreshData and each search's onPreExecute set this to true, and loadMoreData sets it to
     * false. isListViewDataReplaceable() exposes it, and the list binding repeats that getter's
     * name.
     */
    private boolean isListViewDataReplaceable = true;
    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onProgressUpdate(ProgressStep progressStep) {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onCancelTask() {
            SelectLabelActivity.this.isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            // A null result is handled like a success. refreshData had reset dataStart to 0 for
            // this request, so setNoLoadMore moves it to 30.
            if (networkResult == null || networkResult.isSuccess()) {
                SelectLabelActivity.this.setNoLoadMore();
            }
            SelectLabelActivity.this.isRefreshing = false;
        }
    };
    DefaultObjectTaskCallback searchNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onProgressUpdate(ProgressStep progressStep) {
        }

        @Override
        public void onPreExecute() {
            // Searches always fetch offset 0, so the flag is set to true, just as refreshData
            // does.
            SelectLabelActivity.this.isListViewDataReplaceable = true;
        }

        @Override
        public void onCancelTask() {
            SelectLabelActivity.this.isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            if (networkResult == null || networkResult.isSuccess()) {
                // With text and no matches, the tip offers the typed text as the label. With empty
                // text, the tip is hidden.
                if (!TextUtils.isEmpty(SelectLabelActivity.this.searchEditText.getText().toString())) {
                    if (SelectLabelActivity.this.total == 0) {
                        // 0 is View.VISIBLE, so the tip is made visible only when it is not
                        // already.
                        if (SelectLabelActivity.this.tipTextView.getVisibility() != 0) {
                            SelectLabelActivity.this.tipTextView.setVisibility(View.VISIBLE);
                        }
                        SelectLabelActivity.this.tipTextView.setText("没有找到？直接使用“" + SelectLabelActivity.this.searchEditText.getText().toString() + "”作为标签");
                    }
                } else {
                    SelectLabelActivity.this.tipTextView.setVisibility(View.GONE);
                }
                // The search fetched offset 0, so dataStart is reset before setNoLoadMore advances
                // it to 30. With a total of 12, that disables load more and shows the end footer.
                SelectLabelActivity.this.dataStart = 0;
                SelectLabelActivity.this.setNoLoadMore();
            }
            SelectLabelActivity.this.isRefreshing = false;
        }
    };
    /**
     * Passed as the last argument of every request. It stays true until refreshData sends its
     * first request and is false for every request after that.
     */
    boolean isFirstLoadData = true;

    class ViewHolder {
        private ImageView labelImageView;
        @Named(name = "labelDesc")
        private TextView labelTextView;
        @Named(name = "labelUsedTimes")
        private TextView labelUsedTimesTextView;
    }

    /**
     * Per-row hook whose name matches the binding's prefix string. Positions 0 to 2 get the
     * recommend icon and all later rows get the hot icon. The usage count shows the row's
     * labelUsedTimes after a fixed prefix.
     */
    public void setupConvertViewMethod(JsonBaseAdapter jsonBaseAdapter, ViewHolder viewHolder, String parentPropertyName, int position, @Named(name = "labelUsedTimes") String labelUsedTimes) {
        if (position < 3) {
            viewHolder.labelImageView.setImageResource(R.drawable.icon_recommend_tag);
        } else {
            viewHolder.labelImageView.setImageResource(R.drawable.icon_hot_tag);
        }
        viewHolder.labelUsedTimesTextView.setText("被使用数：" + labelUsedTimes);
    }

    /**
     * Returns the tapped row's labelDesc with RESULT_OK under "label", the same value as
     * RESULT_LABEL_KEY, then closes the screen.
     */
    public void onItemClick(JsonBaseAdapter jsonBaseAdapter, ViewHolder viewHolder, View view, int position, @Named(name = "labelDesc") String label4Result) {
        Logger.info(this.tag, "选择标签--->" + label4Result.toString());
        Intent data = new Intent();
        data.putExtra("label", label4Result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Wires both loader listeners and a text watcher. onTextChanged and afterTextChanged each send
     * a first-page search for the current text, so typing re-queries without the search button.
     */
    @Override
    protected void init() {
        this.listView.setSelector(R.drawable.transparent_bg_shape);
        this.topRefreshBottomLoadMoreView.setOnRefreshListener(this.onRefreshListener);
        this.topRefreshBottomLoadMoreView.setOnLoadMoreListener(this.onLoadMoreListener);
        this.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int i, int i2, int i3) {
                Logger.info(SelectLabelActivity.this.tag, "onTextChanged");
                SelectLabelActivity selectLabelActivity = SelectLabelActivity.this;
                selectLabelActivity.sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelSearchRequest(selectLabelActivity.searchEditText.getText().toString(), 0, 30), SelectLabelActivity.this.searchNetworkCallback, SelectLabelActivity.this.isFirstLoadData);
            }

            @Override
            public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.info(SelectLabelActivity.this.tag, "afterTextChanged");
                SelectLabelActivity selectLabelActivity = SelectLabelActivity.this;
                selectLabelActivity.sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelSearchRequest(selectLabelActivity.searchEditText.getText().toString(), 0, 30), SelectLabelActivity.this.searchNetworkCallback, SelectLabelActivity.this.isFirstLoadData);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_label_activity;
    }

    @Override
    protected void onLoadViewFinish() {
        // Pull-to-refresh is switched off before the first page is requested through refreshData.
        this.topRefreshBottomLoadMoreView.setRefreshEnable(false);
        refreshData();
    }

    @Override
    protected void onWidgetClick(View view) {
        int id = view.getId();
        // The search button repeats the first-page search. The tip returns the raw typed text as
        // the label, under the same key that a row tap uses.
        if (id == R.id.searchTextView) {
            sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelSearchRequest(this.searchEditText.getText().toString(), 0, 30), this.searchNetworkCallback, this.isFirstLoadData);
        } else if (id == R.id.tipTextView) {
            Intent data = new Intent();
            data.putExtra("label", this.searchEditText.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected String getTitleText() {
        return "选择标签";
    }

    /**
     * Requests the page starting at dataStart. The flag is cleared first, so this result is marked
     * as not replacing the list.
     */
    final void loadMoreData() {
        this.isListViewDataReplaceable = false;
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelSearchRequest(this.searchEditText.getText().toString(), this.dataStart, 30), this.loadMoreNetworkCallback, this.isFirstLoadData);
    }

    /**
     * Runs after each successful page and advances dataStart by one page of 30 before comparing it
     * with total. Example with a total of 45: after the first page dataStart is 30, which is below
     * 45, so the footer is removed and load more is enabled. After the second page dataStart is
     * 60, which is at least 45, so load more is disabled and the end-of-list footer is added.
     */
    final void setNoLoadMore() {
        this.dataStart += 30;
        if (this.dataStart >= this.total) {
            this.topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            // The footer is inflated on first need and reused after that.
            if (this.listViewFooter == null) {
                this.listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
            }
            // Checking the footer count keeps the footer from being added again when this runs
            // after the end has already been reached.
            if (this.listView.getFooterViewsCount() == 0) {
                this.listView.addFooterView(this.listViewFooter);
                return;
            }
            return;
        }
        View view = this.listViewFooter;
        if (view != null && this.listView.getFooterViewsCount() > 0) {
            this.listView.removeFooterView(view);
        }
        this.topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
    }

    boolean isListViewDataReplaceable() {
        return this.isListViewDataReplaceable;
    }

    /**
     * Does nothing while a refresh is pending. Otherwise it disables load more until the result
     * arrives, marks the result as replacing, and requests offset 0 for the current search text.
     * isFirstLoadData is cleared after this send.
     */
    public void refreshData() {
        if (!this.isRefreshing) {
            this.topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            this.isRefreshing = true;
            this.isListViewDataReplaceable = true;
            Logger.info(this.tag, "替换");
            this.dataStart = 0;
            sendNetworkRequestOnHorizontalProgress(RequestFactory.petboLabelSearchRequest(this.searchEditText.getText().toString(), this.dataStart, 30), this.refreshNetworkCallback, this.isFirstLoadData);
            this.isFirstLoadData = false;
        }
    }
}
