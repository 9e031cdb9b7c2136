/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player, 0.8.x API), which no registry serves.
 * A player without the native decoder: it decodes and draws nothing. prepareAsync() opens the
 * data source on a background thread (an http(s) URL: a GET whose status must be 2xx and whose
 * Content-Length is read, within the "timeout" format option or 5 s; anything else: a local file
 * that must exist) and then, on the thread that created the player, reports onPrepared with a
 * duration derived from the size at a nominal bit rate, or onError(-10000, 0) when the source
 * cannot be opened. While playing, the position follows the clock, up to the duration, where
 * onCompletion is reported. The "start-on-prepared" player option (default 1) is honoured; the
 * other options, the surface and screen-on flag are only kept. The info, buffering and
 * video-size listeners are kept but never called, since no stream is decoded.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    // FourCC "RV32", the 32-bit RGB overlay format.
    public static final long SDL_FCC_RV32 = 0x32335652L;

    // The error code ijkplayer reports for a source it cannot open.
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;
    private static final long DEFAULT_TIMEOUT_US = 5000000L;
    // Assumed bit rate for the duration: 16 Mbit/s, i.e. 2 MB per second of video.
    private static final long NOMINAL_BYTES_PER_SECOND = 2000000L;

    private final Handler mHandler;
    private final Map<String, Long> mOptions = new HashMap<>();

    private String mDataSource;
    private Surface mSurface;
    private boolean mScreenOnWhilePlaying;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    // Bumped by every prepare and stop, so the result of an older prepare is dropped.
    private int mGeneration;
    private boolean mReleased;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mDuration;
    // Position when playback last started, paused or seeked, and the clock at that moment.
    private long mPosition;
    private long mStartedAt;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            mPosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    private long getOption(int category, String name, long defaultValue) {
        Long value = mOptions.get(category + ":" + name);
        return value != null ? value : defaultValue;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mReleased || mDataSource == null) {
            throw new IllegalStateException("prepareAsync without a data source or after release");
        }
        final int generation = ++mGeneration;
        final String source = mDataSource;
        final int timeoutMs = (int) Math.max(1, getOption(OPT_CATEGORY_FORMAT, "timeout", DEFAULT_TIMEOUT_US) / 1000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long size = openSource(source, timeoutMs);
                    mHandler.post(() -> onOpened(generation, size));
                } catch (IOException e) {
                    mHandler.post(() -> onOpenFailed(generation));
                }
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    /**
     * Opens the source and returns its size in bytes, or 0 when unknown.
     */
    private static long openSource(String source, int timeoutMs) throws IOException {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            try {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + source);
                }
                return Math.max(0, connection.getContentLengthLong());
            } finally {
                connection.disconnect();
            }
        }
        File file = new File(source.startsWith("file://") ? source.substring("file://".length()) : source);
        if (!file.isFile()) {
            throw new FileNotFoundException(source);
        }
        return file.length();
    }

    private void onOpened(int generation, long size) {
        if (generation != mGeneration || mReleased) {
            return;
        }
        mDuration = size * 1000 / NOMINAL_BYTES_PER_SECOND;
        mPosition = 0;
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        if (getOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1) != 0) {
            start();
        }
    }

    private void onOpenFailed(int generation) {
        if (generation != mGeneration || mReleased) {
            return;
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, MEDIA_ERROR_IJK_PLAYER, 0);
        }
    }

    /**
     * Starts or resumes playback; ignored before the player is prepared.
     */
    @Override
    public void start() throws IllegalStateException {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mDuration > 0 && mPosition >= mDuration) {
            mPosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!mPlaying) {
            return;
        }
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    /**
     * Stops playback and drops any prepare in progress; a new prepareAsync is needed to play.
     */
    @Override
    public void stop() throws IllegalStateException {
        mGeneration++;
        mPlaying = false;
        mPrepared = false;
        mPosition = 0;
        mHandler.removeCallbacks(mCompletion);
    }

    @Override
    public void release() {
        stop();
        mReleased = true;
        mSurface = null;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Moves to the given position (ms), kept within 0..duration; ignored before prepare.
     */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (!mPrepared) {
            return;
        }
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mStartedAt;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mDuration > 0) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - getCurrentPosition()));
        }
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
