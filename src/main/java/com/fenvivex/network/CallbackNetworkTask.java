/*
 * Adapts the abstract network task to a TaskCallback. Progress, cached-result posting,
 * server-result posting, cancellation and the background-thread cache check are each forwarded to
 * the callback. Both fill hooks map the JSON node into the data object with JsonMapper.mapInto,
 * using the object's runtime class.
 */
package com.fenvivex.network;

import com.fenvivex.json.JsonException;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.result.NetworkResult;

/**
 * 做请求并获任务
 *
 * @param <T>
 */
public class CallbackNetworkTask<T> extends NetworkTask<T> {

    /**
     * The single receiver of every forwarded event; it is set once in the constructor, so a null
     * callback makes each forwarding call throw a NullPointerException.
     */
    private TaskCallback<T> callback;

    /**
     * 带缓存结果的本地任务回调
     *
     * @param request      网络请求
     * @param dataClass    数据class对象
     */
    public CallbackNetworkTask(Object owner, NetworkRequest request, Class<T> dataClass, T dataInstance, TaskCallback<T> callback) {
        super(owner, request, dataClass, dataInstance);
        this.callback = callback;
    }

    @Override
    public void notifyProgress(ProgressStep state) {
        callback.onProgressUpdate(state);
    }

    @Override
    public void fillFromCache(JsonNode result, T data) throws JsonException {
        // The data object must be non-null, because its runtime class is the mapping target.
        JsonMapper.mapInto(result, data, Object.class, data.getClass());
    }

    @Override
    public void postResultFromCache(JsonNode result, NetworkResult taskResult, T data) {
        callback.onPostResultFromCache(taskResult, data);
    }

    @Override
    public void fillFromServer(JsonNode result, T data) throws JsonException {
        JsonMapper.mapInto(result, data, Object.class, data.getClass());
    }

    @Override
    public void postResultFromServer(JsonNode result, NetworkResult taskResult, T data) {
        callback.onPostResultFormServer(taskResult, data);
    }

    @Override
    public void onCancelTask() {
        callback.onCancelTask();
    }

    @Override
    public boolean getResultFromCacheAsync(long createTime, long updateTime, JsonNode result, NetworkResult taskResult,  T data) {
        // Runs on the background thread. Returning true lets the base task publish the cache and
        // still go to the server; returning false ends the task with the cached result only.
        return callback.onGetResultFromCacheOnAsynchronousThread(createTime, updateTime, taskResult, data);
    }
}
