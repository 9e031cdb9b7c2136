package com.selvitia.camera;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.segment.analytics.Analytics;

/**
 * The application singleton. The instance is set first thing in onCreate, because
 * FileUtils.MEDIA_DIR reads App.getApp() when that class is loaded.
 */
public class App extends Application {
    private static final String TAG = "App";
    private static App sApp;
    /**
     * Segment keeps its singleton in a static field, so it is set once per class loader even when
     * a second Application is created in the same process (as Robolectric does for every test).
     */
    private static boolean sAnalyticsReady;

    @Override
    public void onCreate() {
        sApp = this;
        super.onCreate();
        initAnalytics();
    }

    private void initAnalytics() {
        synchronized (App.class) {
            if (sAnalyticsReady) {
                return;
            }
            try {
                // Analytics.with(context) in the screens returns this instance.
                Analytics.setSingletonInstance(new Analytics.Builder(this, "analytics-write-key-placeholder").build());
                sAnalyticsReady = true;
            } catch (IllegalArgumentException e) {
                // The builder requires the INTERNET permission to be granted.
                Log.w(TAG, "analytics not set up: " + e.getMessage());
            }
        }
    }

    public static App getApp() {
        return sApp;
    }

    public static Context getContext() {
        return sApp;
    }
}
