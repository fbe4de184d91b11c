/*
 * A local cache that stores files under the app's private files directory and otherwise behaves as
 * LocalCacheManagerSd. Only getTargetFile is overridden, so every inherited read, write and delete
 * resolves paths there.
 */
package com.dortafen.childay.localcache;

import android.content.Context;

import java.io.File;

/**
 * 没有SD卡时, 缓存在应用私有目录下; 读写删除与SD卡缓存相同, 只是文件位置不同
 */
public class LocalCacheManagerFs extends LocalCacheManagerSd {

	private File privateDir;

	public LocalCacheManagerFs(Context context, String folder){
		super(folder);
		privateDir = new File(context.getFilesDir(), folder);
		// Creates the folder and any missing parents up front; when it already exists nothing
		// changes.
		privateDir.mkdirs();
	}

	@Override
	public File getTargetFile(String keyname){
		// The cache key is used directly as the file name inside the folder.
		return new File(privateDir, keyname);
	}
}
