package com.dortafen.childay.localcache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class LocalCacheManagerFactory {

	public static LocalCacheManager createLocalCacheManager(Context ctx, String folder){
		LocalCacheManager m = null;
		// The SD card only when it is mounted for writing; any other state, including removed,
		// unmounted, read-only or shared, selects private app storage.
		if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
			Log.i("local cache factory", "use private storage");
			m = new LocalCacheManagerFs(ctx, folder);
		}else{
			Log.i("local cache factory", "use sd card");
			m = new LocalCacheManagerSd(folder);
		}
		return m;
	}
}
