/*
 * A Runnable whose run method is empty, so running it does nothing.
 */
package com.dortafen.childay.tasks;

public class WelcomActivityTimeoutHolder implements Runnable {
	@Override
	public void run() {
	}
}
