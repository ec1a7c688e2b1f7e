/*
 * At process start, keeps the application context in a static field for code that has no Context
 * of its own, and initializes the shared image loader with its default configuration.
 */
package com.fenbera.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}
}
