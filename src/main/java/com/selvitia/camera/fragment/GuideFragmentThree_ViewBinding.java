/*
 * Binds GuideFragmentThree's tv_setting view so that taps reach its click method through a
 * debouncing listener. unbind removes that listener and drops both references, and a second unbind
 * throws IllegalStateException.
 */
package com.selvitia.camera.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class GuideFragmentThree_ViewBinding implements Unbinder {
  private GuideFragmentThree target;

  private View settingRef;

  public GuideFragmentThree_ViewBinding(final GuideFragmentThree target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_setting, "method 'click'");
    settingRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag, and null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    settingRef.setOnClickListener(null);
    settingRef = null;
  }
}
