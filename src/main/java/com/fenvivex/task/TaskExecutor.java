/*
 * Runs BackgroundTask objects on a fixed set of looper threads and reports progress, completion
 * and cancellation back through Handler messages. execute stamps each task with a flag, records it
 * under its tag, wraps it in a TaskWrapper and sends it to a worker chosen by rotating the worker
 * queue. The worker's TaskHandler calls run2, which posts the result or a cancel notice to a
 * MessageHandler. The flag is also the worker message's what, which lets the cancel methods pull
 * queued, unstarted tasks out of worker queues. Running tasks only see the cancelled flag, which
 * run2 checks after doInBackground returns.
 */
package com.fenvivex.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvivex.WeakRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 耗时任务执行管理框架。 将耗时任务抽象为{@link BackgroundTask}的子类，由若干工作线程轮流执行，
 * 结果、进度与取消通过Handler回传。<br/>
 * 
 * 
 * 
 * @param <ProgressType>
 *            进度的类型
 * @param <ResultType>
 *            算出的结果的类型
 */
public class TaskExecutor<ProgressType, ResultType> {
	/**
	 * 日志Tag
	 */
	public static String TAG = TaskExecutor.class.getSimpleName();

	/**
	 * 进度监听器，BackgroundTask会使用到此类型，以提示上层抽象类自己的工作进度
	 * 
	 * 
	 * 
	 * @param <ProgressType>
	 */
	public interface ProgressListener<ProgressType> {
		public void onProgress(ProgressType progress);
	}

	/**
	 * 配合Message类型使用时，业务数据最多可以是两个
	 */
	private class ProgressMessage {
		TaskWrapper taskHolder;
		ProgressType progress;

		ProgressMessage(TaskWrapper taskHolder, ProgressType progress) {
			this.taskHolder = taskHolder;
			this.progress = progress;
		}
	}

	/**
	 * 工作线程，拥有自己的Looper和Handler
	 */
	class WorkerThread extends Thread implements WeakRegistry.Owner {

		private Handler handler;

		/**
		 * Released once run has created the handler, so callers on other threads can wait until
		 * this worker can accept messages.
		 */
		private final CountDownLatch handlerReady = new CountDownLatch(1);

		@Override
		public void run() {
			// Looper.prepare must come before creating TaskHandler, because the handler binds to
			// this thread's Looper; loop then blocks for the life of the thread.
			Looper.prepare();

			handler = new TaskHandler(this);
			handlerReady.countDown();

			Looper.loop();
		}

		/**
		 * Keeps waiting on the latch across interrupts, then restores the interrupt status so the
		 * caller still sees it.
		 */
		private Handler awaitHandler() {
			boolean interrupted = false;
			while (true) {
				try {
					handlerReady.await();
					break;
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			return handler;
		}
	}

	/**
	 * 工作线程队列，轮流接收任务
	 */
	private LinkedList<WorkerThread> workers;

	/**
	 * 任务标记计数器，同一执行器内不重复
	 */
	private AtomicInteger flagCounter = new AtomicInteger(Integer.MIN_VALUE);

	/**
	 * Keys are held weakly, so a tag's task list disappears once the tag is garbage collected; the
	 * map wrapper makes single get, put and remove calls mutually exclusive.
	 */
	private Map<Object, ArrayList<BackgroundTask<ProgressType, ResultType>>> tasksByTag = Collections.synchronizedMap(new WeakHashMap<Object, ArrayList<BackgroundTask<ProgressType, ResultType>>>());

	/**
	 * 在创建它的线程上分发任务完成、进度更新与取消消息
	 */
	private class MessageHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created this handler: what 1 is completion, 2 is progress
			// and 3 is cancellation, all sent by TaskWrapper.
			switch (msg.what) {
			case 1: // 完成任务
				TaskWrapper taskHolder = (TaskWrapper) msg.obj;

				// A task cancelled after run2 posted its result gets onCancelled instead of
				// onPostExecute; only the normal path removes the task from its tag's list here.
				if (taskHolder.task.isCancelled()) {
					taskHolder.task.onCancelled();
				} else {
					taskHolder.task.onPostExecute(taskHolder.result);

					// 从taskByTag集合中删除
					ArrayList<BackgroundTask<ProgressType, ResultType>> taskList = tasksByTag.get(taskHolder.tag);
					if (null != taskList) {
						taskList.remove(taskHolder.task);
					}
				}

				break;
			case 2: // 任务进度更新
				ProgressMessage progressMsg = (ProgressMessage) msg.obj;
				TaskWrapper taskHolder_progress = progressMsg.taskHolder;
				if (!taskHolder_progress.task.isCancelled()) {
					taskHolder_progress.task.onProgressUpdate(progressMsg.progress);
				}

				break;
			case 3:
				TaskWrapper taskHolder_cancel = (TaskWrapper) msg.obj;

				taskHolder_cancel.task.onCancelled();

				break;
			}
		}
	}

