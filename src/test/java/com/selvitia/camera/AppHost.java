package com.selvitia.camera;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android under Robolectric: starts the activities and services the app asks for
 * (one instance a service, destroyed when stopped),
 * pauses and stops the screen beneath a new one, destroys finished ones and resumes the one below,
 * brings back a singleTask screen already on the stack (finishing the ones above it),
 * and runs the main looper's clock in step with the time asked for.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private boolean print;

    public AppHost() {
        // A ButterKnife click turns clicks off until the main looper runs its task; a test that
        // ended right after a click would leave them off for the next one, as no device does.
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppHost printScreens() {
        print = true;
        return this;
    }

    /** Puts the phone on the camera's Wi-Fi: enabled, with the camera's DHCP server address. */
    public AppHost onCameraWifi() {
        return onWifi(42);
    }

    /** Puts the phone on a Wi-Fi whose DHCP server is 192.168.{subnet}.1. */
    public AppHost onWifi(int subnet) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo info = new DhcpInfo();
        info.serverAddress = 192 + (168 << 8) + (subnet << 16) + (1 << 24); // little-endian, as Android gives it
        shadowOf(wifi).setDhcpInfo(info);
        return this;
    }

    /** Starts what the launcher intent names, as the home screen does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            int at = singleTaskAt(intent);
            if (at >= 0) return bringBack(at, intent);
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            ActivityController<T> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
            if (print) System.out.println("screen: " + cls.getSimpleName());
            if (stack.size() > 1) stack.get(stack.size() - 2).stop();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the started screen already stands when its manifest entry is singleTask, else -1. */
    private int singleTaskAt(Intent intent) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) return i;
        }
        return -1;
    }

    /**
     * As Android does for singleTask: the screens above finish, the screen gets the new intent
     * (after onRestart and onStart when it was stopped) and resumes, then the ones above are destroyed.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T bringBack(int at, Intent intent) {
        ActivityController<T> c = (ActivityController<T>) stack.get(at);
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause();
        List<ActivityController<? extends Activity>> above = new ArrayList<>(stack.subList(at + 1, stack.size()));
        stack.subList(at + 1, stack.size()).clear();
        for (ActivityController<? extends Activity> a : above) {
            if (!a.get().isFinishing()) a.get().finish();
        }
        if (top != c) c.restart();
        c.newIntent(intent).resume();
        if (print) System.out.println("screen: " + c.get().getClass().getSimpleName());
        if (top != c) top.stop();
        for (int i = above.size() - 1; i >= 0; i--) above.get(i).destroy();
        return c.get();
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(app, cls));
    }

    /** The resumed screen, or null when none is left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Taps a view, then lets the main looper run once, as ButterKnife takes one click a pass. */
    public void tap(View v) {
        v.performClick();
        run(50);
    }

    /** Runs the app for the given time of its clock, in steps, doing the host's part after each. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
        }
    }

    /** Runs until the condition holds, or fails after the given real time. */
    public void runUntil(java.util.function.BooleanSupplier done, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            run(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void step() {
        ShadowApplication sa = shadowOf(app);
        Intent next;
        while ((next = sa.getNextStartedService()) != null) {
            ServiceController<? extends Service> c = services.get(next.getComponent().getClassName());
            if (c == null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                    c = Robolectric.buildService(cls, next).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(next.getComponent().getClassName(), c);
            }
            c.withIntent(next).startCommand(0, ++startId);
        }
        while ((next = sa.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(next.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> c = it.next();
            if (shadowOf(c.get()).isStoppedBySelf()) {
                it.remove();
                c.destroy();
            }
        }
        while ((next = sa.getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue; // a system screen (e.g. Wi-Fi settings): not part of the app
            start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            if (top) c.pause();
            stack.remove(i);
            if (top && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
                if (print) System.out.println("screen: " + top().getClass().getSimpleName());
            }
            c.stop().destroy();
        }
    }
}
