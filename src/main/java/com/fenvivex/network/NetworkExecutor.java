package com.fenvivex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.task.TaskExecutor;

/**
 * 网络请提交执行类
 * 
 */
public class NetworkExecutor extends TaskExecutor<ProgressStep, Object> {
	
	/**
	 * Created by init. Every static method dereferences it, so init must run first.
	 */
	private static NetworkExecutor instance;
	
	/**
	 * Used by isNetworkAvailable, which fails until init has set it.
	 */
	private static Context appContext;

	static String TAG2 = NetworkExecutor.class.getSimpleName();

	private NetworkExecutor() {
		super(5);
	}

	/**
	 * 判断当前是否能联网
	 */
	public static boolean isNetworkAvailable() {
		// Stays false when there is no active network.
		boolean result = false;
		ConnectivityManager mgr = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null) {
			result = info.isAvailable();
		}
		return result;
	}
	
	/**
	 * 提交1个网络后台任务
	 *
	 * @param owner		     所有者
	 * @param request        网络请求
	 * @param dataClass      返回数据的数据类型
	 * @param callback       结果回调接口
	 * @return 网络相应任务
	 * @param <T>
	 */
	public static <T> CallbackNetworkTask<T> execute(Object owner, NetworkRequest request, Class<T> dataClass, T dataInstance, TaskCallback<T> callback) {
		// onPreExecute and the WAIT step reach the callback before the task is queued.
		callback.onPreExecute();
		callback.onProgressUpdate(ProgressStep.WAIT);
		CallbackNetworkTask<T> task = new CallbackNetworkTask<>(owner, request, dataClass, dataInstance, callback);
		// owner is the tag, so cancel(owner) stops all tasks of that owner.
		instance.execute(owner, task);
		return task;
	}
	
	/**
	 * 提交1个网络后台任务
	 *
	 * @param owner       所有者
	 * @param request     网络请求
	 * @param dataClass   返回数据的数据类型
	 * @param callback    结果回调接口
	 * @return 网络相应任务
	 * @param <T>
	 */
	public static <T> CallbackNetworkTask<T> enqueue(Object owner, NetworkRequest request, Class<T> dataClass, TaskCallback<T> callback) {
		// No preset instance is given, so dataClass must be non-null.
		return execute(owner, request, dataClass, null, callback);
	}
	
	/**
	 * 提交1个网络后台任务
	 *
	 * @param owner       所有者
	 * @param formData    网络请求前数据
	 * @param request     网络请求
	 * @param dataClass   返回数据的数据类型
	 * @param data        预置数据
	 * @param callback    结果回调接口
	 * @return 网络相应任务
	 * @param <T>
	 */
	public static <T> FormNetworkTask<T> executeForm(
			Object owner,
            Object formData,
			NetworkRequest request, 
			Class<T> dataClass, 
			T data,
            TaskCallback<T> callback) {
		callback.onPreExecute();
		callback.onProgressUpdate(ProgressStep.WAIT);
        FormNetworkTask<T> task = new FormNetworkTask<>(owner, request, formData, dataClass, data, callback);
		instance.execute(owner, task);
		return task;
	}
	
	/**
	 * 初始化
	 */
	public static void init(Context context){
		// The context is replaced on every call, but the executor is created only once.
		appContext = context;
		if(NetworkExecutor.instance ==null){
			NetworkExecutor.instance = new NetworkExecutor();
		}
	}

	
	/**
	 * 取消任务
	 */
	public static void cancel(Object owner) {
		instance.cancelByTag(owner);
	}
	
	/**
	 * 取消该任务
	 */
	public static void cancel(Object owner, NetworkTask<?> task) {
		instance.cancelTask(owner, task);
	}

	
	
	/**
	 * 取消除了该任务的其他任务
	 * @param except
	 */
	static void submit(NetworkTask<?> except){
		// Cancels every queued or running task except the given one. It is used on
		// SESSION_FAILURE.
		instance.cancelAllExcept(except);
	}
	
	public static void cancelAll2(){
		instance.cancelAll();
	}
	
	
}
