/*
 * A FrameLayout that plays one video path through an IjkMediaPlayer into a resizable TextureView,
 * with a cover image above it and optional external control-bar views. The player is built when
 * the texture's surface becomes available, or rebuilt by setDataSource once one exists. It
 * prepares asynchronously and starts only after onPrepared if play() has set _prePlay. A
 * main-looper Handler refreshes progress about once a second while playing and hides the control
 * bar three seconds after it is shown; dragging the seek bar suspends both. The flags isPrepared,
 * _prePlay and isDragging coordinate player callbacks, user calls and the handler, and everything
 * is released when the surface texture is destroyed.
 */
package com.selvitia.camera.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Registers itself as all six player listeners set in initPlayer, as the texture's surface
 * listener and as its own click listener, so every event is handled on this one object.
 */
public class BShitPlayer extends FrameLayout implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, View.OnClickListener {
    /**
     * Reapplied to the texture view on every video size change, so a scale chosen before playback
     * still takes effect.
     */
    protected int mCurrentScreenScale = 0;
    public final static int SCREEN_SCALE_DEFAULT = 0;
    public final static int SCREEN_SCALE_16_9 = 1;
    public final static int SCREEN_SCALE_4_3 = 2;
    public final static int SCREEN_SCALE_MATCH_PARENT = 3;
    public final static int SCREEN_SCALE_ORIGINAL = 4;
    public final static int SCREEN_SCALE_CENTER_CROP = 5;
    /**
     * Message codes read by mHandler.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_RESTART_PLAY = 2;
    private static final int MESSAGE_HIDE_CONTROLBAR = 3;
    private ResizeTextureView mTextureView;

    private TextView mTvCurrentTime;
    private TextView mTvVideoTime;

    private View mVPlayButton;

    private SeekBar mSeekBar;
    private View mControlBarView;

    /**
     * Last percentage from onBufferingUpdate; stays 0 until the first update arrives.
     */
    private int mBufferPercentage;

    /**
     * True only from onPrepared until the next release, setDataSource or stop; play() starts the
     * player only while it is set.
     */
    private boolean isPrepared;

    /**
     * Set by play(); playback starts as soon as the player is prepared.
     */
    private boolean _prePlay;
    /**
     * True while the seek bar is touched; syncProgress then leaves the time views alone so the
     * drag preview text is kept.
     */
    private boolean isDragging;
    private boolean mUsingSurfaceView = false;

    private OnPlayBufferingListener mOnPlayBufferingListener;
    private IjkMediaPlayer mPlayer;
    /**
     * Wraps the current texture so setDataSource can attach a rebuilt player; null once the
     * texture is destroyed.
     */
    private Surface mSurface;

    private String mVideoPath;
    private static final int HIDE_CONTROLVIEW_TIME = 3000;
    private BShitPlayerListener mBShitPlayerListener;
    private ImageView coverImageView;

    private OnPreparedListener onPreparedListener;

