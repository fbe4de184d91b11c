/*
 * Looks up the current geolocation for the application and, when one is found, saves it locally as
 * a location before returning it; when none is found, it returns null and saves nothing.
 */
package com.dortafen.childay.tasks;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.geolocation.Geolocation;
import com.dortafen.childay.geolocation.GeolocationUtil;

import java.util.concurrent.Callable;

public class GeolocationTask implements Callable<Geolocation> {

	private ChildayApplication childayApplication;
	
	public GeolocationTask(ChildayApplication childayApplication) {
		this.childayApplication = childayApplication;
	}

	@Override
	public Geolocation call() throws Exception {
		Geolocation geolocation = GeolocationUtil.queryGeolocation(childayApplication);
		if (geolocation == null) {
			return null;
		}
        //定位信息
        LocationUtil.updateLocationLocal(childayApplication, geolocation.asLocation());
        return geolocation;
	}

}
