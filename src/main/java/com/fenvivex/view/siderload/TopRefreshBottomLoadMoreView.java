/*
 * Specialises SiderLoadView into pull-to-refresh at the top and load-more at the bottom.
 * onCreateSiderConfig inflates one content layout per side, caches its arrow, progress and text
 * views, and records sizes and offsets in a SiderConfig. The drag, open, close and load callbacks
 * then update those cached views for whichever side they are given. Callers attach listeners with
 * setOnRefreshListener or setOnLoadMoreListener, and they end a load with finishRefresh or
 * finishLoadMore, whose success flag picks the tip text that onSiderLoadFinish shows.
 */
package com.fenvivex.view.siderload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;

public class TopRefreshBottomLoadMoreView extends SiderLoadView {

    /**
     * Root of the top layout; the three top widgets below are found inside it and stay null until
     * onCreateSiderConfig runs.
     */
    private View topContainerView;

    private ImageView topArrowImageView;

    private ImageView topProgessImageView;

    private TextView topTextView;

    /**
     * Root of the bottom layout, which has a progress image and text but no arrow.
     */
    private View bottomContainerView;

    private ImageView bottomProgessImageView;

    private TextView bottomTextView;

    /**
     * All three constructors defer to SiderLoadView; in this class, only onCreateSiderConfig fills
     * the widget fields.
     */
    public TopRefreshBottomLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopRefreshBottomLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopRefreshBottomLoadMoreView(Context context) {
        super(context);
    }

    /**
     * Builds a new config and, as a side effect, assigns the widget fields; a second call replaces
     * them with views from a fresh inflation.
     */
    @Override
    protected SiderConfig onCreateSiderConfig() {
        SiderConfig siderConfig = new SiderConfig();
        // Inflated with a null root, so the layout is not attached here; the config carries it as
        // the top content view.
        topContainerView = inflate(getContext(), R.layout.top_refresh_sider_content_view, null);
        topArrowImageView = (ImageView) topContainerView.findViewById(R.id.arrowImageView);
        topProgessImageView = (ImageView) topContainerView.findViewById(R.id.progessImageView);
        // The progress image starts hidden; onSiderOpenFinish shows it while refreshing.
        topProgessImageView.setVisibility(View.INVISIBLE);
        topTextView = (TextView) topContainerView.findViewById(R.id.textView);
        siderConfig.setSiderContentView(SiderPosition.TOP_SIDER, topContainerView);
        // Top side: a 200dp view size with an equal 200dp outside limit, no inside travel, and
        // ALIGN placement.
        siderConfig.setSiderViewSize(SiderPosition.TOP_SIDER, DisplayUtil.dpToPx(200.0F));
        siderConfig.setMaxOutsideOffset(SiderPosition.TOP_SIDER, DisplayUtil.dpToPx(200.0F));
        siderConfig.setMaxInsideOffset(SiderPosition.TOP_SIDER, 0);
        siderConfig.setSiderPlaceMode(SiderPosition.TOP_SIDER, SiderPlaceMode.ALIGN);
        // 加载启动后，回弹到标题栏高度
        siderConfig.setSiderOpenSize(SiderPosition.TOP_SIDER, DisplayUtil.getTitleBarHeight());
        bottomContainerView = inflate(getContext(), R.layout.bottom_load_more_sider_content_view, null);
        bottomProgessImageView = (ImageView) bottomContainerView.findViewById(R.id.progessImageView);
        bottomProgessImageView.setVisibility(View.INVISIBLE);
        bottomTextView = (TextView) bottomContainerView.findViewById(R.id.textView);
        siderConfig.setSiderContentView(SiderPosition.BOTTOM_SIDER, bottomContainerView);
        // Bottom side mirrors the top with 120dp for both the view size and the outside limit.
        siderConfig.setSiderViewSize(SiderPosition.BOTTOM_SIDER, DisplayUtil.dpToPx(120.0F));
        siderConfig.setMaxOutsideOffset(SiderPosition.BOTTOM_SIDER, DisplayUtil.dpToPx(120.0F));
        siderConfig.setMaxInsideOffset(SiderPosition.BOTTOM_SIDER, 0);
        siderConfig.setSiderPlaceMode(SiderPosition.BOTTOM_SIDER, SiderPlaceMode.ALIGN);
        // 加载启动后，回弹30dp的高度
        siderConfig.setSiderOpenSize(SiderPosition.BOTTOM_SIDER, DisplayUtil.dpToPx(30.0F));
        return siderConfig;
    }

