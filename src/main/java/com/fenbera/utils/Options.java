/*
 * Builds a new display configuration on each call: images are cached in memory and on disk and
 * decoded as RGB_565, which uses 2 bytes per pixel instead of 4 and has no alpha channel.
 */
package com.fenbera.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载参数
 */
public class Options {

	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
