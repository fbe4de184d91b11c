/*
 * Runs one request through the full-feature RemoteManager on the calling thread and passes the
 * response to the listener. The listener is called from finally, so it runs on failure too, with
 * null. The exception is then rethrown wrapped in a RuntimeException.
 */
package com.dortafen.childay.activities.common;

import android.util.Log;

import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;

import java.util.concurrent.Callable;

public class ThreadAid implements Callable<Response> {

	private ThreadListener threadListener;
	private Request request;

	public ThreadAid(ThreadListener threadListener, Request request) {
		this.threadListener = threadListener;
		this.request = request;
	}

	public Response call() throws Exception {
		Response response = null;
		try {
			RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
			response = remoteManager.execute(request);
		} catch (Exception e) {
			Log.e("ThreadHelper", e.getMessage(), e);
			throw new RuntimeException(e);
		} finally{
			// On the same thread as call(), and before any exception leaves this method.
			threadListener.onPostExecute(response);
		}
		return response;
	}
}
