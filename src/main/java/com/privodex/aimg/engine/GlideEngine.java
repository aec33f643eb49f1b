/*
 * Glide module that sizes Glide's in-memory resource cache by heap: 50 MB (52,428,800 bytes) when
 * GlobalFeature.isOverJVMMemorySizeMB(200) is true, and 20 MB otherwise.
 */
package com.privodex.aimg.engine;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.privodex.GlobalFeature;

public final class GlideEngine extends AppGlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {

		// Glide calls applyOptions while building its instance, so the cache size is fixed once
		// that instance exists.
		if (GlobalFeature.isOverJVMMemorySizeMB(200)) {
			builder.setMemoryCache(new LruResourceCache(50 * 1024 * 1024));
		} else {
			builder.setMemoryCache(new LruResourceCache(20 * 1024 * 1024));
		}


	}

}
