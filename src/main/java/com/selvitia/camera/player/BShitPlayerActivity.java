/*
 * Full-screen activity that plays one media file from the folder under AmbProtocol.AMB_HTTP_URL,
 * named by the EXTRA_PATH extra, in a BShitPlayer view. onCreate binds the layout views, gives the
 * player the full URL, asks it to play, then hands it the control panel views and registers itself
 * for error and buffering callbacks. An error closes the screen with a short toast, buffering
 * toggles a ProgressBar, and onDestroy releases the player and stops the orientation helper.
 */
package com.selvitia.camera.player;

import com.selvitia.camera.amba.AmbProtocol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selvitia.camera.R;
import com.selvitia.camera.utils.OrientationPlayHelper;

public class BShitPlayerActivity extends AppCompatActivity implements BShitPlayer.BShitPlayerListener, BShitPlayer.OnPlayBufferingListener {
    private static final String AMBA_MEDIA_URL = AmbProtocol.AMB_HTTP_URL + "/DCIM/DCIM/100MEDIA/";
    @BindView(R.id.bsplayer)
    BShitPlayer mPlayer;
    @BindView(R.id.ib_playbutton)
    ImageButton mIbPlaybutton;
    @BindView(R.id.sb_seekbar)
    SeekBar mSbSeekbar;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_current_time)
    TextView mTvCurrentTime;
    @BindView(R.id.ll_controlv)
    LinearLayout mLlControlv;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    private OrientationPlayHelper orientationPlayHelper;
    private String mPath;
    public static final String EXTRA_PATH = "expath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏掉标题栏 前面的两行代码顺序很重要，一定要放到setContentView之前，否则会报错
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bshit_player);

        // Binding fills the @BindView fields and wires the close button; it has to follow
        // setContentView, and every use of mPlayer below depends on it.
        ButterKnife.bind(this);
        if (orientationPlayHelper == null) {
            orientationPlayHelper = new OrientationPlayHelper(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // EXTRA_PATH holds the file name relative to AMBA_MEDIA_URL.
            mPath = intent.getStringExtra(EXTRA_PATH);
            /*设置播放资源*/
            mPlayer.setDataSource(AMBA_MEDIA_URL + mPath);
            //隐藏进度条
            mProgressBar.setVisibility(View.GONE);
            /*开始播放 播放逻辑查看BShitPlayer*/
            mPlayer.play();
            // Orientation listening is switched on here and switched off in onDestroy.
            orientationPlayHelper.setOrientationListenerEnable();
        }
        /*绑定控制面板控件，随播放状态改变*/
        mPlayer.BindViewControlView(mLlControlv, mSbSeekbar, mTvTime, mTvCurrentTime, mIbPlaybutton);
        mPlayer.setBShitPlayerListener(this);
        mPlayer.setOnPlayBufferingListener(this);
    }



    @OnClick(R.id.ib_close)
    public void closeOnclick() {
        onBackPressed();
    }

    /**
     * Any player error shows a short toast and leaves the screen through the back action.
     */
    @Override
    public void onError() {
        Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The orientation listener is disabled and the player released along with the activity;
        // the null check covers a player view that was never bound.
        orientationPlayHelper.setOrientationListenerDisable();
        if (mPlayer != null) {
            mPlayer.releasePlayer();
        }
    }


    /**
     * Buffering shows the spinner and its end hides it again; onCreate starts with it hidden.
     */
    @Override
    public void onBufferStart() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferEnd() {
        mProgressBar.setVisibility(View.GONE);
    }
}