	MessageHandler mainHandler;

	/**
	 * @param workerCount
	 *            工作线程数
	 */
	public TaskExecutor(int workerCount) {
		workers = new LinkedList<WorkerThread>();
		for (int i = 0; i < workerCount; i++) {
			WorkerThread worker = new WorkerThread();
			worker.start();
			workers.offer(worker);
		}

		// The no-argument Handler constructor binds to the constructing thread's Looper, so the
		// executor must be built on a thread that has a Looper. Results with no per-call handler
		// are delivered on that thread.
		mainHandler = new MessageHandler();
	}

	/**
	 * 待执行的任务在这里被包装一下，处理
	 * 
	 */
	class TaskWrapper {
		ResultType result;
		Object tag;
		BackgroundTask<ProgressType, ResultType> task;
		ProgressListener<ProgressType> progressListener;
		Handler handler;

		public TaskWrapper(BackgroundTask<ProgressType, ResultType> task, Object tag, Handler handler) {
			this.result = null;
			// The listener is installed into the task, so publishProgress from doInBackground
			// posts to the same handler that later receives the result.
			this.progressListener = TaskExecutor.this.new TaskProgressListener(this);
			this.task = task;
			this.task.setListener(progressListener);
			this.tag = tag;
			this.handler = handler;
		}

		/**
		 * 运行在WorkerThread的Looper中，结果投递到指定的handler，未指定时投递到mainHandler。
		 */
		public void run2() {
			// Runs on the worker thread; doInBackground blocks that worker, so later tasks routed
			// to it wait in its queue. The outcome goes to the per-call handler if execute created
			// one, and otherwise to mainHandler.
			task.markStarted();

			result = task.doInBackground();

			// 子线程中执行，所以抛消息
			if (task.isCancelled()) { // 任务是否被取消
				if (null != handler) {
					postCancel(handler);
				} else
					postCancel(mainHandler);
			} else { // 任务正常完成
				if (null != handler) {
					postResult(handler);
				} else {
					postResult(mainHandler);
				}
			}
		}

		private void postResult(Handler handler) {
			Message posted_msg = Message.obtain();
			posted_msg.obj = this;
			posted_msg.what = 1;

			handler.sendMessage(posted_msg);
		}

		private void postCancel(Handler handler) {
			Message posted_msg = Message.obtain();
			posted_msg.obj = this;
			posted_msg.what = 3;

			handler.sendMessage(posted_msg);
		}


