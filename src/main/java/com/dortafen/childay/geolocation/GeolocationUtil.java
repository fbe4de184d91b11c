/*
 * Finds the device position by posting nearby cell and wifi data to a remote location service.
 * queryGeolocation creates the request JSON, then fillByPhone adds the serving cell tower and
 * fillByWifi adds access points. request posts the JSON to LOC_SERVICE_URL and hands the reply to
 * parseGeolocation. accessToken is static state shared across calls: each reply overwrites it, and
 * the next request sends it. Any failure along the way makes queryGeolocation return null.
 */
package com.dortafen.childay.geolocation;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.dortafen.childay.util.JsonUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置工具类
 */
public class GeolocationUtil {
	
	private static final String TAG = GeolocationUtil.class.getSimpleName();
	private static final String LOC_SERVICE_URL = "https://www.google.com/loc/json";

	private static final int BUF_LEN = 8 * 1024; // 8kb
	/**
	 * Marks an unknown cell field; fields equal to it are left out of the tower object.
	 */
	static final int NO_VALUE = -1;

	//控制访问令牌
	private static String accessToken = null;
	
	//控制请求gps的json参数
	private static JSONObject createRequest() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("version", "1.1.0");
		json.put("host", "client.example");
		// for China
		json.put("address_language", "zh_CN");
		json.put("request_address", true);
		// The token is sent only once an earlier reply has supplied one.
		if (!StringUtil.isEmpty(accessToken)) {
			json.put("access_token", accessToken);
		}
		
