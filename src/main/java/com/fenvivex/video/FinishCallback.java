package com.fenvivex.video;

/**
 * Receives the output path when video processing ends; VideoProcessingAsyncTask passes null when
 * it fails.
 */
public interface FinishCallback{

	public void onFinish(String destPath);
}