		final void postProgress(Handler handler,ProgressType progress) {
			Message msg = Message.obtain();
			msg.obj = new ProgressMessage(this, progress);
			msg.what = 2;

			handler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * 任务进度监听器
	 * 
	 */
	class TaskProgressListener implements ProgressListener<ProgressType> {
		TaskWrapper taskHolder;

		TaskProgressListener(TaskWrapper taskHolder) {
			this.taskHolder = taskHolder;
		}

		@Override
		public void onProgress(ProgressType progress) {
			// 进度与结果投递到同一个handler，未指定时投递到mainHandler
			taskHolder.postProgress(taskHolder.handler != null ? taskHolder.handler : mainHandler, progress);
		}

	}

	/**
	 * 顺序的向工作线程提交任务。
	 * 
	 * @param tag
	 *            描述次任务所属
	 * @param task
	 */
	public final void execute(Object tag, BackgroundTask<ProgressType, ResultType> task) {
		execute(tag, task, false);
	}

	/**
	 * 顺序的向工作线程提交任务。
	 * 
	 * @param tag
	 *            描述次任务所属
	 * @param task
	 * @param needOneMoreThread
	 *            为true时，结果投递到在调用线程上新建的Handler
	 */
	public final void execute(Object tag, BackgroundTask<ProgressType, ResultType> task, boolean needOneMoreThread) {
		Message msg = Message.obtain();

		// 设置任务标记
		task.setFlag(flagCounter.getAndIncrement());

		ArrayList<BackgroundTask<ProgressType, ResultType>> taskList = tasksByTag.get(tag);
		if (null == taskList) {
			taskList = new ArrayList<BackgroundTask<ProgressType, ResultType>>();
			tasksByTag.put(tag, taskList);
		}

		taskList.add(task);

		MessageHandler postHandler = null;

		if(needOneMoreThread){
			// A new MessageHandler here binds to the calling thread's Looper, so results return to
			// that thread; the calling thread must have a Looper.
			postHandler = new MessageHandler();
		}

		msg.obj = new TaskWrapper(task,tag,postHandler);
		// Flags start at Integer.MIN_VALUE and rise by one per submission, so they stay distinct
		// until 2^32 submissions wrap the counter. The codes 1 to 3 are used on a different
		// handler and cannot collide with them.
		msg.what = task.getFlag();// 以任务标记作为消息what，便于按标记移除
		// 将任务压入工作线程队列
		synchronized (workers) {
			// Each call moves two workers from head to tail and sends to the second one; with
			// workers A, B, C, the first three calls go to B, then A, then C.
			WorkerThread worker_1 = workers.pop(); // 两次获取，模拟一下轮询的效果
			workers.offer(worker_1);
			WorkerThread worker_2 = workers.pop();
			workers.offer(worker_2);
			// awaitHandler blocks until the chosen worker's Looper is ready, since a freshly
			// started thread may not have created its handler yet.
			worker_2.awaitHandler().sendMessage(msg);
		}

		log("submit2");

		onSubmit(tag, task);
	}

	/**
	 * 给子类扩展的。tag为WeakRegistry.Owner时，将任务登记到该owner，
	 * owner被释放时自动取消其名下的任务
	 * 
	 * @param tag
	 * @param t
	 */
	protected void onSubmit(Object tag, BackgroundTask<ProgressType, ResultType> t) {
		log("onSubmit");
		if (tag instanceof WeakRegistry.Owner) {
			WeakRegistry.register((WeakRegistry.Owner) tag, t, new ReleaseCallback(this));
		}
	}

	/**
	 * 取消某个UI界面上的相关任务
	 * 
	 */
	public final void cancelByTag(Object tag) {
		List<Integer> flagsToCancel = null;
		ArrayList<BackgroundTask<ProgressType, ResultType>> taskList = tasksByTag.remove(tag);
		if (null != taskList) {
			flagsToCancel = new ArrayList<Integer>(taskList.size());
			for (BackgroundTask<ProgressType, ResultType> t : taskList) {
				if(null != t){
					t.cancel();
					flagsToCancel.add(t.getFlag());
				}
			}
		}

		// 也从各个工作线程中删除
		if (null != flagsToCancel) {
			synchronized (workers) {
				for (int flag : flagsToCancel) {
					for (WorkerThread worker : workers) {
						// removeMessages drops queued task messages whose what equals the flag; a
						// task already inside doInBackground is not stopped and relies on
						// isCancelled.
						worker.handler.removeMessages(flag);
					}
				}
			}
		}

		log("cancelTasksBelongTo flag后");
	}

	private void log(String s) {
		// 调试日志，当前不输出
	}

	/**
	 * 取消某个任务
	 */
	public final void cancelTask(Object tag, BackgroundTask<ProgressType, ResultType> task) {
		if (null != task) {
			// The cancelled flag is set first, so if the task starts before its message is
			// removed, run2 still posts a cancel notice instead of a result.
			task.cancel();

			// 也从工作线程中删除
			synchronized (workers) {
				for (WorkerThread worker : workers) {
					worker.handler.removeMessages(task.getFlag());
				}
			}

			ArrayList<BackgroundTask<ProgressType, ResultType>> taskList = tasksByTag.get(tag);
			if (null != taskList) {
				taskList.remove(task);
			}

			log("取消指定的任务flag+task后");
		}
	}

	public final void cancelAll() {
		synchronized (workers) {
			for (WorkerThread worker : workers) {
				worker.handler.removeCallbacksAndMessages(null);
			}
		}

		for (ArrayList<BackgroundTask<ProgressType, ResultType>> list : tasksByTag.values()) {
			for(BackgroundTask<ProgressType, ResultType> t : list){
				t.cancel();
			}
			list.clear();
		}

		tasksByTag.clear();
	}
	
	

	/**
	 * Tasks are compared with equals, so t stays in its list and keeps running; every other task
	 * is cancelled and removed from its list after the inner loop, which avoids a
	 * ConcurrentModificationException.
	 */
	public final void cancelAllExcept(BackgroundTask<?, ?> t) {
		List<Integer> flagList = new ArrayList<Integer>();
		for (ArrayList<BackgroundTask<ProgressType, ResultType>> list : tasksByTag.values()) {
			if (null != list) {
				List<BackgroundTask<ProgressType, ResultType>> cancelList = new ArrayList<BackgroundTask<ProgressType, ResultType>>();
				for(BackgroundTask<ProgressType, ResultType> t2 : list){
					if(null != t2 && !t2.equals(t)){
						t2.cancel();
						cancelList.add(t2);
						flagList.add(t2.getFlag());
					}
				}
				for(BackgroundTask<ProgressType, ResultType> removed : cancelList){
					list.remove(removed);
				}
			}
		}

		// 也从各个工作线程中删除
		synchronized (workers) {
			for (Integer flag : flagList) {
				for (WorkerThread worker : workers) {
					worker.handler.removeMessages(flag);
				}
			}
		}
		log("取消指定的任务除了task后");
	}
}
