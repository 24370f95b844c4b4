package com.fenvitix.mmc;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FaqActivity_ViewBinding implements Unbinder {
  public FaqActivity_ViewBinding(FaqActivity target, View source) {
    target.tvMessage = Utils.b(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.btnOk = Utils.b(source, R.id.btn_ok, "field 'btnOk'", Button.class);
  }
}
