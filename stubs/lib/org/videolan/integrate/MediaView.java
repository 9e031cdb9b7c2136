/*
 * Stand-in for the VLC live-preview view (org.videolan.integrate.MediaView), which no registry
 * serves. It renders nothing. playByNet(url) treats the stream as opened when the url's host
 * accepts a TCP connection on the url's port (554, the RTSP port, when the url has none) within
 * 3 s, checked on a background thread; it then reports onBufferReady() and onPlaying(), and
 * otherwise onError(). stop() ends playback and reports onPlayStop() if it was playing. After
 * setWifiBreak(true) playback stops (onPlayStop() if it was playing) and playByNet reports
 * onError() without connecting, until setWifiBreak(false). Listener calls are made on the main
 * thread; the methods may be called from any thread.
 */
package org.videolan.integrate;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaView extends View {
    private static final int RTSP_DEFAULT_PORT = 554;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    /**
     * Playback state reports, on the main thread.
     */
    public interface IStateLisenter {
        void onPlaying();

        void onPlayStop();

        void onBufferReady();

        void onError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IStateLisenter mStateListener;
    private volatile boolean mPlaying;
    private boolean mWifiBreak;
    // Bumped by every play and stop, so the result of an older connection attempt is dropped.
    private int mGeneration;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIStateLisenter(IStateLisenter listener) {
        mStateListener = listener;
    }

    /**
     * Opens the stream at url, stopping the current one first.
     */
    public void playByNet(String url) {
        runOnMain(() -> {
            int generation = ++mGeneration;
            stopPlaying();
            if (mWifiBreak) {
                if (mStateListener != null) {
                    mStateListener.onError();
                }
                return;
            }
            new Thread(() -> {
                boolean opened = canConnect(url);
                mHandler.post(() -> onOpenResult(generation, opened));
            }, "MediaView-open").start();
        });
    }

    private void onOpenResult(int generation, boolean opened) {
        if (generation != mGeneration) {
            return;
        }
        if (!opened) {
            if (mStateListener != null) {
                mStateListener.onError();
            }
            return;
        }
        mPlaying = true;
        if (mStateListener != null) {
            mStateListener.onBufferReady();
            mStateListener.onPlaying();
        }
    }

    private static boolean canConnect(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String host = uri == null ? null : uri.getHost();
        if (host == null) {
            return false;
        }
        int port = uri.getPort() > 0 ? uri.getPort() : RTSP_DEFAULT_PORT;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stops playback, or a stream still being opened.
     */
    public void stop() {
        runOnMain(() -> {
            mGeneration++;
            stopPlaying();
        });
    }

    private void stopPlaying() {
        if (mPlaying) {
            mPlaying = false;
            if (mStateListener != null) {
                mStateListener.onPlayStop();
            }
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Marks the Wi-Fi link as lost (true) or back (false); losing it stops playback.
     */
    public void setWifiBreak(boolean wifiBreak) {
        runOnMain(() -> {
            mWifiBreak = wifiBreak;
            if (wifiBreak) {
                mGeneration++;
                stopPlaying();
            }
        });
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }
}
