/*
 * ButterKnife binding for HelpActivity: it injects the pager, the counter text and the next button
 * by id, and sends clicks on the next button and on the back action to the activity's click method
 * through debounced listeners. unbind nulls the three fields, removes both listeners and throws if
 * called a second time.
 */
package com.selvitia.camera.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View nextButtonRef;
  /**
   * The back view has no field on the activity, only a click binding, so this reference is the
   * only way unbind can reach it.
   */
  private View backRef;

  public HelpActivity_ViewBinding(HelpActivity target) {
    // Searches the whole window, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_connection, "field 'mNextButton' and method 'click'");
    target.mNextButton = Utils.castView(view, R.id.btn_connection, "field 'mNextButton'", Button.class);
    nextButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'click'");
    backRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTextView = null;
    target.mNextButton = null;

    // Uses the saved references because mNextButton was nulled just above.
    nextButtonRef.setOnClickListener(null);
    nextButtonRef = null;
    backRef.setOnClickListener(null);
    backRef = null;
  }
}
