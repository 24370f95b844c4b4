/*
 * Fills FaqActivity's two view fields from the inflated layout when ButterKnife.bind is called,
 * and clears them again on unbind.
 */
package com.fenvitix.mmc;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FaqActivity_ViewBinding implements Unbinder {
  private FaqActivity target;

  public FaqActivity_ViewBinding(FaqActivity target, View source) {
    this.target = target;
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a second unbind call stops at the null check.
    FaqActivity target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.tvMessage = null;
    target.btnOk = null;
  }
}
