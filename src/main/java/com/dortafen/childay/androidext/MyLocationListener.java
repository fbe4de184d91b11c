/*
 * Receives platform location updates and remembers the latest fix. It saves the fix through
 * LocationUtil.updateLocationLocal, then forwards it to each registered LocationChangeListener in
 * list order. Provider and status callbacks are ignored.
 */
package com.dortafen.childay.androidext;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.util.CollectionUtil;

import java.util.List;

public class MyLocationListener implements LocationListener {

    private List<LocationChangeListener> locationChangeListeners = CollectionUtil
            .newVector();
    private ChildayApplication childayApplication;

    /**
     * Null until the first update arrives.
     */
    private Location lastLocation;
    
    public MyLocationListener(ChildayApplication childayApplication) {
        this.childayApplication = childayApplication;
    }

    public void addLocationChangeListener(
            LocationChangeListener locationChangeListener) {
        // There is no duplicate check. A listener added twice is notified twice per update, and
        // one remove takes out only one copy.
        this.locationChangeListeners.add(locationChangeListener);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        // Stored before the listeners run, so getLastLocation already returns the new fix inside
        // their callbacks.
        LocationUtil.updateLocationLocal(childayApplication, location);
        for (LocationChangeListener locationChangeListener : locationChangeListeners) {
            locationChangeListener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    public void removeLocationChangeListener(
            LocationChangeListener locationChangeListener) {
        this.locationChangeListeners.remove(locationChangeListener);
    }

}
