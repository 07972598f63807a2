package com.fenvivex.network;

import com.fenvivex.network.result.NetworkResult;

/**
 * Callbacks for one network task. The cache hook runs on the worker thread, and its return value
 * decides whether the server request still happens. The server hook fires on every successful HTTP
 * response.
 */
public interface TaskCallback<T> {

	/**
	 * 任务执行前调用
	 */
	public void onPreExecute();

	/**
	 * 请求进度更新时调用
	 * 
	 * @param progress
	 *            请求进度
	 */
	public void onProgressUpdate(ProgressStep progress);

	/**
	 * 在异步线程中从cache中获取到数据时调用。 返回true继续请求，false则停止
	 * 
	 * @param curSize
	 *            已完成的大小
	 * @param totalSize
	 *            总大小
	 * @param result
	 *            cache数据{@link NetworkResult}
	 * @param t
	 *            命中cache里的数据 未命中 为null
	 * 
	 * @return 还会继续从网络获取数据
	 */
	public boolean onGetResultFromCacheOnAsynchronousThread(long curSize,
			long totalSize, NetworkResult result, T t);

	/**
	 * @param type
	 *            {@link NetworkResult}
	 * @param t
	 *            结果数据
	 */
	public void onPostResultFromCache(NetworkResult type, T t);

	/**
	 * @param result
	 *            {@link NetworkResult}
	 * @param t
	 *            命中cache 或者 从服务获取到
	 * 
	 * 
	 *            每次http请求成功返回都会调用到。
	 */
	public void onPostResultFormServer(NetworkResult result, T t);

	/**
	 * called when task is canceled
	 */
	public void onCancelTask();

}
