/*
 * Checks the tip screen that follows a camera connection. Its pager turns on its own every 3000 ms
 * until the user turns a page. Its checkbox stores the inverse of its state under
 * SHOW_CONNECTED_VIEW, and its buttons lead on to CameraControlActivity. Each test builds its own
 * AppHost and moves its clock with run and tap, while the StandInCamera rule answers connections.
 * Opened from the control screen's help icon, the same screen hides the checkbox and closes back
 * onto the existing control screen.
 */
package com.selvitia.camera.activity;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.Constant;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.utils.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowConnectedTipActivityTest {
    @Rule
    public StandInCamera standIn = new StandInCamera();

    /**
     * Reads the current item of the pager with id viewpager; 0 is the first tip.
     */
    private static int page(Activity tips) {
        return ((ViewPager) tips.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Whether the tips are to be shown after a connection, as stored (shown when nothing is). */
    private static boolean stored(Activity screen) {
        return PreferencesUtils.getBoolean(screen, Constant.SHOW_CONNECTED_VIEW, true);
    }

    @Test
    public void tipsTurnByThemselvesUntilTurnedThenOpenControl() {
        AppHost host = new AppHost();
        standIn.connect(host);
        Activity tips = host.top();
        assertTrue(tips instanceof ShowConnectedTipActivity);
        // The checkbox is visible because this screen was reached by connecting, not from the help
        // icon.
        assertEquals(View.VISIBLE, tips.findViewById(R.id.checkbox).getVisibility());
        assertEquals(0, page(tips));
        // Splitting 3000 ms as 2900 then 100 pins the autoplay delay: still page 0 at 2900 ms,
        // page 1 at 3000 ms, and page 0 again after another 3000 ms.
        host.run(2900);
        assertEquals(0, page(tips));
        host.run(100);
        assertEquals(1, page(tips));
        host.run(3000);
        assertEquals(0, page(tips));

        // A tap on the right arrow turns to page 1 and stops autoplay, so two full periods later
        // the page has not moved.
        host.tap(tips.findViewById(R.id.right));
        assertEquals(1, page(tips));
        host.run(6000);
        assertEquals(1, page(tips));

        // Ticking the box stores false, so later connections skip the tips.
        host.tap(tips.findViewById(R.id.checkbox));
        assertFalse(stored(tips));
        host.tap(tips.findViewById(R.id.btn_connection));
        assertTrue(host.top() instanceof CameraControlActivity);
        // The tip activity must be gone from the host's stack, not just covered; entries are
        // compared by identity through get().
        assertFalse(host.stack.stream().anyMatch(c -> c.get() == tips));
    }

    @Test
    public void leftTurnsBackAndStopsAutoplay() {
        AppHost host = new AppHost();
        Activity tips = host.start(ShowConnectedTipActivity.class);
        // One 3000 ms period turns to page 1, so there is a page to go back from.
        host.run(3000);
        assertEquals(1, page(tips));
        host.tap(tips.findViewById(R.id.left));
        assertEquals(0, page(tips));
        host.run(6000);
        assertEquals(0, page(tips));
    }

    @Test
    public void storedPreferenceIsInverseOfCheckboxAndTickedSkipsTipsOnNextConnection() {
        AppHost host = new AppHost();
        Activity tips = host.start(ShowConnectedTipActivity.class);
        View box = tips.findViewById(R.id.checkbox);
        // Each tap toggles the selection, and the stored value is its inverse: selected stores
        // false, unselected stores true. The third tap leaves it ticked, so the next connection
        // goes straight to the control screen.
        host.tap(tips.findViewById(R.id.checkbox));
        assertTrue(box.isSelected());
        assertFalse(stored(tips));
        host.tap(tips.findViewById(R.id.checkbox));
        assertFalse(box.isSelected());
        assertTrue(stored(tips));
        host.tap(tips.findViewById(R.id.checkbox));
        assertFalse(stored(tips));

        standIn.connect(host);
        assertTrue(host.top() instanceof CameraControlActivity);
    }

    @Test
    public void fromControlHelpIconHidesCheckboxAndCloseOpensControl() {
        AppHost host = new AppHost();
        // Storing false first makes the connection skip the tips and land on the control screen.
        PreferencesUtils.putBoolean(host.app, Constant.SHOW_CONNECTED_VIEW, false);
        standIn.connect(host);
        Activity control = host.top();
        assertTrue(control instanceof CameraControlActivity);
        host.tap(control.findViewById(R.id.iv_question));
        Activity tips = host.top();
        assertTrue(tips instanceof ShowConnectedTipActivity);
        assertEquals(View.GONE, tips.findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.tv_checkBox).getVisibility());

        host.tap(tips.findViewById(R.id.close));
        // Closing finishes only the tip activity: the same control instance is on top, with
        // XMainActivity under it and nothing else.
        assertSame(control, host.top());
        assertEquals(2, host.stack.size());
        assertTrue(host.stack.get(0).get() instanceof XMainActivity);
        // After the round trip the control screen must still reach the camera; this waits up to
        // 15000 ms for id 513 among the received ids.
        host.tap(control.findViewById(R.id.iv_take));
        host.runUntil(() -> standIn.camera.receivedIds().contains(513), 15000);

        // Closing the control screen leaves the main screen as the only activity.
        host.tap(control.findViewById(R.id.iv_close));
        assertTrue(host.top() instanceof XMainActivity);
        assertEquals(1, host.stack.size());
    }
}
