package com.belleno.bplayer;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of art bitmaps by art path. A null path (an album with no art) is never cached.
 */
public class CacheLoader {
	private LruCache<String, Bitmap> memoryCache;

	public CacheLoader() {
		// An eighth of the memory the VM may use, counted in kilobytes
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null)
			memoryCache.put(key, bitmap);
	}
}
