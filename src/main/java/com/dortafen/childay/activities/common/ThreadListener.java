/*
 * Callback that ThreadAid invokes with a response, null after failures.
 */
package com.dortafen.childay.activities.common;

import com.dortafen.childay.remote.Response;

public interface ThreadListener {
	//执行完成后的工作
	public void onPostExecute(Response response);
	//线程工作的名称
	public String getName();
}
