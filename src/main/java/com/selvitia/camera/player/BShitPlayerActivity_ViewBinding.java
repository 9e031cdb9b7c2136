/*
 * Connects BShitPlayerActivity to its layout. The constructor looks up each view by id, stores it
 * in the activity's fields and wires the close button to closeOnclick, and unbind() undoes all of
 * it once. Lookups go through ButterKnife's Utils, which fail with an exception naming the field
 * when a view is missing or has another type.
 */
package com.selvitia.camera.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class BShitPlayerActivity_ViewBinding implements Unbinder {
  private BShitPlayerActivity target;

  private View ibCloseView;

  public BShitPlayerActivity_ViewBinding(BShitPlayerActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public BShitPlayerActivity_ViewBinding(final BShitPlayerActivity target, View source) {
    this.target = target;

    target.mPlayer = Utils.findRequiredViewAsType(source, R.id.bsplayer, "field 'mPlayer'", BShitPlayer.class);
    target.mIbPlaybutton = Utils.findRequiredViewAsType(source, R.id.ib_playbutton, "field 'mIbPlaybutton'", ImageButton.class);
    target.mSbSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_seekbar, "field 'mSbSeekbar'", SeekBar.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'mTvCurrentTime'", TextView.class);
    target.mLlControlv = Utils.findRequiredViewAsType(source, R.id.ll_controlv, "field 'mLlControlv'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'closeOnclick'");
    ibCloseView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one burst
    // of taps runs closeOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeOnclick();
      }
    });
  }

  @Override
  public void unbind() {
    BShitPlayerActivity target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayer = null;
    target.mIbPlaybutton = null;
    target.mSbSeekbar = null;
    target.mTvTime = null;
    target.mTvCurrentTime = null;
    target.mLlControlv = null;
    target.mProgressBar = null;

    // The click listener is detached so the close button no longer holds a reference to the
    // activity.
    ibCloseView.setOnClickListener(null);
    ibCloseView = null;
  }
}
