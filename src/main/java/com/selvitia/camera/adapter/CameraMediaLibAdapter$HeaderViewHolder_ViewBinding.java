/*
 * View binding for the adapter's header holder: the constructor finds the required TextView with
 * id header in the row view and stores it in tv_title, and unbind() clears it again.
 */
package com.selvitia.camera.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class CameraMediaLibAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private CameraMediaLibAdapter.HeaderViewHolder target;

  public CameraMediaLibAdapter$HeaderViewHolder_ViewBinding(
      CameraMediaLibAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.header, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraMediaLibAdapter.HeaderViewHolder target = this.target;
    // A second unbind() call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
  }
}
