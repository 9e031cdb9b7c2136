package com.selvitia.camera;

import android.Manifest;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** The app as Android installs it: Robolectric does not grant the manifest's INTERNET permission by itself. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
        awaitAnalytics();
    }

    /**
     * Segment's singleton outlives a test, but it sets up its integrations in a message that its
     * executor posts to the main looper after loading settings. Robolectric drops a test's pending
     * messages when the test ends, so that message is run here: else a later track() finds no
     * integrations.
     */
    private void awaitAnalytics() {
        try {
            Field integrations = Analytics.class.getDeclaredField("integrations");
            integrations.setAccessible(true);
            Analytics analytics = Analytics.with(this);
            long end = System.currentTimeMillis() + 20000;
            while (integrations.get(analytics) == null && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(getMainLooper()).idle();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
