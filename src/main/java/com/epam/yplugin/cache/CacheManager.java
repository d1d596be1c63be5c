/*
 * Process-wide singleton front for the cache file under the plugin's user data path. The type map
 * is kept in memory once saved, while collections are always read from and written to the file.
 * Every public method synchronizes on the single instance.
 */
package com.epam.yplugin.cache;

import com.epam.yplugin.core.PluginHome;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class CacheManager implements Serializable{

	private static final long serialVersionUID = 299445358194017243L;
	
	private static final String CACHE_FILE_NAME = "cache.data";
	private static CacheManager instance;
	private Map cache;
	private CacheFileStore store;
	
	private CacheManager(){}
	
	public static synchronized CacheManager getInstance(){
		if (instance == null) instance = new CacheManager();
		return instance;
	}
	
	public synchronized Map getMap(){
		// Until saveCache has run, the map is reread from the file on every call.
		if(cache != null) return cache;
		return getStore().readCache();
	}
	
	public synchronized Map getCollections(){
		return getStore().readCollections();
	}
	
	public synchronized void saveCache(Map map){
		cache = map;
		getStore().writeCache(map);
	}
	
	public synchronized void saveCollections(Map map){
		getStore().writeCollections(map);
	}
	
	/**
	 * Creates the file store on first use; the synchronized methods above are its callers.
	 */
	protected CacheFileStore getStore(){
		if(store == null) {
			store = new CacheFileStore(getCacheFile());
		}
		return store;
	}
	
	private static File getCacheFile(){
		return new File(PluginHome.userDataPath, CACHE_FILE_NAME);
	}
}
