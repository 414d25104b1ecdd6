/*
 * Process-wide icon cache keyed by string, backed by a lazily created LruCache capped at one
 * eighth of the VM's maximum memory in bytes.
 */
package com.baidu.wear.app.mute;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

public enum MuteAppIconCache {

	INSTANCE;

	private LruCache<String, Drawable> mAppIcons;

	public Drawable get(String key) {
		Drawable drawable = null;
		// The first get creates the cache and returns null without a lookup, since a new cache is
		// empty.
		if (mAppIcons == null) {
			mAppIcons = createLruCache();
		} else {
			drawable = mAppIcons.get(key);
		}
		return drawable;
	}

	public void put(String key, Drawable value) {
		if (mAppIcons == null) {
			mAppIcons = createLruCache();
		}
		mAppIcons.put(key, value);
	}

	private LruCache<String, Drawable> createLruCache() {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = maxMemory / 8;
		return new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
					return ((BitmapDrawable) value).getBitmap().getByteCount();
				}
				// Non-bitmap drawables are counted at 4 bytes per pixel (48x48 gives 9216).
				// Math.max keeps every size at least 1, since LruCache rejects negative sizes.
				return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
			}
		};
	}
}
