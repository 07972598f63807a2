package com.fenvivex.task;

/**
 * 耗时工作的封装类，需要在子线程中执行
 * 
 * 
 * 
 * @param <ProgressType>
 *            进度的类型
 * @param <ResultType>
 *            算出的结果的类型
 */
public abstract class BackgroundTask<ProgressType, ResultType> {
	/**
	 * 是否已开始
	 */
	private volatile boolean started = false;

	/**
	 * 是否已被取消
	 */
	private volatile boolean cancelled = false;

	/**
	 * 任务标记
	 */
	private int flag;

	/**
	 * Set when the task is wrapped for submission. Until then publishProgress does nothing.
	 */
	private TaskExecutor.ProgressListener<ProgressType> listener;

	/**
	 * 标记任务已开始
	 */
	void markStarted() {
		this.started = true;
	}

	/**
	 * 取消任务 业务代码需要编程遵守：检测<code>isCancelled()</code>是否返回true，以适时提早结束本任务的执行
	 */
	protected void cancel() {
		// Only sets the flag. A running doInBackground keeps going unless it polls isCancelled().
		this.cancelled = true;
	}

	/**
	 * 设置进度监听器
	 * 
	 * @param listener
	 */
	void setListener(TaskExecutor.ProgressListener<ProgressType> listener) {
		this.listener = listener;
	}

	/**
	 * 任务是否已被取消
	 */
	public boolean isCancelled() {
		return this.cancelled;
	}


	/**
	 * 需OVERRIDE： 执行后台任务的主要内容
	 */
	public abstract ResultType doInBackground();

	/**
	 * 可选OVERRIDE： 提示进度更新
	 */
	public void onProgressUpdate(ProgressType progress) {
	};

	/**
	 * 可选OVERRIDE： 提示执行完毕
	 */
	public void onPostExecute(ResultType result) {
	};

	/**
	 * 可选OVERRIDE： 提示执行取消
	 */
	public void onCancelled() {
	}

	/**
	 * 设置任务标记Flag
	 * 
	 * @param flag
	 *            任务标记Flag
	 */
	void setFlag(int flag) {
		this.flag = flag;
	}

	int getFlag() {
		return this.flag;
	}

	/**
	 * 需在doInBackground()中的耗时方法中定期调用此方法，
	 */
	public void publishProgress(ProgressType progress) {
		if (null != listener) {
			// Must be called on the worker thread running this task, because the listener casts
			// the current thread to WorkerThread.
			listener.onProgress(progress);
		}
	}

}
