/*
 * Runs one request on a background thread with an optional local cache in front, and reports
 * through abstract hooks. doInBackground reads the cached string for the request key, maps it into
 * data, and lets getResultFromCacheAsync choose between showing it and still fetching, or stopping
 * there. It then checks connectivity, fetches, parses, and hands the response to handleResult,
 * which fills taskResult, gathers paged items by calling doInBackground again, and saves the
 * cache. onPostExecute posts the cached result, or branches on the result code. A null
 * cachedResult marks the first round of a run.
 */
package com.fenvivex.network;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.ServerResultSQLiteOpenHepler;
import com.fenvivex.dialog.ForceTipsDialog;
import com.fenvivex.dialog.SelectorDialog;
import com.fenvivex.dialog.callback.ForceTipsCallback;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.fragment.BaseFragment;
import com.fenvivex.json.JsonException;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonMappingException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.network.param.NameValuePair;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.Code;
import com.fenvivex.reflect.ReflectUtils;
import com.fenvivex.segment.Segment;
import com.fenvivex.task.BackgroundTask;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.util.ToastUtils;

import java.util.List;

/**
 * 做请求任务
 *
 * @param <T>
 */
public abstract class NetworkTask<T> extends BackgroundTask {

    /**
     * Built from cached JSON by loadResultObject and given only to the cache hooks; server data
     * goes to dataInstance instead.
     */
    private T data;
    /**
     * 网络请求
     */
    private NetworkRequest request;
    /**
     * 日志TAG
     */
    String tag = NetworkTask.class.getSimpleName();

    /**
     * Passed to each HttpUtils fetch; it answers with this task's cancelled state.
     */
    protected final HttpUtils.ProgressListener networkListener = new TaskCancelChecker(this);

    /**
     * 任务结果
     */
    NetworkResult result;
    /**
     * 任务结果
     */
    private NetworkResult taskResult = new NetworkResult();
    /**
     * cachedResult holds the first server page's resultObject and gathers later pages' items into
     * it; cachedResultObject is the resultObject parsed from the local cache.
     */
    private JsonNode cachedResult, cachedResultObject;
    /**
     * Stays -1 until it is read from the first page's total key, so it is read once across the
     * recursive paging rounds.
     */
    private int totalCount = -1;
    /**
     * Counts the items received so far across pages and also serves as the start offset of the
     * next page.
     */
    private int fetchedCount = 0;
    private Class<T> dataClass;
    private T dataInstance;
    /**
     * 请求参数contentString
     */
    private volatile String requestKey;
    protected Object owner;

    @Override
    public void onProgressUpdate(Object progress) {
        // The cast holds because every publishProgress call in this class passes a ProgressStep.
        onStateChanged((ProgressStep) progress);
    }

    /**
     * 带缓存结果的本地任务回调
     *
     * @param request      网络请求
     * @param dataClass    数据class对象
     */
    protected NetworkTask(Object owner, NetworkRequest request, Class<T> dataClass, T dataInstance) {
        this.owner = owner;
        // A null class is derived from the instance, which is then kept as the server target. When
        // a class is given, the instance argument is not stored and handleResult makes a new
        // object. If both are null, a NullPointerException is thrown.
        if (dataClass == null) {
            this.dataClass = (Class<T>) dataInstance.getClass();
            this.dataInstance = dataInstance;
        } else {
            this.dataClass = dataClass;
        }
        this.request = request;
        // The request's content string is the key for cache reads, saves and deletes. It is
        // computed once, so setStart during paging does not change it.
        this.requestKey = request.getRequestContentString();
    }

    private ServerResultSQLiteOpenHepler.ResultContent cachedContent = null;
    /**
     * Set on the posting side once the cache has been shown; it is volatile because doInBackground
     * reads it to decide whether the server copy can be skipped.
     */
    private volatile boolean cacheShown = false;


