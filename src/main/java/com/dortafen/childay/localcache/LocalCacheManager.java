/*
 * Byte store keyed by name, exposing the file behind each key.
 */
package com.dortafen.childay.localcache;

import java.io.File;

public interface LocalCacheManager {
	public void delete(String keyname);
	public byte[] getData(String keyname);
	public File getTargetFile(String keyname);
	public void putData(String keyname, byte[] data);
}