    /**
     * Labels change only while getLoadingState() equals NONE, so a running load keeps its own
     * text; the top arrow rotates in either case.
     */
    @Override
    public void onSiderDragProgress(SiderPosition siderPosition, float dragOffsetRatio, int offset) {
        switch (siderPosition) {
            case TOP_SIDER:
                // 文字变化
                if (getLoadingState().equals(SiderPosition.NONE)) {
                    // The top threshold is a ratio of 0.75: for example, 0.8 shows the release
                    // prompt and 0.5 shows the pull prompt.
                    if (dragOffsetRatio > 0.75) {
                        topTextView.setText("释放刷新");
                    } else {
                        topTextView.setText("下拉刷新");
                    }
                }
                // 箭头旋转
                float arrowAngleSin;
                // Rotation is half of |ratio|, capped at 1, times 180 degrees. A ratio of 0.75
                // gives 0.375, or 67.5 degrees, and any ratio of 2 or more gives the full 180
                // degrees.
                if (Math.abs(dragOffsetRatio) * 0.5f > 1) {
                    arrowAngleSin = 1;
                } else {
                    arrowAngleSin = Math.abs(dragOffsetRatio) * 0.5f;
                }
                float arrowAngle = arrowAngleSin * 180;
                topArrowImageView.setRotation(arrowAngle);
                break;
            case BOTTOM_SIDER:
                if (getLoadingState().equals(SiderPosition.NONE)) {
                    // The bottom uses a higher threshold of 1 instead of 0.75, so the release text
                    // appears only once the ratio exceeds 1.
                    if (dragOffsetRatio > 1) {
                        bottomTextView.setText("释放加载");
                    } else {
                        bottomTextView.setText("上推加载");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets each side to its idle look: the top shows the arrow, hides progress and shows the
     * pull text, while the bottom hides progress and shows the push text.
     */
    @Override
    public void onSiderOpenStart(SiderPosition siderPosition) {
        switch (siderPosition) {
            case TOP_SIDER:
                topArrowImageView.setVisibility(View.VISIBLE);
                topProgessImageView.setVisibility(View.INVISIBLE);
                topTextView.setText("下拉刷新");
                break;
            case BOTTOM_SIDER:
                bottomTextView.setText("上推加载");
                bottomProgessImageView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the side's label to its cancel prompt; the top brings back the arrow and hides
     * progress, while the bottom shows its progress image.
     */
    @Override
    public void onSiderCloseStart(SiderPosition siderPosition) {
        switch (siderPosition) {
            case TOP_SIDER:
                topArrowImageView.setVisibility(View.VISIBLE);
                topProgessImageView.setVisibility(View.INVISIBLE);
                topTextView.setText("上推取消");
                break;
            case BOTTOM_SIDER:
                bottomTextView.setText("下拉取消");
                bottomProgessImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Enters the loading look: the top swaps the arrow for the progress image, and both sides show
     * their in-progress text.
     */
    @Override
    public void onSiderOpenFinish(SiderPosition siderPosition) {
        switch (siderPosition) {
            case TOP_SIDER:
                topArrowImageView.setVisibility(View.INVISIBLE);
                topProgessImageView.setVisibility(View.VISIBLE);
                topTextView.setText("刷新中...");
                break;
            case BOTTOM_SIDER:
                bottomProgessImageView.setVisibility(View.VISIBLE);
                bottomTextView.setText("加载中...");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSiderCloseFinish(SiderPosition siderPosition) {

    }

    @Override
    protected void onSiderLoadStart(SiderPosition siderPosition) {
        switch (siderPosition) {
            case TOP_SIDER:
                break;
            case BOTTOM_SIDER:
                break;
            default:
                break;
        }
    }

    /**
     * Top tip that onSiderLoadFinish writes; finishRefresh sets it from the success flag.
     */
    private String refreshFinishTips = "";

    /**
     * Bottom tip, set by finishLoadMore in the same way.
     */
    private String loadMoreFinishTips = "";

    /**
     * Writes the stored tip into the side's label and returns 400 to SiderLoadView for every
     * position.
     */
    @Override
    protected int onSiderLoadFinish(SiderPosition siderPosition) {
        switch (siderPosition) {
            case TOP_SIDER:
                topTextView.setText(refreshFinishTips);
                break;
            case BOTTOM_SIDER:
                bottomTextView.setText(loadMoreFinishTips);
                break;
            default:
                break;
        }
        return 400;
    }

    /**
     * Shows the aborted text for the side and returns 200 to SiderLoadView for every position,
     * half the finish value.
     */
    @Override
    protected int onSiderLoadCanel(SiderPosition siderPosition) {
        switch (siderPosition) {
            case TOP_SIDER:
                topTextView.setText("刷新中止");
                break;
            case BOTTOM_SIDER:
                bottomTextView.setText("加载中止");
                break;
            default:
                break;
        }
        return 200;
    }

    /**
     * These marker subtypes let each public setter accept only the listener meant for its fixed
     * side.
     */
    public interface OnRefreshListener extends OnSiderLoadListener {

    }

    public interface OnLoadMoreListener extends OnSiderLoadListener {

    }

    /**
     * Binds the refresh listener to TOP_SIDER; setOnLoadMoreListener does the same for
     * BOTTOM_SIDER.
     */
    public void setOnRefreshListener(OnRefreshListener onSiderLoadListener) {
        super.setOnSiderLoadListener(SiderPosition.TOP_SIDER, onSiderLoadListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onSiderLoadListener) {
        super.setOnSiderLoadListener(SiderPosition.BOTTOM_SIDER, onSiderLoadListener);
    }

    /**
     * The tip is stored before finishSiderLoadSmooth, so whenever onSiderLoadFinish reads
     * refreshFinishTips after this call, it gets the new success or error text.
     */
    public void finishRefresh(boolean isSuccess) {
        if (isSuccess) {
            refreshFinishTips = "刷新成功";
        } else {
            refreshFinishTips = "刷新出错";
        }
        super.finishSiderLoadSmooth(SiderPosition.TOP_SIDER);
    }

    /**
     * Same order as finishRefresh, but for the bottom side and loadMoreFinishTips.
     */
    public void finishLoadMore(boolean isSuccess) {
        if (isSuccess) {
            loadMoreFinishTips = "加载成功";
        } else {
            loadMoreFinishTips = "加载出错";
        }
        super.finishSiderLoadSmooth(SiderPosition.BOTTOM_SIDER);
    }

    /**
     * Each enable flag maps straight onto the base class's per-side switch, TOP_SIDER here and
     * BOTTOM_SIDER below.
     */
    public void setRefreshEnable(boolean enable) {
        super.setSiderEnable(SiderPosition.TOP_SIDER, enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        super.setSiderEnable(SiderPosition.BOTTOM_SIDER, enable);
    }
}