    @Override
    public Object doInBackground() {
        /* 判断是否被取消了 */
        if (isCancelled()) return null;
        String cachedString = "";
        // Reset on every call, including the recursive paging calls.
        cacheShown = false;
        boolean cacheExisted = false;
        /* 尝试从缓存中解析上一次的请求结果 */
        if (request.isCache() && cachedResult == null) {
            publishProgress(ProgressStep.CACHE);
            try{
                if (isCancelled()) return null;
                cachedString = readCache();
                if (isCancelled()) return null;
                if (!TextUtils2.isBlank(cachedString)) {
                    // Both save paths store JSON with a top-level resultObject. A malformed string
                    // falls into the catch below.
                    cachedResultObject = parseJson(cachedString).get("resultObject");
                    Logger.info("NetworkTask","缓存存在，构建Json="+cachedString);
                    /* 判断是否被取消了 */
                    if (isCancelled()) return null;
                    loadResultObject(cachedResultObject);
                    result = new NetworkResult();
                    result.setCode(Code.SUCCESS);
                    result.setMessage("读取缓存成功");
                    // cachedContent is non-null here, because readCache returns a non-blank string
                    // only when it found a row. True publishes the cache now and continues to the
                    // server. False returns POST_CACHE, so onPostExecute posts the cache and no
                    // request is made.
                    if (getResultFromCacheAsync(cachedContent.createTime, cachedContent.updateTime, cachedResultObject, result, data)) {
                        publishProgress(ProgressStep.POST_CACHE);
                        cacheExisted = true;
                    } else {
                        return ProgressStep.POST_CACHE;
                    }
                }
            }catch(Exception e){
                Logger.printStackTrace(e);
                // Any failure while reading or mapping the cache removes the stored row, then the
                // server fetch continues as if there were no cache.
                ServerResultSQLiteOpenHepler.deleteResult(requestKey);
                cachedContent = null;
            }
        }
        /* 判断是否被取消了 */
        if (isCancelled()) return null;

        /* 判读当前的网络状况 */
        if (!NetworkExecutor.isNetworkAvailable()) {
            // taskResult reaches onPostExecute carrying only this exception.
            taskResult.setException(NetworkException.getInstance(NetworkException.ErrorType.TYPE_NO_NETWORK));
            return null;
        }
        try {
            /* 连接服务器获取数据 以获取最新数据 */
            if (cachedResult == null) publishProgress(ProgressStep.CONNECT);
            String resultString = fetchFromServer();
            //当前已有缓存且数据一致且没有后续任务则不必重复加载
            if (cacheExisted && cacheShown && cachedString.equals(resultString) && cachedResult == null && dataInstance == null) {
                ServerResultSQLiteOpenHepler.saveResult(requestKey, cachedContent.resultString);
                taskResult = null;
                return null;
            }
            /* 判断是否被取消了 */
            if (isCancelled()) return null;

            // Steps are published only on the first round, so paging rounds do not repeat them.
            if (cachedResult == null) publishProgress(ProgressStep.ORGANIZE);
            JsonNode resultNode = parseJson(resultString);
            /* 判断是否被取消了 */
            if (isCancelled()) return null;
            if (cachedResult == null) publishProgress(ProgressStep.PARSE);
            //如是分页则加入缓存并继续
            handleResult(resultNode, resultString);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Fetch, parse and mapping errors are kept on taskResult rather than thrown, so
            // onPostExecute still runs.
            taskResult.setException(e);
        }
        return null;
    }


    /**
     * 读取缓存
     */
    private String readCache() {
        // Keeps the row so its create and update times can be passed on; a missing row yields an
        // empty string, which counts as no cache.
        cachedContent = ServerResultSQLiteOpenHepler.readResult(requestKey);
        return cachedContent != null ? cachedContent.resultString : "";
    }

    /**
     * 联网获取服务器数据
     */
    private String fetchFromServer() throws NetworkException {
        String resultString;
        List<NameValuePair> params = request.getParams();
        //执行设置的网络请求
        if (request.getAction() == NetworkRequest.RequestMethod.GET) {
            resultString = HttpUtils.fetchGetString(request.getUrl(), params, request.getRequestHeader(), networkListener);
        } else {
            // Every method other than GET goes through the POST helper, which carries files, a raw
            // string entity and the multipart flag.
            resultString = HttpUtils.fetchPostString(request.getUrl(), params, request.getFiles(), request.getStringEntity(), request.getRequestHeader(), request.isMultiPartForm(), networkListener);
        }
        Logger.info(tag, " " + JsonMapper.toJsonString(request) + " \n服务器返回结果: " + resultString);
        // A blank body is turned into an exception, so an empty response is never parsed.
        if (TextUtils2.isBlank(resultString)) throw NetworkException.common(requestKey + "服务器出错了，啥都没返回");
        return resultString;
    }

    private JsonNode parseJson(String resultString) throws JsonFormatException {
        JsonNode ret;
        ret = JsonNode.build(resultString);
        return ret;
    }

