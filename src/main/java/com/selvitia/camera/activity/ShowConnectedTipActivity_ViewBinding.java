/*
 * Fills ShowConnectedTipActivity's pager, arrow icons, checkbox icon and label fields from the
 * layout. It sends clicks on the arrows, the checkbox, the close icon and the connection button to
 * the activity's click method. Each clickable view is kept in its own field so unbind can remove
 * its listener; the pager and label are only assigned. Lookups run in the constructor, so the
 * layout must already be set, and a missing id raises an exception with the field or method
 * description. The debouncing listeners drop a click that arrives before the previous click's
 * re-enable step has run on the main thread.
 */
package com.selvitia.camera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class ShowConnectedTipActivity_ViewBinding implements Unbinder {
  private ShowConnectedTipActivity target;

  private View leftImageViewRef;

  private View checkBoxRef;

  private View rightImageViewRef;

  private View closeRef;

  private View connectionRef;

  public ShowConnectedTipActivity_ViewBinding(ShowConnectedTipActivity target) {
    // The one-argument form roots every lookup at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ShowConnectedTipActivity_ViewBinding(final ShowConnectedTipActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.left, "field 'mLeftImageView' and method 'click'");
    target.mLeftImageView = Utils.castView(view, R.id.left, "field 'mLeftImageView'", ImageView.class);
    leftImageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'mRightImageView' and method 'click'");
    target.mRightImageView = Utils.castView(view, R.id.right, "field 'mRightImageView'", ImageView.class);
    rightImageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'mCheckBox' and method 'click'");
    target.mCheckBox = Utils.castView(view, R.id.checkbox, "field 'mCheckBox'", ImageView.class);
    checkBoxRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.checkTextView = Utils.findRequiredViewAsType(source, R.id.tv_checkBox, "field 'checkTextView'", TextView.class);
    // close and btn_connection get only a listener, because the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.close, "method 'click'");
    closeRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_connection, "method 'click'");
    connectionRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ShowConnectedTipActivity target = this.target;
    // The first unbind nulls target, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mLeftImageView = null;
    target.mRightImageView = null;
    target.mCheckBox = null;
    target.checkTextView = null;

    // Detaching the listeners drops the anonymous classes that hold the activity, so these views
    // stop referencing it.
    leftImageViewRef.setOnClickListener(null);
    leftImageViewRef = null;
    rightImageViewRef.setOnClickListener(null);
    rightImageViewRef = null;
    checkBoxRef.setOnClickListener(null);
    checkBoxRef = null;
    closeRef.setOnClickListener(null);
    closeRef = null;
    connectionRef.setOnClickListener(null);
    connectionRef = null;
  }
}
