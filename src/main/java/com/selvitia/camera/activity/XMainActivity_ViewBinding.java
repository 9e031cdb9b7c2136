/*
 * Binds XMainActivity's connection button into its field and sends clicks on that button and on
 * the help action to onClick through debouncing listeners. Lookups run in the constructor, so the
 * layout must already be set. unbind clears the field, detaches both listeners, and throws if it
 * is called a second time.
 */
package com.selvitia.camera.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class XMainActivity_ViewBinding implements Unbinder {
  private XMainActivity target;

  private View btnConnectionRef;

  private View helpRef;

  public XMainActivity_ViewBinding(XMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public XMainActivity_ViewBinding(final XMainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_connection, "field 'mBtnConnection' and method 'onClick'");
    target.mBtnConnection = Utils.castView(view, R.id.btn_connection, "field 'mBtnConnection'", Button.class);
    btnConnectionRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The help action gets only a listener; no field is assigned for it.
    view = Utils.findRequiredView(source, R.id.action_help, "method 'onClick'");
    helpRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    XMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConnection = null;

    // Removing the listeners stops both views from holding the activity through the anonymous
    // classes.
    btnConnectionRef.setOnClickListener(null);
    btnConnectionRef = null;
    helpRef.setOnClickListener(null);
    helpRef = null;
  }
}
