/*
 * Runs one request through the full-feature RemoteManager, sets the progress dialog to 100, waits
 * 200 ms and then dismisses the dialog. Dismissal sits in finally, so it happens on failure too.
 * Any exception, including an interrupt during the wait, is rethrown wrapped in a
 * RuntimeException.
 */
package com.dortafen.childay.activities.common;

import android.app.ProgressDialog;
import android.util.Log;

import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;

import java.util.concurrent.Callable;

public class ThreadHelper implements Callable<Response> {

	private Request request;
	private ProgressDialog progressDialog;

	public ThreadHelper(ProgressDialog progressDialog, Request request) {
		this.request = request;
		this.progressDialog = progressDialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.concurrent.Callable#call()
	 */
	public Response call() throws Exception {
		Response response = null;
		try {
			RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
			response = remoteManager.execute(request);
			Log.d("response", String.valueOf(response));
			progressDialog.setProgress(100);
			// Leaves the full bar showing for 200 ms before finally dismisses it.
			Thread.sleep(200);
		} catch (Exception e) {
			Log.e("ThreadHelper", e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			progressDialog.dismiss();
		}
		return response;
	}
}
