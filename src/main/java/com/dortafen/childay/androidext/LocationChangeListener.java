/*
 * Callback that MyLocationListener notifies with each new location fix.
 */
package com.dortafen.childay.androidext;

import android.location.Location;

public interface LocationChangeListener {

    void onLocationChanged(Location location);
}
