/*
 * Butter Knife binder for AddWechatActivity. The constructor finds the three views by id in source
 * and assigns them to the activity's fields, and fails if a view is missing or has the wrong type.
 * unbind nulls those fields again and may be called only once.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrodex.fuhaozhuawawaji.R;

public class AddWechatActivity_ViewBinding implements Unbinder {
  private AddWechatActivity target;

  public AddWechatActivity_ViewBinding(AddWechatActivity target, View source) {
    this.target = target;

    target.llBase = Utils.findRequiredViewAsType(source, R.id.ll_base, "field 'llBase'", LinearLayout.class);
    target.txtReward = Utils.findRequiredViewAsType(source, R.id.txt_reward, "field 'txtReward'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.img_qrcode, "field 'imgQrCode'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddWechatActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBase = null;
    target.txtReward = null;
    target.imgQrCode = null;
  }
}
