/*
 * Keeps a single process-wide, lazily created in-memory copy of note entries keyed by string, plus
 * an ordered key list. load fills the map through a CacheLoader and the key list from
 * BookShelfDao, emptying both and resetting loaded if anything throws. The lookups read these
 * collections, which load creates, so load must run first.
 */
package com.baidu.shucheng91.favorite;

import android.text.TextUtils;

import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteCache {

	private HashMap<String, CacheEntry> cacheMap = null;
	private List<String> cachedKeys = null;
	/**是否已成功加载缓存*/
	private boolean loaded = false;

	private static class InstanceHolder {
		private static final NoteCache INSTANCE = new NoteCache();
	}

	public static NoteCache getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Returns 0 for a null or empty key, the stored size when the key is cached, and -1 otherwise.
	 */
	public long getEntrySize(String key) {
		if (TextUtils.isEmpty(key)) {
			return 0;
		}
		
		CacheEntry ce = cacheMap.get(key);
		if (ce != null) {
			return ce.size;
		}
		
		return -1;
	}
	
	/**
	 * Same lookup and result as getEntrySize.
	 */
	public long getEntryLength(String key) {
		if (TextUtils.isEmpty(key)) {
			return 0;
		}
		
		CacheEntry ce = cacheMap.get(key);
		if (ce != null) {
			return ce.size;
		}
		
		return -1;
	}
	
	public int indexOfKey(String key) {
		return cachedKeys.indexOf(key);
	}
	
	private NoteCache() {
		
	}
	
	/**
	 * 获取是否做过cache操作.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 把现有的书签缓存到内存中.
	 */
	public void load() {
		if (cacheMap == null) {
			cacheMap = new HashMap<String, CacheEntry>();
			cachedKeys = new ArrayList<String>();
		}
		cacheMap.clear();
		cachedKeys.clear();
		
		CacheLoader loader = null;
		try {
			loader = new CacheLoader();
			loader.open();
			// loaded takes the loader's result, so it can be false without any exception.
			loaded = loader.load(cacheMap);
			cachedKeys = BookShelfDao.getKeyList();
 		} catch (Exception e) {
 			Logger.logException(e);
			cacheMap.clear();
			cachedKeys.clear();
			loaded = false;
		}finally {
			if (loader != null) {
				loader.close();
			}
		}
	}
	
	
	public void clear() {
		if (cacheMap != null) {
			cacheMap.clear();
			cachedKeys.clear();
		}
		loaded = false;
	}
}
