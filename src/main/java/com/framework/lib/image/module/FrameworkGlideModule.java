/*
 * Configures Glide for the whole app: an in-memory cache sized from screen dimensions, a disk
 * cache capped at a fixed byte size, error-only logging and default request options applied to
 * every load. Glide calls applyOptions once while it builds its singleton.
 */
package com.framework.lib.image.module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.framework.lib.consts.FilePathConst;

public class FrameworkGlideModule extends AppGlideModule {

	//加载组件配置
	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

		//内存管理
		MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2).setBitmapPoolScreens(3).build();
		// Only the memory-cache figure is taken from the calculator, sized for two screens' worth
		// of pixels, and handed to an LRU cache.
		builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));

		//磁盘管理
		int cacheSize = 150 * 1024 * 1024;
		// 150 * 1024 * 1024 = 157,286,400 bytes, placed in the named directory on external storage
		// when available.
		builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, FilePathConst.getImageCacheDirectory(), cacheSize));

		//日志级别
		builder.setLogLevel(Log.ERROR);

		//图片加载默认请求配置
		RequestOptions defaultRequestOptions = new RequestOptions().format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.ALL);
		// RGB_565 uses 2 bytes per pixel instead of 4. Hardware bitmaps are excluded. ALL caches
		// both the source data and the decoded results on disk.
		builder.setDefaultRequestOptions(defaultRequestOptions);

	}

	/**
	 * Returning false stops Glide from scanning the manifest for other modules.
	 */
	@Override
	public boolean isManifestParsingEnabled() {
		return false;
	}
}
