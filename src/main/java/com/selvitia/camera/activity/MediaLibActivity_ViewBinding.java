/*
 * Binds MediaLibActivity's delete icon, recycler list and progress bar into its fields, and sends
 * clicks on the delete and back icons to its click method; unbind undoes all of it. Every lookup
 * runs in the constructor, so the activity's layout must already be set. A missing id raises an
 * exception that carries the field or method description. The two view references are kept only so
 * unbind can detach their listeners.
 */
package com.selvitia.camera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.camera.R;

public class MediaLibActivity_ViewBinding implements Unbinder {
  private MediaLibActivity target;

  private View imageDeleteViewRef;

  private View backRef;

  /**
   * The decor view is the window's root, so ids are looked up across the whole activity layout.
   */
  public MediaLibActivity_ViewBinding(MediaLibActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MediaLibActivity_ViewBinding(final MediaLibActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'imageDeleteView' and method 'click'");
    target.imageDeleteView = Utils.castView(view, R.id.iv_delete, "field 'imageDeleteView'", ImageView.class);
    imageDeleteViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'click'");
    backRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MediaLibActivity target = this.target;
    // The first unbind nulls target, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageDeleteView = null;
    target.mRecyclerView = null;
    target.progressBar = null;

    imageDeleteViewRef.setOnClickListener(null);
    imageDeleteViewRef = null;
    backRef.setOnClickListener(null);
    backRef = null;
  }
}
