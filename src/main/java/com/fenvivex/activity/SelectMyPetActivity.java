/*
 * Lists the user's own pets in pages of 15 and returns the tapped Pet to the caller under "pet".
 * loadData fetches offset 0 once the views are ready, and loadMoreData fetches from dataStart when
 * the bottom loader asks. Both callbacks finish in setNoLoadMore, which advances dataStart and
 * toggles load more and the end-of-list footer against total. onJsonMap shows the empty view when
 * total is 0, and the title comes from an optional "title" bundle entry.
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
import com.fenvivex.datamodel.Pet;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

public class SelectMyPetActivity extends BaseActivity {
    private static final int DATA_MAX = 15;
    public static final String REQUEST_TITLE_KEY = "title";
    public static final String RESULT_PET_KEY = "pet";
    private View emptyContainerView;
    @ViewMapClickable
    private View emptyTipsWidget;
    /**
     * Blocks repeated loadData calls until refreshNetworkCallback reports a result or a cancel.
     */
    boolean isRefreshing;
    /**
     * The ViewBinding strings repeat the exact names of this class's isListViewDataReplaceable,
     * setupConvertViewMethod and onItemClick methods and its ViewHolder type.
     */
    @Named(name = "pets")
    @ViewBinding(description = "isListViewDataReplaceable", id = R.layout.select_my_pet_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", target = ViewHolder.class)
    ListView listView;
    private View listViewFooter;
    private String title;
    TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
    @Named(name = "total")
    private int total;
    /**
     * loadData sets this to true. refreshNetworkCallback clears it on success, so the load-more
     * pages that follow arrive with it false, and sets it back to true on failure.
     */
    boolean isListViewDataReplaceable = true;
    private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {

        @Override
        public boolean onLoad() {
            SelectMyPetActivity.this.loadMoreData();
            return true;
        }

        @Override
        public boolean onCancel() {
            SelectMyPetActivity.this.cancelNetworkRequests();
            return true;
        }
    };
    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onProgressUpdate(ProgressStep progressStep) {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onCancelTask() {
            SelectMyPetActivity.this.isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            // A null result is handled like a success, which keeps paging moving.
            if (networkResult == null || networkResult.isSuccess()) {
                SelectMyPetActivity.this.isListViewDataReplaceable = false;
                SelectMyPetActivity.this.setNoLoadMore();
            } else {
                SelectMyPetActivity.this.isListViewDataReplaceable = true;
            }
            SelectMyPetActivity.this.isRefreshing = false;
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
            // finishLoadMore gets the same success test as the branch below, so a null result
            // counts as success. With dataStart 15 the list scrolls to row 16 before setNoLoadMore
            // moves dataStart to 30.
            SelectMyPetActivity.this.topRefreshBottomLoadMoreView.finishLoadMore(networkResult == null || networkResult.isSuccess());
            if (networkResult == null || networkResult.isSuccess()) {
                SelectMyPetActivity.this.listView.smoothScrollToPosition(SelectMyPetActivity.this.dataStart + 1);
                SelectMyPetActivity.this.setNoLoadMore();
            }
        }
    };
    /**
     * Offset for the next page. loadData sets it to 0, and each successful page adds 15.
     */
    int dataStart = 0;

    boolean isListViewDataReplaceable() {
        return this.isListViewDataReplaceable;
    }

    /**
     * Each Named value gives the JSON property a view is tied to. The other annotations carry
     * per-view options, such as the texts in NullableString and the drawables in ArrayOptions.
     */
    class ViewHolder {
        @NullableString(text = "未知品种")
        @Named(name = "breedDesc")
        private TextView breedTextView;
        @NullableString(text = "没有填写简介")
        @TextOptions(hidden = true)
        @Named(name = "petDesc")
        private TextView descTextView;
        @ArrayOptions(indices = {R.drawable.icon_male, R.drawable.icon_female, R.drawable.transparent_bg_shape}, names = {"1", "2"})
        @Named(name = "petGender")
        private ImageView genderImageView;
        @Ignored
        @Named(name = "petHeader")
        private ImageView headerImageView;
        @Named(name = "petNickName")
        private TextView nickNameTextView;
        @ArrayOptions(elementType = PetRecommendationRed.class)
        @Named(name = "petRecommendation")
        private ImageView recommendationImageView;
    }

    /**
     * Row hook whose name matches the binding's prefix string. It leaves the row untouched and
     * ignores the purpose value.
     */
    public void setupConvertViewMethod(JsonBaseAdapter jsonBaseAdapter, ViewHolder viewHolder, String parentPropertyName, int position, @Named(name = "purpose") PetPurpose petPurpose) {
    }

    public void onItemClick(JsonBaseAdapter jsonBaseAdapter, ViewHolder viewHolder, View view, int position, @Named(name = "") Pet pet) {
        finish4Result(pet);
    }

    /**
     * Sets the empty container from total: 0 shows it and any other value hides it. It returns
     * true in both cases.
     */
    @InheritedActionMarker
    private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total2) {
        if (total2 == 0) {
            this.emptyContainerView.setVisibility(View.VISIBLE);
            return true;
        }
        this.emptyContainerView.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected void init() {
        // The title is optional. Without a bundle or entry it stays null, and getTitleText then
        // falls back to its default.
        CommonIntent.Bindle bindle = getBindle();
        if (bindle != null) {
            this.title = (String) bindle.get(REQUEST_TITLE_KEY);
        }
        // Pull-to-refresh is off, and only the load-more listener is wired.
        this.topRefreshBottomLoadMoreView.setRefreshEnable(false);
        this.topRefreshBottomLoadMoreView.setOnLoadMoreListener(this.onLoadMoreListener);
    }

    @Override
    protected void onLoadViewFinish() {
        loadData();
    }

    /**
     * Skipped while a first-page fetch is pending. Otherwise it disables load more and resets
     * dataStart so the request asks for offset 0, passing true as the last argument; loadMoreData
     * uses the two-argument call instead.
     */
    private void loadData() {
        if (!this.isRefreshing) {
            this.topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            this.isRefreshing = true;
            this.isListViewDataReplaceable = true;
            this.dataStart = 0;
            sendNetworkRequestOnHorizontalProgress(RequestFactory.petMineRequest(this.dataStart, 15), this.refreshNetworkCallback, true);
        }
    }

    /**
     * Leaves isListViewDataReplaceable as refreshNetworkCallback last set it.
     */
    final void loadMoreData() {
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petMineRequest(this.dataStart, 15), this.loadMoreNetworkCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the footer reference once the activity is gone.
        this.listViewFooter = null;
    }

    /**
     * Advances dataStart by one page of 15 after each successful page. Example with a total of 20:
     * after the first page dataStart is 15, below 20, so load more stays on. After the second page
     * it is 30, at least 20, so load more is disabled and the end-of-list footer is added once and
     * reused.
     */
    final void setNoLoadMore() {
        this.dataStart += 15;
        if (this.dataStart >= this.total) {
            this.topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            if (this.listViewFooter == null) {
                this.listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
            }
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

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_my_pet_activity;
    }

    @Override
    protected void onWidgetClick(View view) {
        // No widget click is handled on this screen.
    }

    @Override
    protected String getTitleText() {
        // Uses the caller's title, or a default when none was passed.
        String str = this.title;
        return str != null ? str : "选择一个宠物档案";
    }

    /**
     * Pet is stored with Intent.putExtra under the same value as RESULT_PET_KEY, then RESULT_OK is
     * set and the screen closes.
     */
    private void finish4Result(Pet result) {
        Intent data = new Intent();
        data.putExtra("pet", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
