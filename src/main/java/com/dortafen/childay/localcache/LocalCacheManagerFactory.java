package com.dortafen.childay.localcache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class LocalCacheManagerFactory {

	public static LocalCacheManager createLocalCacheManager(Context ctx, String folder){
		LocalCacheManager m = null;
		// Private app storage only when external storage is reported removed; any other state,
		// including unmounted or read-only, selects the SD card.
		if( Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState()) ){
			Log.i("local cache factory", "use private storage");
			m = new LocalCacheManagerFs(ctx, folder);
		}else{
			Log.i("local cache factory", "use sd card");
			m = new LocalCacheManagerSd(folder);
		}
		return m;
	}
}
