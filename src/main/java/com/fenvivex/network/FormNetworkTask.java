/*
 * Forwards to a TaskCallback like the plain callback task, and also copies result fields into a
 * separate form object with JsonMapper.fillFields before the callback fires. On the cache path a
 * mapping error propagates out to the base task. On the server path the copy is only tried for a
 * successful result, and a mapping error is stored on the NetworkResult instead of thrown.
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
public class FormNetworkTask<T> extends NetworkTask<T> {

    private TaskCallback<T> callback;
    /**
     * 请求数据
     */
    private Object formData;

    /**
     * 带缓存结果的本地任务回调
     *
     * @param request   网络请求
     * @param dataClass 数据class对象
     * @param callback  缓存结果回调
     */
    public FormNetworkTask(Object owner, NetworkRequest request, Object formData, Class<T> dataClass, T dataInstance, TaskCallback<T> callback) {
        super(owner, request, dataClass, dataInstance);
        this.callback = callback;
        this.formData = formData;
    }

    @Override
    public void notifyProgress(ProgressStep state) {
        callback.onProgressUpdate(state);
    }

    @Override
    public void fillFromCache(JsonNode result, T data) throws JsonException {
        JsonMapper.mapInto(result, data, Object.class, data.getClass());
    }

    @Override
    public void postResultFromCache(JsonNode result, NetworkResult taskResult, T data) throws JsonException {
        // A JsonException here reaches the base task's postCachedResult, which deletes the cached
        // row and does not mark the cache as shown.
        if (formData != null) {
            //将结果填充到请求数据
            JsonMapper.fillFields(result, formData);
        }
        callback.onPostResultFromCache(taskResult, data);
    }

    @Override
    public void fillFromServer(JsonNode result, T data) throws JsonException {
        JsonMapper.mapInto(result, data, Object.class, data.getClass());
    }

    @Override
    public void postResultFromServer(JsonNode result, NetworkResult taskResult, T data) {
        // Guards the null result that the base task passes when the server copy matched the shown
        // cache.
        if (taskResult != null && taskResult.isSuccess() && formData != null) {
            try {
                //将结果填充到请求数据
                JsonMapper.fillFields(result, formData);
            } catch (JsonException e) {
                // Records the failure on the result, so the callback below still runs and can see
                // the error instead of the exception escaping.
                taskResult.setException(e);
            }
        }
        callback.onPostResultFormServer(taskResult, data);
    }

    @Override
    public void onCancelTask() {
        callback.onCancelTask();
    }

    @Override
    public boolean getResultFromCacheAsync(long createTime, long updateTime, JsonNode result, NetworkResult taskResult, T data) {
        return callback.onGetResultFromCacheOnAsynchronousThread(createTime, updateTime, taskResult, data);
    }
}
