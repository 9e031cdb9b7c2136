package com.selvitia.camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher intent does and prints each screen as it opens. Not part of the
 * test run (see the README): mvn -q test -Dtest=Launcher [-Dlaunch.seconds=10]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        AppHost host = new AppHost().printScreens();
        host.launch();
        host.run(1000L * Integer.getInteger("launch.seconds", 10));
    }
}
