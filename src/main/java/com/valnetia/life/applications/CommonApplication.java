/*
 * Sets up process-wide services when the app starts: login state, the Facebook SDK, Twitter and
 * Crashlytics through Fabric, the upload service namespace and the image loader cache. onCreate
 * runs these steps in order, then publishes itself as the static instance and records whether the
 * app is debuggable. Other classes reach logging through getInstance(), and logError and logDebug
 * print only when that flag is set.
 */
package com.valnetia.life.applications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.UserData;
import com.valnetia.life.utils.LogUtil;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import net.gotev.uploadservice.UploadService;

/**
 * Create first common application for the whole application
 */

public class CommonApplication extends MultiDexApplication {

    /**
     * Consumer key and secret combined into the TwitterAuthConfig handed to Fabric in onCreate.
     */
    public final static String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public final static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /**
     * Assigned only after all SDK and image loader setup in onCreate, so getInstance() returns
     * null until that point.
     */
    private static CommonApplication mInstance;
    /**
     * Stays false until onCreate reads the application flags, so any log call made earlier is
     * dropped.
     */
    private static boolean isDebuggable = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LoginManager.initialize(getApplicationContext());
        //Facebook login initialization
        FacebookSdk.sdkInitialize(getApplicationContext());


        //Twitter initialization
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());

        //Media upload service initialization
        UploadService.NAMESPACE = "com.valnetia.life";
        initImageLoader(getApplicationContext());
        mInstance = this;
        // Nonzero when the FLAG_DEBUGGABLE bit is set in the application flags, which turns on
        // logError and logDebug.
        isDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static synchronized CommonApplication getInstance() {
        return mInstance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files as soon as the base context exists, before onCreate runs
        // and before classes in those files are needed.
        MultiDex.install(this);
    }

    //Initialize image loader cache
    public static void initImageLoader(Context context) {
        try {
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, "roamlife_temp");
            // Keeps one decoded size per image in memory, stores files with no size limit under
            // names built from key hash codes, and holds memory entries through weak references so
            // the garbage collector can reclaim them.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    context)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            ImageLoader.getInstance().init(config);
        } catch (Exception ignored) {
        }
    }

    public void logError(String str) {
        if (isDebuggable) {
            LogUtil.e(str);
        }
    }

    public void logDebug(String str) {
        if (isDebuggable) {
            LogUtil.d(str);
        }

    }

    public static void initMixPanel(Context context) {}

    public static void identify(UserData userData, String trackingID) {}

    public static void startTrackAPICall(String timingTAG) {

    }

    public static void finishTrackAPICall(String timingTAG, String uri, int errorCode, String errorMessage) {

    }

    public static void logErrorAPI(String uri, VolleyError error) {

    }

    public static void logErrorAPI(String uri, int errorCode, String errorMessage) {

    }

}
