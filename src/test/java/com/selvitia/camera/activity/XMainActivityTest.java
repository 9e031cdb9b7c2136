/*
 * Checks the three outcomes of the connect button on XMainActivity. A reachable camera leads to
 * the tip screen once the listed ids have been sent. A stopped camera gives a progress dialog,
 * then a failure toast, and the main screen stays. A Wi-Fi that is not the camera's opens
 * HelpActivity. The host's onCameraWifi and onWifi(1) pick the network case for each test.
 */
package com.selvitia.camera.activity;

import android.app.ProgressDialog;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.core.SJCamManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XMainActivityTest {
    @Rule
    public StandInCamera standIn = new StandInCamera();

    @Test
    public void connectOpensConnectedTips() {
        AppHost host = new AppHost();
        standIn.connect(host);
        assertTrue(host.top() instanceof ShowConnectedTipActivity);
        // The connected camera's info, read through SJCamManager.getCamera(), must carry this
        // model string.
        assertEquals("SJCAMSJ8PRO", SJCamManager.getCamera().getSCameraInfo().getCameraModel());
        // containsAll ignores order and repeats; it checks only that each id arrived at least
        // once.
        assertTrue(standIn.camera.receivedIds().containsAll(java.util.Arrays.asList(257, 11, 1, 515, 3)));
    }

    @Test
    public void connectWithCameraDownShowsFailure() {
        // The camera is stopped before the host is built, so the connect attempt finds nothing to
        // answer.
        standIn.camera.stop();
        AppHost host = new AppHost().onCameraWifi();
        XMainActivity main = host.start(XMainActivity.class);
        main.findViewById(R.id.btn_connection).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The failure toast may take up to 20000 ms; by then the dialog must be dismissed and main
        // still on top.
        host.runUntil(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals(main.getString(R.string.conn_cam_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(host.top() == main);
    }

    @Test
    public void connectOffCameraWifiOpensHelp() {
        AppHost host = new AppHost().onWifi(1);
        XMainActivity main = host.start(XMainActivity.class);
        main.findViewById(R.id.btn_connection).performClick();
        // 100 ms of host time is enough for the switch to HelpActivity to happen.
        host.run(100);
        assertTrue(host.top() instanceof HelpActivity);
    }
}
