package com.fenvivex.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

public class PushMessagesPlatformActivity extends BaseActivity {

    private class ViewHolder {

        @Named(name = "activityContent")
        TextView activityDescTextView;
        ImageView newMessageImageView;
        @Named(name = "activityImage")
        @Ignored
        @ImageLayout(rows = R.drawable.icon_image_default)
        ImageView activityImageView;

        @Named(name = "activityTitle")
        TextView messageDescTextView;

    }

    @Override
    protected void onBack() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private static final int PAGE_SIZE = 10;

    public static final String UNREAD_COUNT = "unreadCount";
    View listViewFooter;
    TopRefreshBottomLoadMoreView loadMoreViewWidget;

    @Named(name = "activities")
    @ViewBinding(target = ViewHolder.class, id = R.layout.platform_activity_item, prefix = "setupConvertView", description = "isReplaceData")
    ListView listView;
    @Named(name = "total")
    int total;
    boolean isReplaceData = true;
    @TypeMarker
    int startNum = 0;

    @Override
    protected void init() {
        loadMoreViewWidget.setOnLoadMoreListener(onLoadMoreListener);
        loadMoreViewWidget.setOnRefreshListener(onRefreshListener);

        listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);
    }

    @Override
    protected void onLoadViewFinish() {
        super.onLoadViewFinish();
        sendNetworkRequestOnHorizontalProgress(RequestFactory.activityListRequest(startNum, PAGE_SIZE), loadMoreFollowListCallback);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.platfrom_activity_activity;
    }

    @Override
    protected void onWidgetClick(View view) {

    }

    @Override
    protected String getTitleText() {
        return "活动";
    }

    private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {
        @Override
        public boolean onLoad() {
            isReplaceData = true;
            startNum = 0;
            loadMoreViewWidget.setLoadMoreEnable(true);
            sendNetworkRequestOnHorizontalProgress(RequestFactory.activityListRequest(startNum, PAGE_SIZE), refreshFollowListCallback);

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
            isReplaceData = false;
            sendNetworkRequestOnHorizontalProgress(RequestFactory.activityListRequest(startNum, PAGE_SIZE), loadMoreFollowListCallback);
            return true;
        }

        @Override
        public boolean onCancel() {
            cancelNetworkRequests();
            return true;
        }
    };

    DefaultObjectTaskCallback loadMoreFollowListCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPostResultFormServer(NetworkResult result) {
            if (result != null) {
                if (result.isSuccess()) {
                    loadMoreViewWidget.finishLoadMore(true);
                } else {
                    loadMoreViewWidget.finishLoadMore(false);
                }

                // A failed page is asked for again by the next load more.
                if (result.isSuccess()) {
                    startNum += PAGE_SIZE;
                }
                if (startNum >= total) {
                    listView.removeFooterView(listViewFooter);
                    listView.addFooterView(listViewFooter);
                    loadMoreViewWidget.setLoadMoreEnable(false);
                } else {
                    listView.removeFooterView(listViewFooter);
                }
            }
        }
    };

    DefaultObjectTaskCallback refreshFollowListCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPostResultFormServer(NetworkResult result) {
            if (result == null || result.isSuccess()) {
                loadMoreViewWidget.finishRefresh(true);
            } else {
                loadMoreViewWidget.finishRefresh(false);
            }
            startNum += PAGE_SIZE;
            if (startNum >= total) {
                listView.removeFooterView(listViewFooter);
                listView.addFooterView(listViewFooter);
                loadMoreViewWidget.setLoadMoreEnable(false);
            } else {
                listView.removeFooterView(listViewFooter);
            }
        }
    };

    private View emptyContainerView;

    public void setupConvertView(JsonBaseAdapter adapter, ViewHolder holder, String content, int position) {

        if (position < unreadCount) {
            holder.newMessageImageView.setVisibility(View.VISIBLE);
        } else {
            holder.newMessageImageView.setVisibility(View.GONE);
        }
    }

    @InheritedActionMarker
    public void onJsonMap(){
        if (isReplaceData && total <= 0){
            emptyContainerView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isReplaceData() {
        return isReplaceData;
    }

    private int unreadCount = 0;
}
