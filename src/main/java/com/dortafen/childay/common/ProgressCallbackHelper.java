/*
 * Shares one running byte total and a countdown of pending parts among several writers, and passes
 * each new total to the callback. The transfer counts as finished once the countdown reaches zero
 * or below.
 */
package com.dortafen.childay.common;

public class ProgressCallbackHelper {

	private int count;

	private ProgressCallback progressCallback;

	private int process;

	public ProgressCallbackHelper(int count, ProgressCallback progressCallback) {
		this.count = count;
		this.progressCallback = progressCallback;
	}

	public void addProcess(int i) {
		process += i;
		// The callback gets the cumulative total, not the increment. For example, adding 4096
		// twice reports 4096 and then 8192.
		progressCallback.onProgress(process);
	}

	public int getProcess() {
		return process;
	}

	public ProgressCallback getProgressCallback() {
		return progressCallback;
	}

	public boolean isFinish() {
		// A helper created with a count of 0 reports finished immediately.
		return count <= 0;
	}

	public synchronized void releaseCount() {
		count--;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}
}
