/*
 * Connects the @BindView fields of MyInvitationCodeActivity to views under a source root and
 * releases them. The constructor looks up each id, and a missing view or wrong type fails there
 * with the quoted field name. unbind nulls every field and clears target, and the activity relies
 * on this through its txtReward null check.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrodex.fuhaozhuawawaji.R;

public class MyInvitationCodeActivity_ViewBinding implements Unbinder {
  private MyInvitationCodeActivity target;

  public MyInvitationCodeActivity_ViewBinding(MyInvitationCodeActivity target, View source) {
    this.target = target;

    target.llBase = Utils.findRequiredViewAsType(source, R.id.ll_base, "field 'llBase'", LinearLayout.class);
    target.txtInvitationCode = Utils.findRequiredViewAsType(source, R.id.txt_invitation_code, "field 'txtInvitationCode'", TextView.class);
    target.txtReward = Utils.findRequiredViewAsType(source, R.id.txt_reward, "field 'txtReward'", TextView.class);
    target.txtMaxThreshold = Utils.findRequiredViewAsType(source, R.id.txt_maxThreshold, "field 'txtMaxThreshold'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'imgQrCode'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyInvitationCodeActivity target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBase = null;
    target.txtInvitationCode = null;
    target.txtReward = null;
    target.txtMaxThreshold = null;
    target.imgQrCode = null;
  }
}
