/*
 * Robolectric tests drive HelpActivity's three-page Wi-Fi guide through an AppHost that starts,
 * taps and runs screens. The guide is opened either from the main screen's connection button or
 * from its help item. Each test builds a host on some Wi-Fi, opens the guide, and checks the page
 * label, the button text, the system screens the guide asks for, and whether the camera receives
 * request 257. The helpers share no state, and tapForSystemScreen reads the next intent the
 * application recorded, so it must follow the tap that starts it.
 */
package com.selvitia.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * A JUnit rule, so each test gets its own standIn, whose camera records the request ids it
     * receives.
     */
    @Rule
    public StandInCamera standIn = new StandInCamera();

    /**
     * Reads the text of a view found by id; the view must be a TextView, as the page label and the
     * connection button are here.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the system screen (an intent with no component) it asked for. */
    private static Intent tapForSystemScreen(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Robolectric records started intents instead of launching them; this takes the next one,
        // or null if the tap started none.
        Intent asked = shadowOf(screen.getApplication()).getNextStartedActivity();
        // Idles the main looper so work the click posted runs before the caller checks which
        // screen is on top.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return asked;
    }

    private static HelpActivity openFromConnect(AppHost host) {
        XMainActivity main = host.start(XMainActivity.class);
        // The main screen's connection button must open the guide rather than connect, so the test
        // fails here if it does not.
        host.tap(main.findViewById(R.id.btn_connection));
        assertTrue(host.top() instanceof HelpActivity);
        return (HelpActivity) host.top();
    }

    @Test
    public void connectOffCameraWifiGuidesToWifiThenConnects() {
        AppHost host = new AppHost().onWifi(1);
        HelpActivity guide = openFromConnect(host);
        assertEquals("1/3", text(guide, R.id.text));
        // Off the camera's Wi-Fi each tap on the button turns one page, so the label goes 1/3,
        // 2/3, 3/3.
        host.tap(guide.findViewById(R.id.btn_connection));
        assertEquals("2/3", text(guide, R.id.text));
        host.tap(guide.findViewById(R.id.btn_connection));
        assertEquals("3/3", text(guide, R.id.text));
        // On the last page the button's text changes from next_step to set_connect.
        assertEquals(guide.getString(R.string.set_connect), text(guide, R.id.btn_connection));
        // On the last page the same button asks for the system Wi-Fi picker instead of a page, the
        // guide stays on top, and nothing reaches the camera yet.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", tapForSystemScreen(guide, R.id.btn_connection).getAction());
        assertSame(guide, host.top());
        assertTrue(standIn.camera.receivedIds().isEmpty());

        // Back from the system Wi-Fi screen, now on the camera's Wi-Fi.
        host.onCameraWifi();
        // Pausing and resuming the top screen replays the return from the system screen; on the
        // camera's Wi-Fi, this resume is what must lead to the connect and the tip screen.
        host.stack.get(host.stack.size() - 1).pause().resume();
        host.runUntil(() -> host.top() instanceof ShowConnectedTipActivity, 30000);
        assertTrue(guide.isFinishing());
        // Finishing the guide also takes it off the host's stack.
        assertFalse(host.stack.stream().anyMatch(c -> c.get() == guide));
        assertTrue(standIn.camera.receivedIds().contains(257));
    }

    @Test
    public void helpItemGuideConnectsOnlyByItsButtonOnCameraWifi() {
        AppHost host = new AppHost().onCameraWifi();
        XMainActivity main = host.start(XMainActivity.class);
        host.tap(main.findViewById(R.id.action_help));
        Activity guide = host.top();
        assertTrue(guide instanceof HelpActivity);
        assertEquals("1/3", text(guide, R.id.text));

        // Opened from the main screen's help item: coming back to it does not connect.
        host.stack.get(host.stack.size() - 1).pause().resume();
        // Half a second of running gives any connect started by the resume time to show; the guide
        // must still be on top and the camera must have heard nothing.
        host.run(500);
        assertSame(guide, host.top());
        assertTrue(standIn.camera.receivedIds().isEmpty());

        // On the camera's Wi-Fi the button connects instead of turning the page.
        host.tap(guide.findViewById(R.id.btn_connection));
        host.runUntil(() -> host.top() instanceof ShowConnectedTipActivity, 30000);
        // The pager is still on page 0, so the button connected instead of paging.
        assertEquals(0, ((ViewPager) guide.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(standIn.camera.receivedIds().contains(257));
    }

    @Test
    public void pageLabelAndButtonTextFollowThePageBothWays() {
        AppHost host = new AppHost().onWifi(1);
        HelpActivity guide = openFromConnect(host);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        String next = guide.getString(R.string.next_step), connect = guide.getString(R.string.set_connect);
        assertEquals(next, text(guide, R.id.btn_connection));
        // Walks backwards from the last page: the label is the page index plus one over 3, and
        // only index 2 shows set_connect, e.g. index 1 gives 2/3 and next_step.
        int[] pages = {2, 1, 0};
        String[] buttons = {connect, next, next};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(pages[i]);
            assertEquals((pages[i] + 1) + "/3", text(guide, R.id.text));
            assertEquals(buttons[i], text(guide, R.id.btn_connection));
        }
    }

    @Test
    public void guidePageComesBackWhenTheSystemRecreatesTheScreen() {
        AppHost host = new AppHost().onWifi(1);
        openFromConnect(host);
        // recreate() rebuilds the top screen as the system would and returns the new instance; the
        // first page's title must be found among its views.
        Activity again = host.stack.get(host.stack.size() - 1).recreate().get();
        ArrayList<View> shown = new ArrayList<>();
        again.getWindow().getDecorView().findViewsWithText(shown, again.getString(R.string.guide_one_title), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }

    @Test
    public void pageThreeLinkOpensWifiSettingsAndBackClosesGuide() {
        AppHost host = new AppHost().onWifi(1);
        HelpActivity guide = openFromConnect(host);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        // Lets the pager settle on the third page before its link is tapped.
        host.run(50);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, tapForSystemScreen(guide, R.id.tv_setting).getAction());
        assertSame(guide, host.top());

        // The guide's own back action closes it and brings the main screen back on top.
        host.tap(guide.findViewById(R.id.action_back));
        assertTrue(host.top() instanceof XMainActivity);
    }
}
