/*
 * Lets HttpUtils poll a network task during transfer: each progress callback returns whether that
 * task has been cancelled.
 */
package com.fenvivex.network;

class TaskCancelChecker implements HttpUtils.ProgressListener {

    final NetworkTask task;

    TaskCancelChecker(NetworkTask task) {
        this.task = task;
    }

    @Override
    public boolean onProgress(double progress, long total, long read) {
        //判断是否已经被取消，如果已经被取消则返回true
        return task.isCancelled();
    }
}
