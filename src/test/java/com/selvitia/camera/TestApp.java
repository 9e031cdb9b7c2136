package com.selvitia.camera;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/** The app as Android installs it: Robolectric does not grant the manifest's INTERNET permission by itself. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
