/*
 * Starts MessageService on the application context unless it is already listed among running
 * services. As a Callable<Void> it returns null on both paths, so callers learn only of completion
 * or an exception.
 */
package com.dortafen.childay.tasks;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.service.MessageService;

import java.util.List;
import java.util.concurrent.Callable;

public class ServiceTask implements Callable<Void> {
    private ChildayApplication childayApplication;

    public ServiceTask(ChildayApplication childayApplication) {
        this.childayApplication = childayApplication;
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) childayApplication.getSystemService(Context.ACTIVITY_SERVICE);
        String serviceName = MessageService.class.getName();
        // At most 100 running entries are scanned.
        List<RunningServiceInfo> list = manager.getRunningServices(100);

        if (list != null) {
            for (RunningServiceInfo info : list) {
                // The match is on the full class name of the service component, so only this exact
                // MessageService class counts.
                if (serviceName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Void call() throws Exception {
        // When no match is found, startService is called; Android delivers a start request to a
        // running service instead of creating a second one.
        if (isServiceRunning()) {
            return null;
        }

        childayApplication.startService(new Intent(childayApplication,
                MessageService.class));
        return null;
    }

}
