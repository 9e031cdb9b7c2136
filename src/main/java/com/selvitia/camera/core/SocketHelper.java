package com.selvitia.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * TCP client of the camera control port.
 * <p>
 * One writer thread connects (on construction, and again on the next send while not connected)
 * and then writes, in call order, so sendData never blocks its caller and data sent before the
 * connection is up goes out once it is. A reader thread hands each chunk it reads to onReadData;
 * a chunk may be part of a message or several messages. All listener calls run on the main thread.
 */
public class SocketHelper {
    private static final String TAG = "SocketHelper";

    private final String mIp;
    private final int mPort;
    private final int mConnectTimeout;
    private final List<SocketListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG + "-writer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Socket mSocket;
    private volatile boolean isRelease;
    /**
     * When the last connect attempt failed. Sends within one connect timeout after it are dropped
     * without a new attempt, so queued writes cannot pile up behind slow failing connects.
     */
    private long mLastFailTime;

    /**
     * @param connectTimeout milliseconds
     */
    public SocketHelper(String ip, int port, int connectTimeout) {
        mIp = ip;
        mPort = port;
        mConnectTimeout = connectTimeout;
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    public void addSocketListener(SocketListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void sendData(final String data) {
        if (isRelease || data == null) {
            return;
        }
        try {
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    Socket socket = connect();
                    if (socket == null) {
                        return;
                    }
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write(data.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    } catch (IOException e) {
                        Log.w(TAG, "send failed: " + e);
                        lost(socket);
                    }
                }
            });
        } catch (Exception e) {
            // The writer was shut down by release() in the meantime.
        }
    }

    /**
     * Closes the socket and stops both threads. No listener is called afterwards.
     */
    public void release() {
        isRelease = true;
        mListeners.clear();
        mMainHandler.removeCallbacksAndMessages(null);
        mWriter.shutdownNow();
        close(mSocket);
        mSocket = null;
    }

    /**
     * Runs on the writer thread only.
     *
     * @return the connected socket, or null when connecting failed
     */
    private Socket connect() {
        Socket socket = mSocket;
        if (socket != null || isRelease) {
            return socket;
        }
        if (mLastFailTime > 0 && System.currentTimeMillis() - mLastFailTime < mConnectTimeout) {
            return null;
        }
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mIp, mPort), mConnectTimeout);
        } catch (IOException e) {
            Log.w(TAG, "connect " + mIp + ":" + mPort + " failed: " + e);
            close(socket);
            mLastFailTime = System.currentTimeMillis();
            post(EVENT_CONNECT_FAIL, null);
            return null;
        }
        if (isRelease) {
            close(socket);
            return null;
        }
        mLastFailTime = 0;
        mSocket = socket;
        post(EVENT_CONNECTED, null);
        startReader(socket);
        return socket;
    }

    private void startReader(final Socket socket) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                char[] buffer = new char[8192];
                try {
                    Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (len > 0) {
                            post(EVENT_DATA, new String(buffer, 0, len));
                        }
                    }
                } catch (IOException e) {
                    Log.w(TAG, "read ended: " + e);
                }
                lost(socket);
            }
        }, TAG + "-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Reports a lost connection once per socket; the next send connects again.
     */
    private void lost(Socket socket) {
        synchronized (this) {
            if (socket != mSocket) {
                return;
            }
            mSocket = null;
        }
        close(socket);
        post(EVENT_DISCONNECT, null);
    }

    private static void close(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final int EVENT_CONNECTED = 1;
    private static final int EVENT_CONNECT_FAIL = 2;
    private static final int EVENT_DISCONNECT = 3;
    private static final int EVENT_DATA = 4;

    private void post(final int event, final String data) {
        if (isRelease) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRelease) {
                    return;
                }
                for (SocketListener listener : mListeners) {
                    switch (event) {
                        case EVENT_CONNECTED:
                            listener.onConnected();
                            break;
                        case EVENT_CONNECT_FAIL:
                            listener.onConnectFail();
                            break;
                        case EVENT_DISCONNECT:
                            listener.onDisconnect();
                            break;
                        case EVENT_DATA:
                            listener.onReadData(data);
                            break;
                    }
                }
            }
        });
    }

    public interface SocketListener {
        /**
         * An established connection was lost.
         */
        void onDisconnect();

        void onConnected();

        void onConnectFail();

        /**
         * @param data one chunk as read: part of a message, one message or several glued together
         */
        void onReadData(String data);
    }
}
