/*
 * Loads item lists in two stages. The callback first gets whatever the local store already holds.
 * Then application.asyCall runs a remote fetch, stores its results locally and gives the callback
 * a fresh local read. processRegionItems wires this to a region query, using a remote reader that
 * builds a coordinate-bounded request and a local handler backed by the item DAO. The callback is
 * optional: when it is null the first local read is skipped, but the remote fetch and the store
 * update still run.
 */
package com.dortafen.childay.common;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.JSONHelper;
import com.dortafen.childay.biz.dao.DaoFactory;
import com.dortafen.childay.biz.query.RegionItemQuery;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ItemUtil {
	
	public static void process(RemoteItemReader remoteItemReader, LocalItemHandler localItemReader,
			ChildayApplication application, ItemCallBack itemCallBack){
		if(itemCallBack != null){
			itemCallBack.onLocalDataStart();
		}
		
		// The local read happens on the calling thread before the remote work is handed off, so
		// cached items reach the callback first.
		if(itemCallBack != null){
			itemCallBack.onLocalData(localItemReader.readItems());
		}
		
		// Only the remote fetch, the store update and the second local read go through asyCall.
		application.asyCall(new Runnable(){

			@Override
			public void run() {
				try {
					if(itemCallBack != null){
						itemCallBack.onRemoteDataStart();
					}
					
					List<ItemDO> list = remoteItemReader.readItems();
					
					// Remote items are merged into the local store before they are reported, so
					// the later read returns stored data that includes them.
					localItemReader.update(list);
					if(itemCallBack != null){
						// The callback receives a new local query result, not the list that came
						// back from the server.
						itemCallBack.onRemoteData(localItemReader.readItems());
					}
				} catch (IOException e) {
					if(itemCallBack != null){
						itemCallBack.onException(e);
					}
				}
			}
			
		});
		
	}
	
	public static void processRegionItems(RegionItemQuery query, ChildayApplication application, ItemCallBack back){
		process(new ListItemRemoteItemReader(query, application), new ListItemLocalItemHandler(query), application, back);

	}
	
	/**
	 * Local side of a region load: reads by region from the item DAO and writes fetched items with
	 * update-or-insert.
	 */
	static class ListItemLocalItemHandler implements LocalItemHandler{
		
		private RegionItemQuery itemQuery;
		
		public ListItemLocalItemHandler(RegionItemQuery itemQuery){
			this.itemQuery = itemQuery;
		}

		@Override
		public List<ItemDO> readItems() {
			return DaoFactory.getItemDAO().queryByRegion(itemQuery);
		}
		
		@Override
		public void update(List<ItemDO> list) {
			DaoFactory.getItemDAO().updateOrInsertItems(list);
		}
	}
	
	static class ListItemRemoteItemReader implements RemoteItemReader{
		
		/**
		 * Margin in E6 units (millionths of a degree) added around a box, so 10000 is 0.01
		 * degrees.
		 */
		private final int defaultLongitude = 10000;
		private final int defaultLatitude = 10000;
		
		private RegionItemQuery query;
		private GeoPointExt currentPoint;
		private ChildayApplication childayApplication;
		
		public ListItemRemoteItemReader(RegionItemQuery query, ChildayApplication childayApplication) {
			this.query = query;
			this.childayApplication = childayApplication;
			// The current position is captured once at construction. With no location, or one
			// within a degree of zero, asGeoPoint gives the shared (0,0) point.
			this.currentPoint = LocationUtil.asGeoPoint(this.childayApplication.getMyLocation());
		}
		
		private void addParamter(Request request){
			// With no query, the request asks for page 1 of a box around the current point. For
			// example, longitude 121500000 gives 121490000 to 121510000.
			if (query == null) {
				request.addParameter("minLongitude", currentPoint.getLongitudeE6() - defaultLongitude);
				request.addParameter("maxLongitude", currentPoint.getLongitudeE6() + defaultLongitude);
				request.addParameter("minLatitude", currentPoint.getLatitudeE6() - defaultLatitude);
				request.addParameter("maxLatitude", currentPoint.getLatitudeE6() + defaultLatitude);
				request.addParameter("page", 1);
			} else if (query.isCurrentFull()) {
				request.addParameter("minLongitude", query.getMinLongitude());
				request.addParameter("middle1Longitude", query.getMiddle1Longitude());
				request.addParameter("middle2Longitude", query.getMiddle2Longitude());
				request.addParameter("maxLongitude", query.getMaxLongtitude());

				request.addParameter("minLatitude", query.getMinLatitude());
				request.addParameter("middle1Latitude", query.getMiddle1Latitude());
				request.addParameter("middle2Latitude", query.getMiddle2Latitude());
				request.addParameter("maxLatitude", query.getMaxLatitude());

				request.addParameter("page", query.getPageNo() + 1);
			} else {
				request.addParameter("minLongitude", query.getMinLongitude() - defaultLongitude);
				request.addParameter("middle1Longitude", query.getMinLongitude());
				request.addParameter("middle2Longitude", query.getMaxLongtitude());
				request.addParameter("maxLongitude", query.getMaxLongtitude() + defaultLongitude);

				request.addParameter("minLatitude", query.getMinLatitude() - defaultLatitude);
				request.addParameter("middle1Latitude", query.getMinLatitude());
				request.addParameter("middle2Latitude", query.getMaxLatitude());
				request.addParameter("maxLatitude", query.getMaxLatitude() + defaultLatitude);
			}
			
		}
		
		@Override
		public List<ItemDO> readItems() throws IOException{
			RemoteManager rm = RemoteManager.getFullFeatureRemoteManager();
			Request request = rm.createQueryRequest(Config.getConfig().getProperty("childay.url.list.view.items"));
			addParamter(request);
			this.childayApplication.appendSessionId(request);

			// The response model is cast directly to JSONObject before it is turned into items.
			JSONObject object = (JSONObject) rm.execute(request).getModel();

			return JSONHelper.json2Items(object);
		}
		
	}
	
	/**
	 * Calls come in order: onLocalDataStart and onLocalData from the caller, then
	 * onRemoteDataStart followed by either onRemoteData or onException from the asyCall task.
	 */
	public static interface ItemCallBack {
		public void onLocalDataStart();
		public void onLocalData(List<ItemDO> itemDOs);
		public void onRemoteDataStart();
		public void onRemoteData(List<ItemDO> localItemDOs);
		public void onException(Exception e);
	}
	
	public static interface RemoteItemReader{
		public List<ItemDO> readItems() throws IOException;
	}

	public static interface LocalItemHandler{
		public List<ItemDO> readItems();
		public void update(List<ItemDO> list);
	}

}
