package com.torvelin.cineclash;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader once, before any adapter calls displayImage.
 */
public class CineClashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so every displayImage call finds
        // the loader already set up.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