    private void loadResultObject(JsonNode resultObject) throws JsonException {
        // Creates a new object on each call, so cached data stays apart from dataInstance.
        data = ReflectUtils.newInstance(dataClass);
        fillFromCache(resultObject, data);
    }

    private void handleResult(JsonNode resultNode, String resultString) throws JsonFormatException, JsonException, JsonMappingException {
        if (dataInstance == null) dataInstance = ReflectUtils.newInstance(dataClass);
        //获取结果信息
        JsonMapper.mapFields(resultNode, resultNode, taskResult, NetworkResult.class);
        JsonNode newResult = resultNode.get("resultObject");
        // The first page's node becomes the accumulator; later rounds keep it and merge their
        // items into it.
        if (cachedResult == null) cachedResult = newResult;
        switch (taskResult.getCode()) {
            case SESSION_FAILURE:
                // On an expired session, the executor cancels every other task except this one.
                NetworkExecutor.submit(this);
                break;
            case SUCCESS:
                //如是分页则分页获取
                if (request.isPaging()) {
                    //从缓存中读取总长度
                    if (totalCount == -1) totalCount = cachedResult.get(request.getPagingTotalKey()).parse(int.class);
                    if (totalCount > 0) {
                        JsonNode cachedResultNode = cachedResult.get(request.getPagingEntityKey());
                        JsonNode serverResultNode = newResult.get(request.getPagingEntityKey());
                        // Skipped on the first round, where the accumulator is the same node as
                        // the new page.
                        if (cachedResult != newResult) cachedResultNode.getArrayItems().addAll(serverResultNode.getArrayItems());
                        fetchedCount += serverResultNode.getArrayLength();
                        if (fetchedCount < totalCount) {
                            //重新请求
                            request.setStart(fetchedCount);
                            // Reruns the whole pipeline, including the connectivity check, with
                            // cachedResult already set. Its return value is dropped.
                            doInBackground();
                        } else {
                            //分页获取
                            fillFromServer(cachedResult, dataInstance);
                            //如果允许缓存则缓存结果
                            if (request.isCache()) ServerResultSQLiteOpenHepler.saveResult(requestKey, "{\"resultObject\":" + cachedResult.toString() + "}");
                        }
                        // Leaves the switch, so the direct fill below runs only when the request
                        // is not paged or the total is zero or less.
                        break;
                    }
                }
                //直接获取
                fillFromServer(cachedResult, dataInstance);
                //如果允许缓存则缓存结果
                if (request.isCache()) ServerResultSQLiteOpenHepler.saveResult(requestKey, resultString);
                break;
            default:
                break;
        }
    }


    public void onStateChanged(ProgressStep state) {
        // POST_CACHE published from doInBackground arrives here, so the cache is posted while the
        // fetch is still running.
        if (state.equals(ProgressStep.POST_CACHE)) postCachedResult();
        else notifyProgress(state);
    }

    /**
     * Shared by the mid-run path and the cache-only ending. If the subclass hook throws,
     * cacheShown is cleared so the server copy is not skipped, and the cached row is deleted.
     */
    private void postCachedResult() {
        try {
            postResultFromCache(cachedResultObject, result, data);
            cacheShown = true;
            notifyProgress(ProgressStep.POST_CACHE);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            cacheShown = false;
            ServerResultSQLiteOpenHepler.deleteResult(requestKey);
            cachedContent = null;
        }
    }

