/*
 * Runs on a worker thread's Looper and executes each TaskWrapper it receives by calling run2; a
 * message with a null obj is ignored.
 */
package com.fenvivex.task;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
	final TaskExecutor.WorkerThread worker;

	TaskHandler(TaskExecutor.WorkerThread worker){
		this.worker = worker;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		TaskExecutor.TaskWrapper taskHolder = (TaskExecutor.TaskWrapper) msg.obj;

		if (taskHolder != null) {
			taskHolder.run2();
		}
	}
}
