/*
 * Plays one media path on a TextureView with IjkMediaPlayer and keeps a cover image above the
 * video until an info event arrives while playing. The texture's surface callbacks own the player:
 * when the surface becomes available, a player is built for the current path and a new Surface is
 * attached, and when it is destroyed, both are released. play() only records a request until the
 * player is prepared, and onPrepared starts it then; isPrepared and _prePlay carry that state
 * between the two. A main-thread Handler ticks about once per playback second to push position and
 * duration into an optional bound SeekBar and two TextViews, and dragging the bar's thumb suspends
 * those ticks until the seek is made.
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
 * Layers a TextureView under a cover ImageView and drives an IjkMediaPlayer. The player is built
 * when the texture's surface becomes available, using whatever path is set at that moment, and
 * again for a path set while the surface is there.
 */
public class BShitPlayer2 extends FrameLayout implements IMediaPlayer.OnPreparedListener
        , IMediaPlayer.OnErrorListener
        , IMediaPlayer.OnCompletionListener
        , IMediaPlayer.OnVideoSizeChangedListener
        , TextureView.SurfaceTextureListener
        , IMediaPlayer.OnInfoListener
        , IMediaPlayer.OnBufferingUpdateListener
        , View.OnClickListener
{
    private ResizeTextureView mTextureView; //显示控件
    private IjkMediaPlayer mPlayer; //播放器
    private Surface mSurface;

    //自定义参数
    public static final int SCREEN_SCALE_DEFAULT = 0; //屏幕显示比例
    public static final int SCREEN_SCALE_16_9 = 1;
    public static final int SCREEN_SCALE_4_3 = 2;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_ORIGINAL = 4;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;
    private static final int HIDE_CONTROLVIEW_TIME = 3000;
    private static final int MESSAGE_SHOW_PROGRESS = 1;     //handler
    private static final int MESSAGE_RESTART_PLAY = 2;
    private static final int MESSAGE_HIDE_CONTROLBAR = 3;  // 显示或隐藏控制面板 handler

    //自定义参数
    protected int mCurrentScreenScale = SCREEN_SCALE_DEFAULT;
    /**
     * 播放地址.
     */
    private String mVideoPath;
    /**
     * 是否已经prepared.
     */
    private boolean isPrepared;
    private boolean mUsingSurfaceView;
    /**
     * 设置布局时使用的播放器尺寸.
     */
    protected int[] mVideoSize = {0, 0};
    /**
     * 底部加载时的cover
     */
    private ImageView coverImageView;

    private TextView mTvVideoTime; //播放总时间
    private TextView mTvCurrentTime; //播放当前时间
    private SeekBar mSeekBar; //进度条
    //接口类
    private BShitPlayerListener mBShitPlayerListener;
    /**
     * Each MESSAGE_SHOW_PROGRESS tick refreshes the bar and labels, then schedules the next tick
     * only while playing and not dragging. Pausing, completion or release lets the chain end, and
     * play, onPrepared and the end of a seek start it again.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_PROGRESS) {
                long pos = syncProgress();
                if (!isDragging && mPlayer != null && mPlayer.isPlaying()) {
                    // The delay puts the next tick on the next whole second of position: at 2350
                    // ms it waits 650 ms, landing near 3000 ms, so the shown seconds change close
                    // to when they roll over.
                    msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                    // 延时更新
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePausePlay();
                }
            }
        }
    };

    private void updatePausePlay() {
    }

    /**
     * True while the user drags the SeekBar thumb; syncProgress then leaves the views alone and
     * the tick chain is not rescheduled, so the thumb is not pulled back under the finger.
     */
    private boolean isDragging;

    /**
     * Bar progress is in thousandths of the duration, matching the max of 1000 set in
     * BindViewControlView.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // While dragging, only the current-time label follows the thumb, e.g. progress 250 of
            // a 120000 ms duration shows 00:30; the real seek waits for the release.
            String time = generateTime(getDuration() * progress / 1000);
            if (mTvCurrentTime != null) mTvCurrentTime.setText(time);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDragging = true;
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once on release: progress 500 with a 120000 ms duration seeks to 60000 ms. The
            // pending tick is dropped and a new one is scheduled a second later, after isDragging
            // is cleared so that tick can reschedule itself.
            seekTo(getDuration() * seekBar.getProgress() / 1000);
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };

    /**
     * Set by play() and cleared by stop(); onPrepared starts playback only when it is true, so
     * play() may be called before the player exists or is prepared.
     */
    private boolean _prePlay;

    /**
     * The scale is also stored so onVideoSizeChanged can apply it to the texture again once the
     * video size is known.
     */
    public void setScreenScale(int screenScale) {
        this.mCurrentScreenScale = screenScale;
        if (mTextureView != null) {
            mTextureView.setScreenScale(mCurrentScreenScale);
        }
    }


    public BShitPlayer2(Context context) {
        this(context, null);
    }

    public BShitPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context); //绑定控件
    }

    /**
     * The texture is added first and the cover second, so the cover draws above the video; both
     * are centered, full width, with wrapped height. Clicks anywhere on this view go to onClick.
     */
    private void setUpView(final Context context) {
        setBackgroundColor(Color.BLACK);
        mTextureView = new ResizeTextureView(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(flp);
        addView(mTextureView);
        mTextureView.setSurfaceTextureListener(this);
        coverImageView = new ImageView(context);
        FrameLayout.LayoutParams coverFlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        coverFlp.gravity = Gravity.CENTER;
        coverImageView.setLayoutParams(coverFlp);
        addView(coverImageView);
        setClickable(true);
        setOnClickListener(this);

    }


    public interface BShitPlayerListener {
        void onError();
    }

    private OnPreparedListener onPreparedListener;

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared2(IMediaPlayer mp);
    }

    /**
     * Releases any previous player first, so one call replaces the old instance and also resets
     * isPrepared and clears every pending Handler message.
     */
    private void initPlayer() {
        releasePlayer(); //释放
        //播方类型为IJKMediaPlayer
        mPlayer = new IjkMediaPlayer();
        // Hardware decoding is requested through mediacodec, and start-on-prepared 0 keeps the
        // player from starting by itself, leaving that decision to onPrepared and _prePlay.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        // RV32
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        //屏幕常亮
        mPlayer.setScreenOnWhilePlaying(true);
        // With a null or empty path the player is created but never prepared, so play() only
        // records the request. A failing data source is reported as a player error, and the player
        // stays unprepared.
        if (!TextUtils.isEmpty(mVideoPath)) {
            try {
                mPlayer.setDataSource(mVideoPath); //设置资源地址
                mPlayer.prepareAsync(); //异步准备
            } catch (Exception e) {
                e.printStackTrace();
                onError(mPlayer, 0, 0);
            }
        }

        // Listeners are registered on each call because every call builds a fresh player instance.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);

    }

    /**
     * 停止并释放资源
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // These resets run even without a player, so no progress tick outlives the player it was
        // reading.
        isPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置数据源
     *
     * @param path
     */
    public void setDataSource(String path) {
        // A player already on the surface is built again for the path; otherwise initPlayer uses it
        // when the surface becomes available.
        this.mVideoPath = path;
        isPrepared = false; // 重置
        if (mPlayer != null) {
            initPlayer();
            // The rebuilt player is a new instance without a Surface, so the existing one is
            // attached again.
            mPlayer.setSurface(mSurface);
        }
    }

    /**
     * 设置封面URL
     *
     * @param url
     */
    public void setCoverUrl(String url) {
        // The cover stays visible until onInfo hides it once playback is running.
        Glide.with(getContext()).load(url).into(coverImageView);
    }

    /**
     * 绑定控制面板的进度条和时间控件，随播放进度更新
     *
     * @param seekBar
     * @param tvVideoTime
     * @param tvCurrentTime
     */
    public void BindViewControlView(SeekBar seekBar, TextView tvVideoTime, TextView tvCurrentTime) {
        // Any of the three views may be null; every later use checks. The max of 1000 matches the
        // thousandths used by the seek listener and syncProgress.
        mSeekBar = seekBar;
        mTvCurrentTime = tvCurrentTime;
        mTvVideoTime = tvVideoTime;
        if (mSeekBar != null) {
            mSeekBar.setMax(1000);
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        }
    }

    private void hideOrShowControlBarView() {
    }

    /**
     * Showing sends a tick now, which starts the self-repeating chain in the Handler; hiding
     * removes the pending tick, which ends it.
     */
    private void hideOrShowControlBarView(boolean show) {
        if (show) {
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        } else {
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }
    }

    /**
     * 自定义开始播放
     */
    public void play() {
        //外部设置播放
        _prePlay = true;
        // Before preparation this only leaves _prePlay set for onPrepared to read.
        if (isPrepared && mPlayer != null) {
            mPlayer.start();
            hideOrShowControlBarView(true);
        }
    }

    public interface OnPlayBufferingListener {
        public void onBufferStart();
        public void onBufferEnd();
    }

    private OnPlayBufferingListener mOnPlayBufferingListener;

    public void setOnPlayBufferingListener(OnPlayBufferingListener onPlayBufferingListener) {
        mOnPlayBufferingListener = onPlayBufferingListener;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Pausing ends the tick chain; play() restarts it.
        if (mPlayer != null) {
            mPlayer.pause();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            // A stopped player must be prepared again before it can start; play() then starts it.
            isPrepared = false;
            _prePlay = false;
            // With a null or empty path the player stays unprepared until setDataSource supplies
            // one.
            if (!TextUtils.isEmpty(mVideoPath)) mPlayer.prepareAsync();
        }
    }

    /**
     * mTextureView is created in the constructor, so it is non-null here.
     */
    public void setAspectRatio(int ratio) {
        mTextureView.setDispalyRatio(ratio);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {


        // The listener runs before isPrepared is set, so a play() call from inside it sees
        // isPrepared false and only sets _prePlay; the start then happens just below, exactly
        // once.
        if (onPreparedListener != null) onPreparedListener.onPrepared2(iMediaPlayer);
        isPrepared = true;
        hideOrShowControlBarView();
        if (_prePlay) {
            iMediaPlayer.start();
            hideOrShowControlBarView(true);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Returns true so the error counts as handled; what and extra are not passed on, and the
        // player is neither released nor rebuilt here.
        if (mBShitPlayerListener != null) {
            mBShitPlayerListener.onError();
        }
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Completion only ends the tick chain; the bar keeps its last position.
        hideOrShowControlBarView(false);
    }

    /**
     * @param iMediaPlayer
     * @param width
     * @param height
     * @param sarNum
     * @param sarDen
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        // The stored screen scale is reapplied before the new size reaches the texture.
        mTextureView.setScreenScale(mCurrentScreenScale);
        //设置播放尺寸
        mTextureView.setVideoSize(width, height);

        if (width > 0 && height > 0) {
            if (mTextureView != null) mTextureView.setVideoSize(width, height);
        }
        // A sample aspect ratio reaches the texture only when both numerator and denominator are
        // above zero.
        if (sarNum > 0 && sarDen > 0) {
            if (mTextureView != null) mTextureView.setVideoSampleAspectRatio(sarNum, sarDen);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        iMediaPlayer.isPlaying();
        //如果正在播放 就取消掉封面
        if (mPlayer != null && mPlayer.isPlaying()) {
            // Any info event that arrives while playing hides the cover, and nothing here shows it
            // again.
            coverImageView.setVisibility(GONE);
        }
        // A rotation is applied only when extra is non-zero; buffering start and end go to the
        // optional buffering listener.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            if (extra != 0) {
                if (mTextureView != null) mTextureView.setVideoRotation(extra);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mOnPlayBufferingListener != null) mOnPlayBufferingListener.onBufferStart();
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mOnPlayBufferingListener != null) mOnPlayBufferingListener.onBufferEnd();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A player is built for the current path on every new surface, including one that returns
        // after being destroyed; the Surface wrapping the texture is attached right after.
        initPlayer();
        if (mPlayer != null) {
            mSurface = new Surface(surface);
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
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
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        // Stored only to be returned by getBufferPercentage.
        mBufferPercentage = percent;
    }

    private int mBufferPercentage;

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Capped at the duration, so with no player or a zero duration it returns 0.
     */
    public long getCurrentPosition() {
        long pos = 0;
        if (mPlayer != null) pos = mPlayer.getCurrentPosition();
        return Math.min(pos, getDuration());
    }

    public long getDuration() {
        long duration = 0;
        if (mPlayer != null) duration = mPlayer.getDuration();
        return duration;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }


    public void seekTo(long msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    /**
     * Returns the raw position so the Handler can align the next tick; while dragging it returns 0
     * and leaves the views alone.
     */
    private long syncProgress() {
        if (isDragging) {
            return 0;
        }
        long position = getCurrentPosition();
        long duration = getDuration();
        String positionText = generateTime(position);
        String durationText = generateTime(duration);
        if (mSeekBar != null && duration > 0) {
            // For example, 30000 of 120000 ms gives 250; multiplying before dividing keeps
            // thousandths precision in long arithmetic.
            long pos = 1000 * position / duration;
            mSeekBar.setProgress((int) pos);
            // When position and duration print as the same second, the bar is forced full: 119500
            // and 119900 ms both show 01:59, so progress becomes 1000 instead of 996.
            if (TextUtils.equals(positionText, durationText)) {
                mSeekBar.setProgress(1000);
            }
        }
        if (mTvCurrentTime != null)
            mTvCurrentTime.setText(positionText);
        if (mTvVideoTime != null)
            mTvVideoTime.setText(durationText);
        return position;
    }

    private String generateTime(long time) {
        // Truncates to whole seconds, and hours appear only from 3600 s on: 3725000 ms gives
        // 01:02:05 and 65000 ms gives 01:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View v) {
        hideOrShowControlBarView();
    }

    public void setBShitPlayerListener(BShitPlayerListener bShitPlayerListener) {
        this.mBShitPlayerListener = bShitPlayerListener;
    }
}
