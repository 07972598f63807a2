/*
 * Base class for screen segments that inflates a shared frame around each subclass's content
 * layout, binds annotated view fields and click handlers through ViewMapper, and runs network
 * requests through NetworkExecutor with a loading plate, a retry panel and a small error
 * indicator. Every public sendNetworkRequestOnSegment overload ends in one private generic
 * overload that wraps the caller's callback in Map2ViewNetworkCallback. That wrapper switches the
 * widgets as the task progresses. On a failed server result it stores the request in
 * requestContent, so retryNetworkRequest can resend it from the retry text or the error dialog.
 * Lifecycle hooks release the segment from WeakRegistry when it is hidden, stashed, detached or
 * destroyed.
 */
package com.fenvivex.segment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.WeakRegistry;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.FormNetworkTask;
import com.fenvivex.network.TaskCallback;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public abstract class BaseSegment extends Segment implements WeakRegistry.Owner {
    private static final String DEFAULT_AYSNCHRONOUS_ERROE_TIPS = "出错了!";
    @TypeMarker
    protected String tag = this.getClass().getSimpleName();

    public BaseSegment() {
        super();
    }

    public BaseSegment(DisappearPattern disappearPattern) {
        super(disappearPattern);
    }

    /**
     * segmenttContentView is assigned nowhere else in this class, so the base frame must be
     * inflated and mapped before the content view is added to it. Base widgets get
     * onBaseClickListener, and the second mapping wires onClickListener and onLongClickListener.
     * initBaseView runs before initView.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        Class baseClass = BaseSegment.class;
        View view = inflater.inflate(R.layout.base_segment, container, false);
        ViewMapper.map2View4SingleClass(baseClass, this, view, false, onBaseClickListener);

        // Inflated with container only for layout params and not attached there; it is added to
        // the frame's content holder instead.
        View contentView = inflater.inflate(getContentViewLayoutId(), container, false);
        segmenttContentView.addView(contentView);
        ViewMapper.map2View(BaseSegment.class, this, view, false, onClickListener, onLongClickListener);

        initBaseView(contentView);
        initView(contentView);

        return view;
    }

    protected abstract int getContentViewLayoutId();

    /**
     * Optional hook that runs before initView with the same content view; empty by default.
     */
    protected void initBaseView(View segmentContainerView) {

    }

    protected abstract void initView(View segmentContainerView);

    /**
     * Restarts both frame animations each time the segment is about to show, whether or not a
     * request is running.
     */
    @Override
    public void onWillShow() {
        initAsynchronousLoadPlateView();
    }

    /**
     * The casts require the drawables of both image views to be AnimationDrawable; any other
     * drawable throws ClassCastException.
     */
    private void initAsynchronousLoadPlateView() {
        AnimationDrawable storyAnimation = (AnimationDrawable) segmentAsynchronousLoadingImageView.getDrawable();
        storyAnimation.start();
        AnimationDrawable messageAnimation = (AnimationDrawable) segmentReloadingImageView.getDrawable();
        messageAnimation.start();
    }

    /**
     * Loading state: the plate and spinner are shown, while the retry panel and the error icon are
     * hidden.
     */
    private void showAsynchronousLoadingWidget() {
        segmentAsynchronousLoadRetryWidget.setVisibility(View.GONE);
        segmentAsynchronousLoadingWidget.setVisibility(View.VISIBLE);
        segmentAsynchronousLoadPlateView.setVisibility(View.VISIBLE);
        segmentLoadErrorImageView.setVisibility(View.GONE);
    }

    private void closeAsynchronousLoadPlateView() {
        segmentAsynchronousLoadPlateView.setVisibility(View.GONE);
        segmentAsynchronousLoadRetryWidget.setVisibility(View.GONE);
        segmentAsynchronousLoadingWidget.setVisibility(View.GONE);
        segmentLoadErrorImageView.setVisibility(View.GONE);
    }

    /**
     * Failure state used when the plate was requested: the spinner is swapped for the retry panel
     * inside the plate.
     */
    private void showAsynchronousLoadRetryWidget(String asynchronousErrorTips) {
        segmentAsynchronousLoadPlateView.setVisibility(View.VISIBLE);
        segmentAsynchronousLoadingWidget.setVisibility(View.GONE);
        segmentAsynchronousLoadRetryWidget.setVisibility(View.VISIBLE);

        if (!TextUtils2.isBlank(asynchronousErrorTips)) {
            segmentAsynchronousRetryTextView.setText(DEFAULT_AYSNCHRONOUS_ERROE_TIPS);
        } else {
            segmentAsynchronousRetryTextView.setText(DEFAULT_AYSNCHRONOUS_ERROE_TIPS);
        }
    }

    @ViewMapClickable
    private View segmentAsynchronousLoadRetryWidget;
    private View segmentAsynchronousLoadingWidget;
    private View segmentAsynchronousLoadPlateView;

    /**
     * Holder that receives the subclass content view in onCreateView.
     */
    private FrameLayout segmenttContentView;

    @ViewMapClickable
    private ImageView segmentLoadErrorImageView;
    private View segmentReloadingView;
    private TextView segmentAsynchronousRetryTextView;

    private ImageView segmentAsynchronousLoadingImageView;
    private ImageView segmentReloadingImageView;

    @ViewMapClickable
    private TextView retryTextView;

    @ViewMapClickable
    private TextView complainTextView;

    /**
     * Handles three ids: retry resends the stored request, the error icon opens the detail dialog,
     * and complain opens the complaint screen; any other id, such as that of the retry widget,
     * does nothing.
     */
    private View.OnClickListener onBaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retryTextView:
                    retryNetworkRequest();
                    break;
                case R.id.segmentLoadErrorImageView:
                    showLoadErrorTipsDialog();
                    break;
                case R.id.complainTextView:
                    AppHelper.showComplainActivity(getBaseSegmentActivity());
                    break;
            }
        }
    };
    /**
     * Hides both the error icon and the reloading indicator after a successful server result.
     */
    private void closeAsynchronousLoadErrorCornerWidget() {
        segmentLoadErrorImageView.setVisibility(View.GONE);
        segmentReloadingView.setVisibility(View.GONE);
    }

    /**
     * Detail text of the last failed result, shown by showLoadErrorTipsDialog; it is empty until
     * the first failure.
     */
    private String loadErrorDetail = "";
    /**
     * Non-blocking failure indicator used when no plate was shown, for example after cached data
     * has already appeared.
     */
    private void showAsynchronousLoadErrorCornerWidget(String errorDetail) {
        loadErrorDetail = errorDetail;
        segmentLoadErrorImageView.setVisibility(View.VISIBLE);
        segmentReloadingView.setVisibility(View.GONE);
    }
    /**
     * Swaps the error icon for the reloading indicator while a retry chosen in the dialog is
     * running.
     */
    final void showAsynchronousReloadingWidget() {
        segmentLoadErrorImageView.setVisibility(View.GONE);
        segmentReloadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Set only by a failed server result and cleared in onPreExecute of every request, so it holds
     * the latest failed request until another request starts.
     */
    @TypeMarker
    private RequestContent requestContent;
    /**
     * Resends with the stored class, preset entity, container, callback and plate flag; it does
     * nothing when requestContent is null, for example after a success or before any failure.
     */
    final void retryNetworkRequest() {
        if (requestContent != null) {
            sendNetworkRequestOnSegment(requestContent.request, requestContent.entityResultClass,
                    requestContent.entityResult, requestContent.viewConatiner,
                    requestContent.callback, requestContent.showLoadPlate);
        }
    }

    final void showLoadErrorTipsDialog() {
        getBaseSegmentActivity().showTitleSelectorDialog("数据更新出错了", loadErrorDetail,
                loadErrorTipsDialogCallback, "吐嘈", "重试");
    }

    /**
     * The right button shows the reloading indicator before resending, and the left button opens
     * the complaint screen.
     */
    private SelectorCallback loadErrorTipsDialogCallback = new SelectorCallback() {


        @Override
        public void onClickRightFunction() {
            showAsynchronousReloadingWidget();
            retryNetworkRequest();
        }

        @Override
        public void onClickLeftFunction() {
            AppHelper.showComplainActivity(getBaseSegmentActivity());
        }
    };

    /**
     * This call resolves to the overload taking a view container, with this segment as the
     * container and no callback. Untyped overloads parse into Object.class, and showLoadPlate
     * defaults to false.
     */
    public FormNetworkTask<Object>
    sendNetworkRequestOnSegment(NetworkRequest req) {
        return sendNetworkRequestOnSegment(req, this, null, false);
    }

    public FormNetworkTask<Object>
    sendNetworkRequestOnSegment(NetworkRequest req, boolean showLoadPlate) {
        return sendNetworkRequestOnSegment(req, this, null, showLoadPlate);
    }

    public FormNetworkTask<Object>
    sendNetworkRequestOnSegment(NetworkRequest req, TaskCallback<Object> callback) {
        // Callback-only overloads use this segment as the view container and pass no preset
        // entity.
        return sendNetworkRequestOnSegment(req, Object.class, null, this, callback, false);
    }

    public FormNetworkTask<Object>
    sendNetworkRequestOnSegment(NetworkRequest req, TaskCallback<Object> callback, boolean showLoadPlate) {
        return sendNetworkRequestOnSegment(req, Object.class, null, this, callback, showLoadPlate);
    }

    public FormNetworkTask<Object>
    sendNetworkRequestOnSegment(NetworkRequest req, Object viewConatiner, TaskCallback<Object> callback) {
        return sendNetworkRequestOnSegment(req, Object.class, null, viewConatiner, callback, false);
    }

    public FormNetworkTask<Object>
    sendNetworkRequestOnSegment(NetworkRequest req, Object viewConatiner, TaskCallback<Object> callback, boolean showLoadPlate) {
        return sendNetworkRequestOnSegment(req, Object.class, null, viewConatiner, callback, showLoadPlate);
    }

    /**
     * Core path: the task is registered with this segment as owner, the same key
     * cancelNetworkRequests hands to NetworkExecutor.cancel. The wrapper receives the same
     * arguments so a failure can be stored and replayed.
     */
    private<T> FormNetworkTask<T>
    sendNetworkRequestOnSegment(NetworkRequest req, Class<T> entityResultClass, T entityResult, Object viewConatiner,
                                TaskCallback<T> callback, boolean showLoadPlate) {
        Map2ViewNetworkCallback<T> map2ViewCallback = new Map2ViewNetworkCallback<T>(callback, req,
                entityResultClass, entityResult, viewConatiner, showLoadPlate);
        FormNetworkTask<T> task = NetworkExecutor.executeForm(this, viewConatiner, req, entityResultClass, entityResult, map2ViewCallback);
        return task;
    }

    /**
     * Typed overloads give a result class and no preset entity.
     */
    public<T> FormNetworkTask<T>
    sendNetworkRequestOnSegment(NetworkRequest req, Class<T> entityResultClass, Object viewConatiner, TaskCallback<T> callback) {
        return sendNetworkRequestOnSegment(req, entityResultClass, null, viewConatiner, callback, false);
    }

    public<T> FormNetworkTask<T>
    sendNetworkRequestOnSegment(NetworkRequest req, Class<T> entityResultClass, Object viewConatiner, TaskCallback<T> callback, boolean showLoadPlate) {
        return sendNetworkRequestOnSegment(req, entityResultClass, null, viewConatiner, callback, showLoadPlate);
    }

    /**
     * These overloads pass a null class and a preset object to fill instead; T is inferred from
     * that object.
     */
    public<T> FormNetworkTask<T>
    sendNetworkRequestOnSegment(NetworkRequest req, T entityResult, Object viewConatiner, TaskCallback<T> callback) {
        return sendNetworkRequestOnSegment(req, null, entityResult, viewConatiner, callback, false);
    }

    public<T> FormNetworkTask<T>
    sendNetworkRequestOnSegment(NetworkRequest req, T entityResult, Object viewConatiner, TaskCallback<T> callback, boolean showLoadPlate) {
        return sendNetworkRequestOnSegment(req, null, entityResult, viewConatiner, callback, showLoadPlate);
    }

    /**
     * Decorates the caller's callback: each method updates the segment widgets where needed, then
     * forwards to entityCallback when it is non-null.
     */
    private class Map2ViewNetworkCallback<T> implements TaskCallback<T> {
        TaskCallback<T> entityCallback;
        NetworkRequest request;
        Class<T> entityResultClass;
        T entityResult;
        Object viewConatiner;
        boolean showLoadPlate;

        public Map2ViewNetworkCallback(TaskCallback<T> entityCallback, NetworkRequest request, Class<T> entityResultClass,
                                       T entityResult, Object viewConatiner, boolean showLoadPlate) {
            this.entityCallback = entityCallback;
            this.request = request;
            this.entityResultClass = entityResultClass;
            this.entityResult = entityResult;
            this.viewConatiner = viewConatiner;
            this.showLoadPlate = showLoadPlate;
        }

        /**
         * Clearing requestContent here means a stale failure cannot be replayed once a new request
         * has started.
         */
        public void onPreExecute() {
            if (showLoadPlate) {
                showAsynchronousLoadingWidget();
            }
            requestContent = null;
            if (entityCallback != null) {
                entityCallback.onPreExecute();
            }
        }

        /**
         * Clearing showLoadPlate means that a server failure after a cache hit uses the small
         * error indicator, not the blocking retry panel. For example, cached data followed by a
         * server error leaves the data visible, and the stored retry then also runs without a
         * plate.
         */
        public void onPostResultFromCache(NetworkResult result, T entitiesResult) {
            if (showLoadPlate) {
                closeAsynchronousLoadPlateView();
                showLoadPlate = false;
            }
            if (entityCallback != null) {
                entityCallback.onPostResultFromCache(result, entitiesResult);
            }
        }

        /**
         * A null result takes the success branch; only a non-null unsuccessful result counts as a
         * failure. The stored RequestContent takes this.entityResult, the preset object from the
         * original call, not the entity passed to this method.
         */
        public void onPostResultFormServer(NetworkResult result, T entityResult) {
            if (result != null && !result.isSuccess()) {
                if (showLoadPlate) {
                    showAsynchronousLoadRetryWidget(result.getDetail());
                } else {
                    showAsynchronousLoadErrorCornerWidget(result.getDetail());
                }
                // keep the original request so it can be retried later
                requestContent = new RequestContent(request, entityResultClass, this.entityResult, viewConatiner, entityCallback, showLoadPlate);
            } else {
                // The error indicator is cleared on every success, even when the plate was never
                // shown.
                if (showLoadPlate) {
                    closeAsynchronousLoadPlateView();
                }
                closeAsynchronousLoadErrorCornerWidget();
            }
            if (entityCallback != null) {
                entityCallback.onPostResultFormServer(result, entityResult);
            }
        }

        public void onProgressUpdate(ProgressStep progress) {
            if (entityCallback != null) {
                entityCallback.onProgressUpdate(progress);
            }
        }

        @Override
        public void onCancelTask() {
            if (entityCallback != null) {
                entityCallback.onCancelTask();
            }
        }

        @Override
        public boolean onGetResultFromCacheOnAsynchronousThread(long currentTime, long expireTime, NetworkResult result, T entityResult) {
            return entityCallback != null ? entityCallback.onGetResultFromCacheOnAsynchronousThread(currentTime, expireTime, result, entityResult) : true;
        }
    }

    /**
     * Raw types let one field hold a failed request of any result type; retryNetworkRequest passes
     * them back unchecked.
     */
    private static class RequestContent {
        final NetworkRequest request;
        final Object viewConatiner;
        final Class entityResultClass;
        final Object entityResult;
        final TaskCallback callback;
        final boolean showLoadPlate;

        public RequestContent(NetworkRequest request, Class entityResultClass, Object entityResult,
                              Object viewConatiner, TaskCallback callback, boolean showLoadPlate) {
            this.request = request;
            this.viewConatiner = viewConatiner;
            this.entityResultClass = entityResultClass;
            this.entityResult = entityResult;
            this.callback = callback;
            this.showLoadPlate = showLoadPlate;
        }
    }

    /**
     * Cancels every task registered with this segment as owner.
     */
    public void cancelNetworkRequests() {
        NetworkExecutor.cancel(this);
    }

    /**
     * By default no long click is consumed.
     */
    protected boolean onWidgetLongClick(View view) {
        return false;
    }

    @TypeMarker
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onWidgetClick(view);
        }
    };

    protected abstract void onWidgetClick(View v);

    @TypeMarker
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return onWidgetLongClick(view);
        }
    };

    /**
     * Each of the five lifecycle hooks below releases this owner from WeakRegistry.
     */
    @Override
    public void onWillDestroy() {
        WeakRegistry.release(this);
    }

    @Override
    public void onDidDetach() {
        WeakRegistry.release(this);
    }

    @Override
    public void onDidHide() {
        WeakRegistry.release(this);
    }

    @Override
    public void onDidStash() {
        WeakRegistry.release(this);
    }

    @Override
    public void onActivityWillDestroy() {
        // The superclass handling runs first, then the release.
        super.onActivityWillDestroy();
        WeakRegistry.release(this);
    }
}
