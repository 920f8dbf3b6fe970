package com.valnetia.life.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valnetia.life.R;

/**
 * The Universal Image Loader display presets shared by the screens. Profile pictures show the
 * default profile image while loading, for an empty URL and on failure; route, gallery and video
 * images show nothing instead. "WithCache" keeps decoded bitmaps in memory; the others keep only
 * the downloaded file on disk, and "NoCache" keeps nothing.
 */
public class ImageLoaderDisplayOption {

    // Profile pictures, no memory cache.
    public static final DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_profile_image)
            .showImageForEmptyUri(R.drawable.default_profile_image)
            .showImageOnFail(R.drawable.default_profile_image)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // Profile pictures in lists, kept in memory while scrolling.
    public static final DisplayImageOptions mDisplayImageOptionsWithCache = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_profile_image)
            .showImageForEmptyUri(R.drawable.default_profile_image)
            .showImageOnFail(R.drawable.default_profile_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // Route photos in the feed.
    public static final DisplayImageOptions mDisplayImageOptionsWithCacheForRoute = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // Route photos shown large or in grids.
    public static final DisplayImageOptions mDisplayImageOptionsWithOutCacheForRoute = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // Gallery and chat pictures: nothing shown while loading, nothing cached.
    public static final DisplayImageOptions mDisplayImageOptionsWithNoCacheEmpty = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // Video thumbnails in the feed.
    public static final DisplayImageOptions mDisplayImageOptionsWithCacheForVideoThumbnail = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // Roamer pictures on the map. The map list recycles the bitmap it shows before loading the
    // next, so nothing may be shared: no memory cache, no placeholder, and the view is cleared
    // before loading.
    public static final DisplayImageOptions mDisplayImageOptionsRoamMode = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
}
