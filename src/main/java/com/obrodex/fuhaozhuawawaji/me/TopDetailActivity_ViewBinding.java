/*
 * Binds imgparm of TopDetailActivity to the view with id img_parm, failing at construction if it
 * is absent or not an ImageView; unbind nulls it and throws if called twice.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrodex.fuhaozhuawawaji.R;

public class TopDetailActivity_ViewBinding implements Unbinder {
  private TopDetailActivity target;

  public TopDetailActivity_ViewBinding(TopDetailActivity target, View source) {
    this.target = target;

    target.imgparm = Utils.findRequiredViewAsType(source, R.id.img_parm, "field 'imgparm'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgparm = null;
  }
}
