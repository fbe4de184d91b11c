/*
 * Application object that starts the app's shared services and holds session state for the life of
 * the process. onCreate runs init, which sets up configuration, storage, remote access and crash
 * handling and creates the async executor. init then submits tasks for network, GPS and
 * geolocation lookups and user authorisation, and registers a GPS listener. getMyLocation later
 * reads whichever of these sources already has an answer, without waiting. The class also tracks
 * the current user, open activities keyed by class name, a temporary key-value store and a
 * category list; onTerminate cleans up the executor.
 */
package com.dortafen.childay.androidext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import com.dortafen.childay.activities.common.ScreenHelper;
import com.dortafen.childay.activities.common.TabFlushEnum;
import com.dortafen.childay.as.AsynchronizedInvoke;
import com.dortafen.childay.biz.CategoryDO;
import com.dortafen.childay.biz.UserDO;
import com.dortafen.childay.biz.dao.DaoFactory;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.CrashHandler;
import com.dortafen.childay.common.GlobalUtil;
import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.common.MapConstants;
import com.dortafen.childay.common.MobileUseInfo;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.common.ReferHolder;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.geolocation.Geolocation;
import com.dortafen.childay.localcache.ImageCache;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.tasks.AuthorUserTask;
import com.dortafen.childay.tasks.GeolocationTask;
import com.dortafen.childay.tasks.GetLocationGPSTask;
import com.dortafen.childay.tasks.GetLocationNetWorkTask;
import com.dortafen.childay.tasks.ServiceTask;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/***
 * Application的实现 <br>
 * 用于存储session
 */
public class ChildayApplication extends Application {

	/**
	 * Class names whose earlier instance is not finished when addActivity sees a new one of the
	 * same class.
	 */
	public static String[] notFinishActivity = TabFlushEnum.getClassName();

	/**
	 * Loose values passed between screens by key; getTempValueAndDel reads a value and removes it.
	 */
	private Map<String, Object> temps = CollectionUtil.newHashMap();

	// 当前用户
	private UserDO userDO;

	// 当前tabHost
	private TabHost tabHost;

	// 当前使用的Activity
	private Map<String, Activity> activities = CollectionUtil.newHashMap();

	// 分类
	private List<CategoryDO> catList = CollectionUtil.newArrayList();

	public TabFlushEnum[] tabFlushEnums = {TabFlushEnum.ITEM_LIST,
			TabFlushEnum.PUBLISH, TabFlushEnum.USER_CENTER, TabFlushEnum.MORE};

	/** 屏幕相关 */
	private ScreenHelper screenHelper;

	/** 异步 */
	private AsynchronizedInvoke asynchronizedInvoke;

	/** 传感器 */
	private SensorManager sensorManager;

	/** 电话 */
	private TelephonyManager telephonyManager;

	/** Location */
	private LocationManager locationManager;

	private MyLocationListener myLocationListener;

	/** network location */
	private Future<Location> locationNetWorkFuture;

	/** gps location */
	private Future<Location> locationGSPFuture;

	/** 最新地点 */
	private Future<Geolocation> geolocationFuture;

	/**
	 * Set only when getMyLocationImpl reads a non-null geolocation result, so getGeolocation
	 * returns null until then.
	 */
	private Geolocation lastGeolocation;

