/*
 * Reads the network provider's last cached fix as a Callable for executor use, passes it to
 * LocationUtil.updateLocationLocal and returns it.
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
 * 定位(network)任务
 */
public class GetLocationNetWorkTask implements Callable<Location> {
    private LocationManager locationManager;
    private ChildayApplication childayApplication;

    public GetLocationNetWorkTask(LocationManager locationManager, ChildayApplication childayApplication) {
        this.locationManager = locationManager;
        this.childayApplication = childayApplication;
    }

    @Override
    public Location call() throws Exception {
        Location location = null;
        List<String> listLoc = locationManager.getAllProviders();
        // The provider is queried only if the device lists the network provider; otherwise the
        // result stays null and nothing is stored.
        if (listLoc != null && !listLoc.isEmpty()
                && listLoc.contains(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.d("GetLocation", "by network:" + location);
            // The location may be null when the provider has no cached fix, and it is still handed
            // to the update.
            LocationUtil.updateLocationLocal(childayApplication, location);
        }
        return location;
    }
}
