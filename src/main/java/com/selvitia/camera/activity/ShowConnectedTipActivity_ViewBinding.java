package com.selvitia.camera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

/**
 * Binds the pager, the arrows, the checkbox and its label. Clicks on left, right, checkbox, close
 * and connect all go to click(), which dispatches by id.
 */
public class ShowConnectedTipActivity_ViewBinding implements Unbinder {
  private ShowConnectedTipActivity target;

  private View view7f09010d;

  private View view7f090071;

  private View view7f090175;

  private View view7f09007d;

  private View view7f090062;

  public ShowConnectedTipActivity_ViewBinding(ShowConnectedTipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShowConnectedTipActivity_ViewBinding(final ShowConnectedTipActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    // findRequiredView throws if the id is missing from the source tree, so every id bound here
    // must exist in the layout.
    view = Utils.findRequiredView(source, R.id.left, "field 'mLeftImageView' and method 'click'");
    target.mLeftImageView = Utils.castView(view, R.id.left, "field 'mLeftImageView'", ImageView.class);
    view7f09010d = view;
    // The debouncing listener collapses rapid repeat taps into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'mRightImageView' and method 'click'");
    target.mRightImageView = Utils.castView(view, R.id.right, "field 'mRightImageView'", ImageView.class);
    view7f090175 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'mCheckBox' and method 'click'");
    target.mCheckBox = Utils.castView(view, R.id.checkbox, "field 'mCheckBox'", ImageView.class);
    view7f090071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.checkTextView = Utils.findRequiredViewAsType(source, R.id.tv_checkBox, "field 'checkTextView'", TextView.class);
    // Close and connect only have click handlers and no field. Each view is kept solely so
    // unbind() can clear its listener.
    view = Utils.findRequiredView(source, R.id.close, "method 'click'");
    view7f09007d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_connection, "method 'click'");
    view7f090062 = view;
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
    // Bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mLeftImageView = null;
    target.mRightImageView = null;
    target.mCheckBox = null;
    target.checkTextView = null;

    // Clearing the listeners releases the anonymous listeners, which capture the target activity.
    view7f09010d.setOnClickListener(null);
    view7f09010d = null;
    view7f090175.setOnClickListener(null);
    view7f090175 = null;
    view7f090071.setOnClickListener(null);
    view7f090071 = null;
    view7f09007d.setOnClickListener(null);
    view7f09007d = null;
    view7f090062.setOnClickListener(null);
    view7f090062 = null;
  }
}
