/*
 * ButterKnife view binding for CameraControlActivity. The constructor finds each view by id in the
 * given root, casts it to the field's type and stores it on the activity. Six of those views are
 * also wired to the activity's click method through debounced listeners. unbind reverses this: it
 * nulls every injected field and detaches the six listeners through references kept in this
 * object. The constructor needs the layout already set, and unbind may run only once.
 */
package com.selvitia.camera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;
import com.selvitia.camera.widget.RecordView;
import com.warkiz.widget.IndicatorSeekBar;

import org.videolan.integrate.MediaView;

public class CameraControlActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it and uses the null to reject a second
   * call.
   */
  private CameraControlActivity target;

  /**
   * Kept here, apart from the activity's fields, so unbind can still remove the listeners after
   * those fields are nulled.
   */
  private View takeViewRef;
  private View imageSettingViewRef;
  private View imageMediaViewRef;
  private View imageQuestionViewRef;
  private View closeViewRef;
  private View tvSettingRef;

  public CameraControlActivity_ViewBinding(CameraControlActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public CameraControlActivity_ViewBinding(final CameraControlActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mPlayer = Utils.findRequiredViewAsType(source, R.id.ss_video, "field 'mPlayer'", MediaView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.listener, "field 'seekBar'", IndicatorSeekBar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    View view;
    // Found and cast in two steps, not one call, because the same view also gets a click listener
    // and is remembered in takeViewRef.
    view = Utils.findRequiredView(source, R.id.iv_take, "field 'takeView' and method 'click'");
    target.takeView = Utils.castView(view, R.id.iv_take, "field 'takeView'", RecordView.class);
    takeViewRef = view;
    // ButterKnife's DebouncingOnClickListener suppresses clicks that come in quick succession, so
    // a double tap does not call click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six bound clicks go to the single click method, which has to tell the views apart by
        // id.
        target.click(p0);
      }
    });
    // These views get only a field, with no listener.
    target.imageBatteryView = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'imageBatteryView'", ImageView.class);
    target.textBatteryView = Utils.findRequiredViewAsType(source, R.id.tv_battery, "field 'textBatteryView'", TextView.class);
    target.imageLowLightView = Utils.findRequiredViewAsType(source, R.id.iv_low_light, "field 'imageLowLightView'", ImageView.class);
    target.textTimeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'textTimeView'", TextView.class);
    target.imageStorageView = Utils.findRequiredViewAsType(source, R.id.iv_storage, "field 'imageStorageView'", ImageView.class);
    target.textStorageView = Utils.findRequiredViewAsType(source, R.id.tv_storage, "field 'textStorageView'", TextView.class);
    target.imageZoomInView = Utils.findRequiredViewAsType(source, R.id.iv_zoom_in, "field 'imageZoomInView'", ImageView.class);
    target.imageZoomOutView = Utils.findRequiredViewAsType(source, R.id.iv_zoom_out, "field 'imageZoomOutView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'imageSettingView' and method 'click'");
    target.imageSettingView = Utils.castView(view, R.id.iv_setting, "field 'imageSettingView'", ImageView.class);
    imageSettingViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media, "field 'imageMediaView' and method 'click'");
    target.imageMediaView = Utils.castView(view, R.id.iv_media, "field 'imageMediaView'", ImageView.class);
    imageMediaViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_question, "field 'imageQuestionView' and method 'click'");
    target.imageQuestionView = Utils.castView(view, R.id.iv_question, "field 'imageQuestionView'", ImageView.class);
    imageQuestionViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'closeView' and method 'click'");
    target.closeView = Utils.castView(view, R.id.iv_close, "field 'closeView'", ImageView.class);
    closeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // tv_media is bound as a field only, while tv_setting below also gets a click listener.
    target.tv_media = Utils.findRequiredViewAsType(source, R.id.tv_media, "field 'tv_media'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_setting, "field 'tv_setting' and method 'click'");
    target.tv_setting = Utils.castView(view, R.id.tv_setting, "field 'tv_setting'", TextView.class);
    tvSettingRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CameraControlActivity target = this.target;
    // A second unbind fails here instead of running into the null references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields on the activity throws NullPointerException.
    target.mPlayer = null;
    target.seekBar = null;
    target.textView = null;
    target.takeView = null;
    target.imageBatteryView = null;
    target.textBatteryView = null;
    target.imageLowLightView = null;
    target.textTimeView = null;
    target.imageStorageView = null;
    target.textStorageView = null;
    target.imageZoomInView = null;
    target.imageZoomOutView = null;
    target.imageSettingView = null;
    target.imageMediaView = null;
    target.imageQuestionView = null;
    target.mLoading = null;
    target.closeView = null;
    target.tv_media = null;
    target.tv_setting = null;

    // Listeners are removed through the saved references because the activity's fields were nulled
    // above; this also drops the anonymous listeners' hold on the activity.
    takeViewRef.setOnClickListener(null);
    takeViewRef = null;
    imageSettingViewRef.setOnClickListener(null);
    imageSettingViewRef = null;
    imageMediaViewRef.setOnClickListener(null);
    imageMediaViewRef = null;
    imageQuestionViewRef.setOnClickListener(null);
    imageQuestionViewRef = null;
    closeViewRef.setOnClickListener(null);
    closeViewRef = null;
    tvSettingRef.setOnClickListener(null);
    tvSettingRef = null;
  }
}
