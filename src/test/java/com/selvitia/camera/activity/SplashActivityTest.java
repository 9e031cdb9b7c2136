/*
 * Launches the app as the launcher would and checks that the splash screen stays on top for at
 * least 500 ms, loads its image, then gives way to XMainActivity and is destroyed.
 */
package com.selvitia.camera.activity;

import android.widget.ImageView;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherShowsSplashThenMainScreen() {
        AppHost host = new AppHost();
        SplashActivity splash = (SplashActivity) host.launch();
        ImageView image = splash.findViewById(R.id.iv_splash);
        host.run(500);
        assertTrue(host.top() instanceof SplashActivity);
        // The image load may take up to 15000 ms; only after it is there does the extra 1600 ms
        // have to bring up the main screen.
        host.runUntil(() -> image.getDrawable() != null, 15000);
        host.run(1600);
        assertTrue(host.top() instanceof XMainActivity);
        assertTrue(splash.isDestroyed());
    }
}
