/*
 * Runs a background thread, started from onStart, that wakes every 10 seconds, builds a message
 * string and posts it as a new notification opening NavigationActivity. onStart must set up the
 * notification, manager and pending intent before starting the thread, because the thread reads
 * those fields. onDestroy stops the loop through its running flag.
 */
package com.dortafen.childay.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.NavigationActivity;
import com.dortafen.childay.util.StringUtil;

public class MessageService extends Service{
	private final String TAG = "MessageService";
	private MessageRequestThread requestThread;
	
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Incremented after each post, so every message gets its own notification id starting at 1000
     * instead of replacing the previous one.
     */
    private int notificationId = 1000;
    
    private Intent messageIntent = null;
    private PendingIntent pendingIntent = null;
    
 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		requestThread.setRunning(false);
		
		super.onDestroy();
	}
    class MessageRequestThread extends Thread
    {
    	/**
    	 * Volatile so that a setRunning call from the service thread is seen by the polling loop.
    	 */
    	private volatile boolean isRunning = false;

    	private String getServerMessage()
    	{
    		// Pads the current time with spaces, so the result is never empty.
    		return " "+ System.currentTimeMillis()+" ";
    	}
    	public boolean isRunning() {
			return isRunning;
		}

		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		@Override
		public void run()
		{
			// The flag is checked only at the top of each cycle, so a stop that arrives during the
			// sleep takes effect after that cycle's notification is posted.
			while (isRunning)
			{
				try
				{
					Thread.sleep(10000);
					String serverMessage = getServerMessage();
					if(StringUtil.isNotEmpty(serverMessage))
					{
						
						notification.setLatestEventInfo(MessageService.this, "new message"+notificationId, "我q,"+serverMessage, pendingIntent);
		                notificationManager.notify(notificationId, notification);
		                notificationId++;						
					}

				}
				catch(Exception e)
				{
					Log.e(TAG, "MessageRequestThread exception", e);
				}
 
			}
		}
    }
	@Override
	public void onStart(Intent intent, int startId) {
        notification = new Notification();
        notification.icon = R.drawable.xiala;
        notification.tickerText = "新消息";
        notification.defaults = Notification.DEFAULT_SOUND;
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        messageIntent = new Intent(this, NavigationActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		
		// A previous thread is stopped and interrupted before it is replaced, so only one polls.
		if (requestThread != null) {
			requestThread.setRunning(false);
			requestThread.interrupt();
		}
		requestThread = new MessageRequestThread();
		requestThread.setRunning(true);
		requestThread.start();
		super.onStart(intent, startId);
	}



}