		return json;
	}
	
	//设置电信位置信息到远程gps的json参数
	public static void fillByPhone(Context context, JSONObject json)
			throws JSONException {
		
		//TELEPHONY_SERVICE----> TelephonyManager()
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			//当前手机服务的网络的当前基站
			CellLocation cel = telMgr.getCellLocation();
			//当前手机服务的网络的MCC、MNC码
			String operator = telMgr.getNetworkOperator();
			// No SIM or no network gives no operator code: then no cell tower is sent, and the
			// request goes on with wifi alone.
			if (operator == null || operator.length() < 5) {
				return;
			}
			// The first three digits become the country code and the rest the network code; for
			// example, "12345" gives sid 123 and mnc 45. Text that is not a number throws
			// NumberFormatException, which queryGeolocation catches, and the whole query then
			// returns null.
			int sid = Integer.valueOf(operator.substring(0, 3));
			// The network code after the 3-digit country code has 2 or 3 digits.
			int mnc = Integer.valueOf(operator.substring(3));
			int cid,lac;
			String radioType;
			if (cel instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) cel;
				cid = (gsm.getCid());
				lac = (gsm.getLac());
				radioType = "gsm";
			} else {
				// Any cell that is not GSM is tried as CDMA through reflection; if that also
				// fails, the request gets neither radio_type nor cell_towers.
				CdmaCellLocationWrapper cdma = tryConvertToCdmaCellLocation(cel);
				if (cdma == null) {
					return;
				}
				cid = cdma.getCid();
				lac = cdma.getLac();
				Log.d("fillByPhone=============", "mnc:"+mnc);
				// For CDMA the network code comes from the cell's system id and replaces the one
				// parsed from the operator string; the old value is logged first.
				mnc = cdma.getMnc();
				Log.d("fillByPhone", "use cdma wrapper");
				Log.d("fillByPhone", "cid:" + cid);
				Log.d("fillByPhone", "lac:" + lac);
				Log.d("fillByPhone", "mcc:" + sid);
				Log.d("fillByPhone", "mnc:" + mnc);
				radioType = "cdma";
			}
			
			JSONArray tower = new JSONArray();
			JSONObject towerObject = new JSONObject();
			
			// GSM cells report -1 for an unknown cid or lac, which equals NO_VALUE, so such fields
			// are omitted.
			if (cid != NO_VALUE) {
				towerObject.put("cell_id", cid);
			}
			
			if (lac != NO_VALUE) {
				towerObject.put("location_area_code", lac);
			}
			
			if (sid != NO_VALUE) {
				towerObject.put("mobile_country_code", sid);
			}
			
			if (mnc != NO_VALUE) {
				towerObject.put("mobile_network_code", mnc);
			}
			
			// Exactly one tower object is sent, even when every field was omitted and it is empty.
			json.put("radio_type", radioType);
			tower.put(towerObject);
			json.put("cell_towers", tower);
		}
	}
	
	//设置Wifi扫描的位置信息到远程gps的json参数
	public static void fillByWifi(Context context, JSONObject json)
			throws JSONException {
		
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			// The connected network is added first, without signal strength, followed by the scan
			// results with their levels.
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			JSONArray wifiArray = new JSONArray();
			if (wifiInfo != null) {
				JSONObject wifiObject = new JSONObject();
				String macAddress = wifiInfo.getMacAddress();
				String ssid = wifiInfo.getSSID();
				wifiObject.put("mac_address", macAddress);
				wifiObject.put("ssid", ssid);
				wifiArray.put(wifiObject);
			}
			forScanWifiResults(wifiMgr, wifiArray);
			// wifi_towers is set even when the array is empty, as long as the wifi service exists.
			json.put("wifi_towers", wifiArray);
		}
	}

	private static void forScanWifiResults(WifiManager wifiMgr, JSONArray array)
			throws JSONException {
		// 获取扫描的WIFI结果集
		List<ScanResult> scanResults = wifiMgr.getScanResults();
		// getScanResults can return null when no scan data is available; nothing is added then.
		if (scanResults != null) {
			JSONObject tmpJSON;
			for (ScanResult scanResult : scanResults) {
				tmpJSON = new JSONObject();
				tmpJSON.put("mac_address", scanResult.BSSID);
				tmpJSON.put("ssid", scanResult.SSID);
				tmpJSON.put("signal_strength", scanResult.level);
				array.put(tmpJSON);
			}
		}
	}
	//解析服务器远程gps的json格式的地理位置信息
	private static Geolocation parseGeolocation(String response)
			throws JSONException {
		Geolocation geoLoc;
		Log.d(TAG, "response:" + response);
		JSONObject json = new JSONObject(response);
		
		// The token is replaced on each reply and reset to null if the reply has none, so the next
		// request then omits it.
		accessToken = JsonUtil.getString(json, "access_token", null);
		
		Log.d("parseGeolocation", "response:" + json);
		
		// A reply without a location yields null rather than an exception.
		if (json.has("location")) {
			
			JSONObject loc = json.getJSONObject("location");
			geoLoc = new Geolocation();
			// latitude and longitude are required; if either is missing, getDouble throws
			// JSONException and queryGeolocation returns null. The other numeric fields fall back
			// to 0.0.
			geoLoc.setLatitude(loc.getDouble("latitude"));
			geoLoc.setLongitude(loc.getDouble("longitude"));
			geoLoc.setAccuracy(JsonUtil.getDouble(loc, "accuracy", 0.0));
			geoLoc.setAltitude(JsonUtil.getDouble(loc, "altitude", 0.0));
			geoLoc.setAltitudeAccuracy(JsonUtil.getDouble(loc,
					"altitude_accuracy", 0.0));
			
			JSONObject addrObj = JsonUtil.getJSONObject(loc, "address");
			// The address is optional; any address field missing from it stays null.
			if (addrObj != null) {
				GeoAddress geoAddr = new GeoAddress();
				geoAddr.setCity(JsonUtil.getString(addrObj, "city", null));
				geoAddr.setCountry(JsonUtil.getString(addrObj, "country", null));
				geoAddr.setCountryCode(JsonUtil.getString(addrObj,
						"country_code", null));
				geoAddr.setRegion(JsonUtil.getString(addrObj, "region", null));
				geoAddr.setStreet(JsonUtil.getString(addrObj, "street", null));
				geoAddr.setStreetNumber(JsonUtil.getString(addrObj,
						"street_number", null));
				
				geoLoc.setGeoAddress(geoAddr);
			}
		} else {
			geoLoc = null;
		}
		
		return geoLoc;
	}
	
	//取得谷歌在线gps经度,纬度
	public static Geolocation queryGeolocation(Context context) {
		Geolocation geoLoc;
		try {
			// Both fill methods add their data to the same request object, so they must run after
			// createRequest and before request.
			JSONObject json = createRequest();
			fillByPhone(context, json);
			fillByWifi(context, json);
			geoLoc = request(json);
		} catch (Exception e) {
			geoLoc = null;
			Log.e(TAG, e.getMessage(), e);
		}
		return geoLoc;
	}
	
	//请求远程谷歌json格式的gps，参数是json格式
	private static Geolocation request(JSONObject json) throws Exception {
		
		String response = null;
		
		HttpClient client = new DefaultHttpClient();
		// Shutting the connection manager down also closes the connection that the reader reads
		// from, whether or not the read succeeds.
		try {
			HttpPost post = new HttpPost(LOC_SERVICE_URL);
			StringEntity param = new StringEntity(json.toString());
			post.setEntity(param);
			
			HttpResponse httpResp = client.execute(post);
			HttpEntity entity = httpResp.getEntity();
			Reader br = new InputStreamReader(entity.getContent());
			StringBuilder sb = new StringBuilder();
			
			char[] buf = new char[BUF_LEN];
			int len;
			// read returns -1 at end of stream, which ends the loop; a read of 0 characters simply
			// loops again.
			while ((len = br.read(buf, 0, BUF_LEN)) >= 0) {
				sb.append(buf, 0, len);
			}
			
			br.close();
			response = sb.toString();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		// Parsing runs only after a full read, because any exception from the read has already
		// left the method.
		return parseGeolocation(response);
	}
	
	/**
	 * Calling hidden getter method of CdmaCellLocation via reflection
	 */
	static class CdmaCellLocationWrapper {
		
		/**
		 * Kept as Object so that its getters are reached only by name through reflection.
		 */
		private Object cdmaCellLocation;
		
		public CdmaCellLocationWrapper(Object cdmaCellLocation) {
			this.cdmaCellLocation = cdmaCellLocation;
		}
		
		/**
		 * Looks up a no-argument public method by name and unboxes its Integer result. It returns
		 * NO_VALUE when the lookup or call fails or the result is null, so callers never see an
		 * exception.
		 */
		private int callMethod(String name) {
			int value = NO_VALUE;
			try {
				Class<?> clazz = cdmaCellLocation.getClass();
				Method method = clazz.getMethod(name, (Class<?>[]) null);
				if (method != null) {
					Integer ret = (Integer) method.invoke(cdmaCellLocation,
							(Object[]) null);
					value = ret == null ? NO_VALUE : ret;
				}
			} catch (Exception e) {
				Log.e("tryConvertToCdmaCellLocation", e.getMessage(), e);
			}
			return value;
		}
		
		public int getBaseStationLatitude() {
			return callMethod("getBaseStationLatitude");
		}
		
		public int getBaseStationLongitude() {
			return callMethod("getBaseStationLongitude");
		}
		
		/**
		 * For CDMA, the base station id stands in for the cell id, the network id for the area
		 * code, and the system id for the network code.
		 */
		public int getCid() {
			return callMethod("getBaseStationId");
		}
		
		public int getLac() {
			return callMethod("getNetworkId");
		}
		
		public int getMnc() {
			return callMethod("getSystemId");
		}
	}
	
	//将接口CellLocation cell强制性转化成CDMA类型的 CellLocation cdma
	private static CdmaCellLocationWrapper tryConvertToCdmaCellLocation(
			CellLocation cell) {
		
		CdmaCellLocationWrapper cdma;
		
		try {
			// The CDMA class is looked up by name. The method returns null when that class is
			// absent or when cell is not an instance of it, including a null cell.
			Class<?> clazz = Class.forName("android.telephony.cdma.CdmaCellLocation");
			if (clazz.isInstance(cell)) {
				cdma = new CdmaCellLocationWrapper(clazz.cast(cell));
			} else {
				cdma = null;
				Log.d("tryConvertToCdmaCellLocation", "cellLocation is not cdma, but "
						+ (cell == null ? null : cell.getClass()));
			}
		} catch (ClassNotFoundException e) {
			cdma = null;
			Log.e("tryConvertToCdmaCellLocation", e.getMessage(), e);
		}
		
		return cdma;
	}
}
