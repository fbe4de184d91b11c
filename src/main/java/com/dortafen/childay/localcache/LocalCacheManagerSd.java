/*
 * Stores each key as one file, named by the key, inside a folder under the external storage root;
 * the folder is created on construction. Reads and writes log I/O errors and swallow them, so
 * callers see no exception.
 */
package com.dortafen.childay.localcache;

import android.os.Environment;
import android.util.Log;

import com.dortafen.childay.util.IoUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LocalCacheManagerSd implements LocalCacheManager {

	private File baseDir;

	public LocalCacheManagerSd(String folder){
		init(folder);
	}

	private void init(String folder){
		File root = Environment.getExternalStorageDirectory();
		baseDir = new File(root, folder);
		baseDir.mkdirs();
	}

	@Override
	public void delete(String keyname) {
		File f = getTargetFile(keyname);
		f.delete();
	}

	@Override
	public byte[] getData(String keyname) {
		File f = getTargetFile(keyname);
		byte[] data = null;
		// A missing file yields null, the same result as a read error.
		if(f.exists()){
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(f);
				data = IoUtil.readAll(fis);
			}catch(Exception e){
				Log.e("sd local cache", e.getMessage(), e);
			}finally{
				IoUtil.closeQuietly(fis);
			}
		}
		return data;
	}

	@Override
	public File getTargetFile(String keyname){
		return new File(baseDir, keyname);
	}

	@Override
	public void putData(String keyname, byte[] data) {
		// Empty keys and null data are ignored, so nothing is written or replaced.
		if(StringUtil.isEmpty(keyname) || data == null){
			return;
		}
		File f = getTargetFile(keyname);
		FileOutputStream fos = null;
		try{
			// Opening the stream truncates any existing file, so the key's previous bytes are
			// replaced.
			fos = new FileOutputStream(f);
			fos.write(data);
			fos.flush();
		}catch(Exception e){
			Log.e("sd local cache", e.getMessage(), e);
		}finally{
			IoUtil.closeQuietly(fos);
		}
	}

}
