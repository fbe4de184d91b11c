package com.dortafen.childay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.geolocation.GeolocationUtil;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.tasks.GetLocationGPSTask;
import com.dortafen.childay.tasks.GetLocationNetWorkTask;

import org.json.JSONObject;
import org.junit.Test;

public class LocationTest extends AppTestBase {

    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void assertMyPoint(int latitudeE6, int longitudeE6) throws InterruptedException {
        waitFor("the position", () -> LocationUtil.asGeoPoint(app.getMyLocation()).getLatitudeE6() == latitudeE6);
        GeoPointExt saved = LocationUtil.getGeoPointLocal(app);
        assertEquals(latitudeE6, saved.getLatitudeE6());
        assertEquals(longitudeE6, saved.getLongitudeE6());
        assertEquals(longitudeE6, LocationUtil.asGeoPoint(app.getMyLocation()).getLongitudeE6());
    }

    @Test
    public void networkThenGpsThenListenerFixesFeedMyLocationAndTheLastIsSaved() throws Exception {
        LocationManager manager = app.getLocationManager();
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at("network", 22.5, 114.05));
        app.setLocationNetWorkFuture(app.asyInvoke(new GetLocationNetWorkTask(manager, app)));
        assertMyPoint(22500000, 114050000);

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at("gps", 22.6, 114.1));
        app.setLocationGSPFuture(app.asyInvoke(new GetLocationGPSTask(manager, app)));
        assertMyPoint(22600000, 114100000);

        shadowOf(manager).simulateLocation(at(LocationManager.GPS_PROVIDER, 22.7, 114.2));
        assertMyPoint(22700000, 114200000);
    }

    @Test
    public void aFailedLocationTaskIsSkippedForTheSavedPoint() throws Exception {
        placeAt(23100000, 113300000);
        app.setLocationGSPFuture(app.asyInvoke(() -> {
            throw new SecurityException("no location permission");
        }));
        assertMyPoint(23100000, 113300000);
    }

    @Test
    public void withoutASimOrACellTheGeolocationRequestGoesOnWithoutTowers() throws Exception {
        JSONObject request = new JSONObject();
        GeolocationUtil.fillByPhone(app, request); // no operator: no SIM or airplane mode
        shadowOf(app.getTelephonyManager()).setNetworkOperator("46000");
        GeolocationUtil.fillByPhone(app, request); // no cell location
        assertFalse(request.has("cell_towers"));
    }
}
