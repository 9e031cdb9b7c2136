package com.selvitia.camera.amba.firmware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes with a receiver registered at runtime and reports each change as a
 * state code: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE (or another TYPE_*) for the connected
 * network, or -1 when no network is connected.
 */
public class SNetWorkConnHelper {
    private static final int STATE_NONE = -1;
    private BroadcastReceiver mReceiver;

    /**
     * Registers on the context; a second call first drops the earlier receiver.
     */
    public void listener(Context context, final OnNetWorkConnListener listener) {
        unListener(context);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (listener != null) {
                    listener.onNetWorkConnListener(getState(ctx));
                }
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unListener(Context context) {
        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mReceiver = null;
        }
    }

    private static int getState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return STATE_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        return info.getType();
    }

    public interface OnNetWorkConnListener {
        void onNetWorkConnListener(int state);
    }
}
