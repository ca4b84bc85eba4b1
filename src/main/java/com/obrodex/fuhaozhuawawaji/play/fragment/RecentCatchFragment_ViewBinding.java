/*
 * Binds RecentCatchFragment's rylCommon from the inflated view and clears it on unbind. After the
 * first unbind the target is null, so a second unbind throws IllegalStateException.
 */
package com.obrodex.fuhaozhuawawaji.play.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrodex.fuhaozhuawawaji.R;

public class RecentCatchFragment_ViewBinding implements Unbinder {
  private RecentCatchFragment target;

  public RecentCatchFragment_ViewBinding(RecentCatchFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the view with ryl_common is missing or is not
    // a RecyclerView.
    target.rylCommon = Utils.findRequiredViewAsType(source, R.id.ryl_common, "field 'rylCommon'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecentCatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rylCommon = null;
  }
}