    /**
     * Bound to the main looper, so view updates from these messages run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    long pos;
                    pos = syncProgress();
                    if (!isDragging && mPlayer != null && mPlayer.isPlaying()) {
                        // schedule the next refresh on the next full second
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        // Aligns refreshes to whole seconds: at pos 2350 the delay is 650 ms,
                        // landing at 3000. When paused, dragging or without a player the loop ends
                        // until a show or a drag end restarts it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case MESSAGE_HIDE_CONTROLBAR:
                    hideOrShowControlBarView(false);
                    break;
            }
        }
    };

    protected int[] mVideoSize = {0, 0};

    public BShitPlayer(Context context) {

        this(context, null);
    }

    public BShitPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    private void setUpView(Context context) {
        setBackgroundColor(Color.BLACK);

        // Centered, full width with wrapped height; the cover image is added afterwards so it
        // draws above the video.
        mTextureView = new ResizeTextureView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(layoutParams);
        addView(mTextureView);
        mTextureView.setSurfaceTextureListener(this);

        coverImageView = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        coverImageView.setLayoutParams(layoutParams);
        addView(coverImageView);

        // Taps anywhere on the player reach onClick, which toggles the control bar.
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Sets the scale mode of the video surface.
     *
     * @param type one of the SCREEN_SCALE_* constants
     */
    public void setScreenScale(int type) {
        this.mCurrentScreenScale = type;
        if (mTextureView != null)
            mTextureView.setScreenScale(type);
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    private void initPlayer() {
        // Any existing player is stopped and released first, so at most one native player exists;
        // isPrepared and all pending messages are cleared too.
        releasePlayer();

        mPlayer = new IjkMediaPlayer();
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // Keeps the player paused after prepare, leaving onPrepared to decide from _prePlay
        // whether to start.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mPlayer.setScreenOnWhilePlaying(true);
        // With an empty path the player is built but never prepared, so onPrepared waits for a
        // later setDataSource.
        if (!TextUtils.isEmpty(mVideoPath)) {
            try {
                mPlayer.setDataSource(mVideoPath);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed setDataSource or prepareAsync is reported like a player error with
                // codes 0, which notifies the error listener and hides the bar.
                onError(mPlayer, 0, 0);
            }
        }

        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * Clears isPrepared and removes every handler message so no refresh or hide runs against a
     * released player; _prePlay and the bar's visibility are left as they are.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        isPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setDataSource(String path) {
        mVideoPath = path;
        // A player already on the surface is built again for the path; otherwise initPlayer uses it
        // when the surface becomes available. play() waits for the new prepare.
        isPrepared = false;
        if (mPlayer != null) {
            initPlayer();
            // initPlayer does not attach a surface itself; mSurface is the one made by the last
            // onSurfaceTextureAvailable.
            mPlayer.setSurface(mSurface);
        }
    }

    public void setCoverUrl(String url) {
        // Glide fills the cover asynchronously; onInfo hides it once the player reports playing.
        Glide.with(getContext()).load(url).into(coverImageView);
    }

    /**
     * Binds the external control bar views to this player.
     *
     * @param controlView
     */
    public void BindViewControlView(View controlView,
                                    SeekBar seekBar,
                                    TextView tvVideoTime,
                                    TextView tvCurrentTime,
                                    View playBtn) {
        // Any argument may be null; every later use checks its view first.
        mControlBarView = controlView;
        mSeekBar = seekBar;
        mTvCurrentTime = tvCurrentTime;
        mTvVideoTime = tvVideoTime;
        mVPlayButton = playBtn;

        if (mSeekBar != null) {
            // Progress is per-mille of the duration: 30 s into a 120 s video is 250.
            seekBar.setMax(1000);
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        }
        if (mVPlayButton != null) {
            mVPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected means playing; the click acts on the current state, then flips it,
                    // and each progress tick resyncs it from the player.
                    if (mVPlayButton.isSelected()) {
                        pause();
                    } else {
                        play();
                    }
                    mVPlayButton.setSelected(!mVPlayButton.isSelected());
                }
            });
        }
    }

    /**
     * Shows or hides the control bar.
     *
     * @param isShow true to show, false to hide
     */
    private void hideOrShowControlBarView(boolean isShow) {
        if (isShow) {
            // Showing starts the progress loop at once; hiding stops it.
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        } else {
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }
        // A pending hide is cancelled before a new one is queued, so each show restarts the full
        // three-second timer.
        mHandler.removeMessages(MESSAGE_HIDE_CONTROLBAR);
        if (mControlBarView != null) {
            mControlBarView.setVisibility(isShow ? VISIBLE : GONE);
            if (isShow) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLBAR, HIDE_CONTROLVIEW_TIME);
            }
        }
    }

    /**
     * Toggles the visibility of the control bar.
     */
    private void hideOrShowControlBarView() {
        // Does nothing until a control bar view is bound.
        if (mControlBarView != null)
            hideOrShowControlBarView(mControlBarView.getVisibility() != VISIBLE);
    }

    public void play() {
        // Stays set after this call; pause() does not clear it, so any later prepare also starts
        // playback. stop() clears it.
        _prePlay = true;
        // Before prepare only the flag is recorded and onPrepared starts playback.
        if (isPrepared && mPlayer != null) {
            mPlayer.start();
            hideOrShowControlBarView(true);
        }
    }

    public void pause() {
        if (mPlayer != null) {
            // Only the progress loop stops; the bar and its hide timer are untouched.
            mPlayer.pause();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            // A stopped player must be prepared again before it can start; play() then starts it.
            isPrepared = false;
            _prePlay = false;
            // The same path is prepared again right away, but with _prePlay cleared onPrepared
            // does not start it.
            if (!TextUtils.isEmpty(mVideoPath))
                mPlayer.prepareAsync();
        }
    }

    public void setAspectRatio(int aspectRatio) {
        mTextureView.setDispalyRatio(aspectRatio);
    }


    /*****************************
     * implements methods
     *****************************/
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The listener runs before isPrepared is set, so a play() call inside it only sets
        // _prePlay, and the check below then starts playback.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared2(mp);
        }
        isPrepared = true;
        // Toggles the bar: a hidden bar is shown with its progress loop and hide timer, a visible
        // one is hidden.
        hideOrShowControlBarView();
        if (_prePlay) {
            mp.start();
            // Shows the bar and restarts progress when the player reports playing, otherwise hides
            // it.
            hideOrShowControlBarView(isPlaying());
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mBShitPlayerListener != null) {
            mBShitPlayerListener.onError();
        }
        hideOrShowControlBarView(false);
        // Returns true to report the error as handled.
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // isPrepared stays true here, so the unselected button's next click calls play(), which
        // starts the player directly.
        hideOrShowControlBarView(false);
        if (mVPlayButton != null) {
            mVPlayButton.setSelected(false);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        mTextureView.setScreenScale(mCurrentScreenScale);
        mTextureView.setVideoSize(width, height);
        if (width > 0 && height > 0) {
            if (mTextureView != null)
                mTextureView.setVideoSize(width, height);
        }
        // Sample aspect ratio is forwarded only when both parts are positive, so 0/0 is ignored.
        if (sar_num > 0 && sar_den > 0) {
            if (mTextureView != null)
                mTextureView.setVideoSampleAspectRatio(sar_num, sar_den);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each available texture builds a fresh player and wraps the texture in a new Surface.
        initPlayer();
        if (mPlayer != null) {
            mSurface = new Surface(surface);
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player and its Surface go with the texture, which the TextureView then releases. A
        // texture that becomes available again builds a new player.
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        mp.isPlaying();
        if (mPlayer != null) {
            // Any info code seen while playing hides the cover, which is normally the first
            // rendering or buffering event.
            if (mPlayer.isPlaying()) {
                coverImageView.setVisibility(GONE);
            }
        }
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            if (extra != 0 && mTextureView != null) {
                // extra carries the rotation; zero is skipped.
                mTextureView.setVideoRotation(extra);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mOnPlayBufferingListener != null) {
                mOnPlayBufferingListener.onBufferStart();
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mOnPlayBufferingListener != null) {
                mOnPlayBufferingListener.onBufferEnd();
            }
        }
        // Returns false for every info code.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        mBufferPercentage = percent;
    }

    /*****************************
     * other public methods
     *****************************/
    public boolean isPlaying() {
        // False when no player exists.
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    public long getCurrentPosition() {
        long time = mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        // Clamped so the seek bar never exceeds 1000 and the shown time never exceeds the total;
        // both are 0 without a player.
        if (time > getDuration()) {

            return getDuration();
        }
        return time;
    }

    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    /**
     * Position in milliseconds, as from getCurrentPosition; ignored without a player.
     */
    public void seekTo(long pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
        }
    }

    private void updatePausePlay() {
        if (mVPlayButton != null) {
            mVPlayButton.setSelected(isPlaying());
        }
    }

    /*****************************
     * private methods
     ****************************/
    private long syncProgress() {
        // Returns 0 while dragging so neither the bar nor the text fights the user's finger.
        if (isDragging) {
            return 0;
        }

        long position = getCurrentPosition();
        long duration = getDuration();
        String sposition = generateTime(position);
        String sduration = generateTime(duration);
        if (mSeekBar != null) {
            if (duration > 0) {
                // 45000 ms of 180000 ms gives 250.
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
                // Fills the bar when the shown times match: at 180200 of 180900 both read 03:00,
                // so 996 becomes 1000.
                if (TextUtils.equals(sposition, sduration)) {
                    mSeekBar.setProgress(1000);
                }
            }
        }

        if (mTvCurrentTime != null)
            mTvCurrentTime.setText(sposition);
        if (mTvVideoTime != null)
            mTvVideoTime.setText(sduration);

        return position;
    }

    private String generateTime(long position) {
        // Truncates to whole seconds; hours appear only from one hour up, so 3725000 gives
        // 01:02:05 and 125000 gives 02:05.
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops the progress loop and the hide timer so the bar stays up and steady while
            // dragging.
            isDragging = true;
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            mHandler.removeMessages(MESSAGE_HIDE_CONTROLBAR);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            long duration = getDuration();
            // Converts per-mille back to milliseconds: 250 of 180000 seeks to 45000.
            long newposition = (long) (duration * bar.getProgress() * 1.0 / 1000.0);
            seekTo(newposition);
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            // Refresh resumes after one second and the bar hides after three, which matches the
            // timing of a normal show.
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLBAR, HIDE_CONTROLVIEW_TIME);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            long duration = getDuration();
            // Only previews the target time in the text view; the seek happens when the touch
            // ends.
            int newposition = (int) (duration * progress * 1.0 / 1000.0);
            String time = generateTime(newposition);
            if (mTvCurrentTime != null)
                mTvCurrentTime.setText(time);
        }
    };

    @Override
    public void onClick(View v) {
        // Taps on the video area toggle the bar.
        hideOrShowControlBarView();
    }

    /**
     * Called from onError, including failures inside initPlayer.
     */
    public interface BShitPlayerListener {
        void onError();
    }

    public void setBShitPlayerListener(BShitPlayerListener bShitPlayerListener) {
        this.mBShitPlayerListener = bShitPlayerListener;
    }

    /**
     * Called from onInfo when buffering starts and ends.
     */
    public interface OnPlayBufferingListener {
        void onBufferStart();

        void onBufferEnd();
    }

    /**
     * Called at the start of onPrepared, before isPrepared is set.
     */
    public interface OnPreparedListener {
        void onPrepared2(IMediaPlayer iMediaPlayer);
    }

    public void setOnPlayBufferingListener(OnPlayBufferingListener listener) {
        mOnPlayBufferingListener = listener;
    }
}
