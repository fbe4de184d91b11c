/*
 * Reads the GPS provider's last cached fix as a Callable, so it can run on an executor; it hands
 * the fix to LocationUtil.updateLocationLocal and then returns it.
 */
package com.dortafen.childay.tasks;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.common.LocationUtil;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 定位(gps)任务
 */
public class GetLocationGPSTask implements Callable<Location> {
    private LocationManager locationManager;
    private ChildayApplication childayApplication;

    public GetLocationGPSTask(LocationManager locationManager, ChildayApplication childayApplication) {
        this.locationManager = locationManager;
        this.childayApplication = childayApplication;
    }

    @Override
    public Location call() throws Exception {
        Location location = null;
        List<String> listLoc = locationManager.getAllProviders();
        // The provider is queried only when the device lists GPS; otherwise no lookup or update
        // happens and null is returned.
        if (listLoc != null && !listLoc.isEmpty()
                && listLoc.contains(LocationManager.GPS_PROVIDER)) {
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.d("GetLocation", "by GPS:" + location);

            // The location is null when no cached fix exists, and it is passed on unchanged.
            LocationUtil.updateLocationLocal(childayApplication, location);
        }
        return location;
    }
}
