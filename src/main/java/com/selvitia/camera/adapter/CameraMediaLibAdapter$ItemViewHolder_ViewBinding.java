/*
 * View binding for the adapter's item holder: the constructor fills the five view fields from the
 * row view by id. unbind() sets target to null first and then each field, so the binding can be
 * cleared only once.
 */
package com.selvitia.camera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class CameraMediaLibAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CameraMediaLibAdapter.ItemViewHolder target;

  public CameraMediaLibAdapter$ItemViewHolder_ViewBinding(
      CameraMediaLibAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so the row
    // layout must contain all five ids with these view types.
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.iv_check = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'iv_check'", ImageView.class);
    target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_size'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraMediaLibAdapter.ItemViewHolder target = this.target;
    // Nulling target before the fields lets a repeated call fail at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_bg = null;
    target.iv_check = null;
    target.tv_size = null;
    target.tvTime = null;
    target.tvDuration = null;
  }
}