	/**
	 * Checks the sources in a fixed order: the listener's last GPS fix, then the GPS task, the
	 * geolocation task and the network task. A future is read only once it is done, so this never
	 * blocks. For example, if GPS is still running but the network task has finished, the network
	 * result is returned. A done network future is returned even when its value is null.
	 */
	private Location getMyLocationImpl() {
		if (myLocationListener.getLastLocation() != null) {
			return myLocationListener.getLastLocation();
		}

		if (locationGSPFuture.isDone()) {
			try {
				Location location = locationGSPFuture.get();
				if (location != null) {
					return location;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag and falls through to the next source.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// A task that threw is skipped like one that found nothing, so the next source or
				// the saved location still answers.
			}
		}

		if (geolocationFuture.isDone()) {
			try {
				Geolocation geolocation = geolocationFuture.get();
				if (geolocation != null) {
					lastGeolocation = geolocation;
					return geolocation.asLocation();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// skipped, as above
			}
		}

		if (locationNetWorkFuture.isDone()) {
			try {
				return locationNetWorkFuture.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// skipped, as above
			}

		}

		return null;

	}

	/**
	 * Reads this app's own package with no extra flags and wraps the checked lookup failure in an
	 * unchecked exception.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Order matters here. The executor is initialised before any asyInvoke, and the location
	 * futures are set before the listener exists or getMyLocation can read them. The authorisation
	 * and service tasks are submitted without keeping their futures.
	 */
	private void init() {
		userDO = new UserDO();
		userDO.setRefer(ReferHolder.getRefer(this));
		Config.getConfig().init(this);
		GlobalUtil.init(this);
		MobileUseInfo.getMobileUseInfo().init(this);
		RemoteManager.init(this);
		DaoFactory.init(this);
		ImageCache.init(this);
		CrashHandler.getInstance().init(this);

		asynchronizedInvoke = new AsynchronizedInvoke();
		asynchronizedInvoke.init();

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);

		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		GetLocationNetWorkTask getLocationNetWorkTask = new GetLocationNetWorkTask(
				locationManager, this);

		GetLocationGPSTask getLocationGPSTask = new GetLocationGPSTask(
				locationManager, this);

		GeolocationTask geolocationTask = new GeolocationTask(this);

		AuthorUserTask authorUserTask = new AuthorUserTask(this);

		locationNetWorkFuture = asyInvoke(getLocationNetWorkTask);

		locationGSPFuture = asyInvoke(getLocationGPSTask);

		geolocationFuture = asyInvoke(geolocationTask);

		myLocationListener = new MyLocationListener(this);

		// Fixes go to myLocationListener, whose last fix getMyLocationImpl prefers over every task
		// result.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				MapConstants.MIN_TIME, MapConstants.MIN_DIS, myLocationListener);

		asyInvoke(authorUserTask);

		asyInvoke(new ServiceTask(this));
	}

	/**
	 * False only for names listed in notFinishActivity.
	 */
	private boolean isNeedFinish(String name) {
		for (String cn : notFinishActivity) {
			if (cn.equals(name)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * For example, null, "" or a 9-character serial fails, and 10 or more characters passes.
	 */
	private boolean isSsidValid(String ssid) {
		if (StringUtil.isEmpty(ssid)) {
			return false;
		}

		return ssid.length() >= 10;
	}

	/**
	 * Keeps one activity per class name. A repeated class finishes its earlier instance first,
	 * unless the class is listed in notFinishActivity, in which case the old entry is only
	 * replaced. A null activity is ignored. Every access to the map holds its lock.
	 */
	public void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}

		synchronized (activities) {
			String name = activity.getClass().getName();

			Activity a = activities.get(name);
			if (a != null && isNeedFinish(name)) {
				a.finish();
			}

			activities.put(name, activity);
		}
	}

	public void addLocationChangeListener(LocationChangeListener listener) {
		myLocationListener.addLocationChangeListener(listener);
	}

	/**
	 * With no session id this returns null and leaves the request untouched; otherwise it sets the
	 * id on the request and returns it.
	 */
	public String appendSessionId(Request request) {
		String sessionId = userDO.getSessionId();

		if (sessionId == null) {
			return null;
		} else {
			request.setSessionId(sessionId);
		}

		return sessionId;
	}

	public void asyCall(Runnable runnable) {
		asynchronizedInvoke.call(runnable);
	}

	public <V> Future<V> asyInvoke(Callable<V> callable) {
		return asynchronizedInvoke.invoke(callable);
	}

	public void finish(String name) {
		// Does nothing when no activity of that class name is tracked. The entry stays in the map
		// after finish.
		Activity activity = getRunActivityByName(name);

		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 完成所有Activity
	 */
	public void finishAllActivities() {
		// Finishing and clearing happen under one lock, so an activity added by addActivity cannot
		// slip in between the loop and clear and be dropped unfinished.
		synchronized (activities) {
			Collection<Activity> collection = activities.values();

			for (Activity a : collection) {
				a.finish();
			}

			activities.clear();
		}
	}

	public List<CategoryDO> getCatList() {
		return catList;
	}

	public String getConfigPropery(String key) {
		return Config.getConfig().getProperty(key);
	}

	public Geolocation getGeolocation() {
		return this.lastGeolocation;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * 当前位置
	 */
	public Location getMyLocation() {
		// When every live source gives null, this falls back to LocationUtil.getLocationLocal.
		Location myLocation = this.getMyLocationImpl();
		if (myLocation == null) {
			myLocation = LocationUtil.getLocationLocal(this);
		}

		return myLocation;
	}

	public String getNick() {
		return userDO.getNick();
	}

	public String getPhone() {
		return PhoneHolder.getPhone(this);
	}

	public ReferEnum getRefer() {
		return userDO.getRefer();
	}

	public Activity getRunActivityByName(String name) {
		synchronized (activities) {
			return activities.get(name);
		}
	}

	public ScreenHelper getScreenHelper() {
		return screenHelper;
	}

	public SensorManager getSensorManager() {
		return sensorManager;
	}

	// sim serial number first, then device id, then mac
	public String getSsid() {
		String retSsid = this.telephonyManager.getSimSerialNumber();

		// For example, a 5-character SIM serial fails isSsidValid, so a non-empty device id gives
		// "deviceId-" followed by that id. The mac branch is used only when the device id is empty
		// as well.
		if (!isSsidValid(retSsid)) {
			if (!StringUtil.isEmpty(telephonyManager.getDeviceId())) {
				retSsid = "deviceId-" + telephonyManager.getDeviceId();
			} else {
				retSsid = "mac-"
						+ MobileUseInfo.getMobileUseInfo().getMac();
			}
		}

		return retSsid;
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	public Object getTempValue(String key) {
		return temps.get(key);
	}

	public Object getTempValueAndDel(String key) {
		// A missing key and a key mapped to null both return null and leave the map unchanged.
		if (getTempValue(key) == null) {
			return null;
		}

		return temps.remove(key);
	}

	public Map<String, Object> getTemps() {
		return temps;
	}

	public long getLoginUserId() {
		return userDO.getUserId();
	}

	public int getVersionCode() {
		return this.getPackageInfo().versionCode;
	}

	public String getVersionName() {
		return "android-" + this.getPackageInfo().versionName;
	}

	public boolean isDefaultRefer() {
		return userDO.getRefer() == null;
	}

	public boolean isLogin() {
		// Only a positive id counts as logged in; 0 or below means no user.
		return userDO.getUserId() > 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		init();
	}

	@Override
	public void onTerminate() {
		// Executor cleanup runs before the superclass call.
		asynchronizedInvoke.cleanup();

		super.onTerminate();
	}

	public void removeLocationChangeListener(LocationChangeListener listener) {
		myLocationListener.removeLocationChangeListener(listener);
	}

	public void setCatList(List<CategoryDO> catList) {
		this.catList = catList;
	}

	/**
	 * Replaces the future set by init; getMyLocationImpl reads whichever future is current at the
	 * time of the call.
	 */
	public void setLocationGSPFuture(Future<Location> locationGSPFuture) {
		this.locationGSPFuture = locationGSPFuture;
	}

	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public void setLocationNetWorkFuture(Future<Location> locationNetWorkFuture) {
		this.locationNetWorkFuture = locationNetWorkFuture;
	}

	public void setNick(String nick) {
		userDO.setNick(nick);
	}

	public void setRefer(ReferEnum refer) {
		userDO.setRefer(refer);
	}

	public void setScreenHelper(ScreenHelper screenHelper) {
		this.screenHelper = screenHelper;
	}

	public void setSensorManager(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
	}

	public void setSessionId(String sessionId) {
		userDO.setSessionId(sessionId);
	}

	public void setTabHost(TabHost tabHost) {
		this.tabHost = tabHost;
	}

	public void setTelephonyManager(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}

	public void setUserId(long userId) {
		userDO.setUserId(userId);
	}

}
