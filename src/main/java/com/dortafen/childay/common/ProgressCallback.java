/*
 * Receives transfer progress events: byte counts, a maximum size, completion and failure.
 */
package com.dortafen.childay.common;

public interface ProgressCallback {
	// bytes send
	void onProgress(int bytes);

	void onFinish();

	void onException(Exception e);
	
	void onSetMaxSize(int maxSize);
}