    @Override
    public void onPostExecute(Object returnValue) {
        //如果已返回了缓存结果
        if (returnValue != null && returnValue.equals(ProgressStep.POST_CACHE)) {
            postCachedResult();
        } else {
            // A null taskResult or a null code falls to the else branch, which still posts the
            // server result. Codes not listed below post nothing.
            if (taskResult != null && taskResult.getCode() != null) {
                switch (taskResult.getCode()) {
                    case UNKNOW:
                    case NON_EXISTENT:
                    case SERVER_ERROR: {
                        BaseActivity activity = null;
                        // Finds an activity for the dialog from the owner. A plain Fragment or
                        // Context only gets a toast, and the break skips postResultFromServer.
                        if (owner instanceof BaseActivity) activity = (BaseActivity) owner;
                        else if (owner instanceof BaseFragment) activity = ((BaseFragment) owner).getBaseActivity();
                        else if (owner instanceof Segment) activity = ((Segment) owner).getBaseSegmentActivity();
                        else if (owner instanceof Fragment) {
                            ToastUtils.showToast(((Fragment) owner).getActivity(), "APP可能需要更新");
                            break;
                        } else if (owner instanceof Context) {
                            ToastUtils.showToast((Context) owner, "APP可能需要更新");
                            break;
                        }
                        if (activity != null) {
                            SelectorDialog dialog = SelectorDialog.getInstance(activity, new UpdateSelectorCallback(activity), "去吐槽", "去更新");
                            dialog.setTips("APP可能需要更新\n" + taskResult.getMessage());
                            dialog.show();
                        } else {
                            Logger.info(tag,"APP可能需要更新");
                        }
                        // Still delivered after the dialog, so the caller learns that the request
                        // failed.
                        postResultFromServer(cachedResult, taskResult, dataInstance);
                    }
                    break;
                    case ILLEGAL_ARGUMENT:
                    case SUCCESS:
                    case INSUFFICIENT_AUTHORITY:
                        postResultFromServer(cachedResult, taskResult, dataInstance);
                        break;
                    case SESSION_FAILURE://失败后Token失效，跳到登陆页面重新登录
                        Context context = null;
                        if (owner instanceof Context) context = (Context) owner;
                        else if (owner instanceof Fragment) context = ((Fragment) owner).getActivity();
                        else if (owner instanceof Segment) context = ((Segment) owner).getBaseSegmentActivity();
                        // An expired session posts no result. The context resolved from the owner,
                        // which is null for other owner types, goes to the login flow with the
                        // server's detail.
                        AppHelper.backToLogin(context, taskResult.getDetail());
                        break;
                    case FORCE_UPDATE:
                        BaseActivity activity = null;
                        if (owner instanceof BaseActivity) activity = (BaseActivity) owner;
                        else if (owner instanceof BaseFragment) activity = ((BaseFragment) owner).getBaseActivity();
                        else if (owner instanceof Segment) activity = ((Segment) owner).getBaseSegmentActivity();
                        else if (owner instanceof Fragment) {
                            ToastUtils.showToast(((Fragment) owner).getActivity(), "APP必须要更新");
                            break;
                        } else if (owner instanceof Context) {
                            ToastUtils.showToast((Context) owner, "APP必须要更新");
                            break;
                        }
                        if (activity != null) {
                            // A forced update never posts the result; confirming the dialog opens
                            // the update screen.
                            ForceTipsDialog.getInstance(activity, "当前App的版本过久，必须升级后才能继续使用，请跳转到升级界面去完成升级吧亲！", "马上去升级", new ForceUpdateCallback(activity)).show();
                        } else {
                            Logger.info(tag,"APP需要强制更新");
                        }
                        break;
                }
            } else {
                postResultFromServer(cachedResult, taskResult, dataInstance);
            }
            // Drops the owner after completion, so the finished task no longer references the
            // activity or fragment.
            owner = null;
        }
    }


    @Override
    public void onCancelled() {
        super.onCancelled();
        // Clears the owner just as completion does, then lets the subclass notify its callback.
        owner = null;
        onCancelTask();
    }

    public abstract void onCancelTask();

    /**
     * Called on the posting side with the data built by fillFromCache; an exception thrown here
     * makes postCachedResult delete the cached row.
     */
    public abstract void postResultFromCache(JsonNode result, NetworkResult taskResult, T data) throws JsonException;

    public abstract void fillFromCache(JsonNode result, T data) throws JsonException;

    /**
     * Called on the background thread with the cache row's timestamps. True means show the cache
     * and still fetch; false means stop after the cache.
     */
    public abstract boolean getResultFromCacheAsync(long createTime, long updateTime, JsonNode result, NetworkResult taskResult, T data);

    public abstract void postResultFromServer(JsonNode result, NetworkResult taskResult, T data);

    public abstract void fillFromServer(JsonNode result, T data) throws JsonException;

    public abstract void notifyProgress(ProgressStep state);


    /**
     * Holds the activity only until confirm, then clears it.
     */
    private static class ForceUpdateCallback implements ForceTipsCallback {
        BaseActivity activity;

        ForceUpdateCallback(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            AppHelper.showCheckUpdateActivity(activity);
            activity = null;
        }
    }

    /**
     * The left button opens the complaint screen and the right button opens the update check;
     * either click clears the held activity.
     */
    private static class UpdateSelectorCallback implements SelectorCallback {
        BaseActivity activity;

        UpdateSelectorCallback(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClickLeftFunction() {
            AppHelper.showComplainActivity(activity);
            activity = null;
        }

        @Override
        public void onClickRightFunction() {
            AppHelper.showCheckUpdateActivity(activity);
            activity = null;
        }
    }
}
