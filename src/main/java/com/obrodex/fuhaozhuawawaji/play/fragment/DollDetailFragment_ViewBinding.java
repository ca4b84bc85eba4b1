/*
 * Binds DollDetailFragment's rylCommon from the inflated view and clears it on unbind. The binding
 * keeps its target only until unbind, so a second unbind throws IllegalStateException.
 */
package com.obrodex.fuhaozhuawawaji.play.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrodex.fuhaozhuawawaji.R;

public class DollDetailFragment_ViewBinding implements Unbinder {
  private DollDetailFragment target;

  public DollDetailFragment_ViewBinding(DollDetailFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not a
    // RecyclerView.
    target.rylCommon = Utils.findRequiredViewAsType(source, R.id.ryl_common, "field 'rylCommon'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DollDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rylCommon = null;
  }
}
