/*
 * Wires LoginActivity's views when ButterKnife.bind(this) runs. The constructor finds each view
 * under source by id, casts it to its field's type and stores it on the activity, then attaches
 * click forwarding for five of them. Each lookup throws if the id is missing or the view has a
 * different type, so the layout and these ids must match. unbind reverses the field assignments.
 */
package com.fenvitix.mmc;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'etUserName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'etPassword'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.forget_password_button, "field 'forgetPasswordButton' and method 'onViewClicked'");
    target.forgetPasswordButton = Utils.castView(view, R.id.forget_password_button, "field 'forgetPasswordButton'", Button.class);
    // Each clickable view gets its own DebouncingOnClickListener, and all of them forward to the
    // single onViewClicked, which switches on the view id. A click that arrives before the
    // previous click's posted reset runs is dropped, so a fast double tap on sign-in sends one
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'onViewClicked'");
    target.signInButton = Utils.castView(view, R.id.sign_in_button, "field 'signInButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dshe_logo, "field 'dsheLogo' and method 'onViewClicked'");
    target.dsheLogo = Utils.castView(view, R.id.dshe_logo, "field 'dsheLogo'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.a2i_logo, "field 'a2iLogo' and method 'onViewClicked'");
    target.a2iLogo = Utils.castView(view, R.id.a2i_logo, "field 'a2iLogo'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.emailLoginForm = Utils.findRequiredViewAsType(source, R.id.email_login_form, "field 'emailLoginForm'", LinearLayout.class);
    target.loginForm = Utils.findRequiredViewAsType(source, R.id.login_form, "field 'loginForm'", ScrollView.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    // softBdLogo also forwards clicks, but onViewClicked has no case for its id. Its long press is
    // handled by the touch listener set in onCreate, which consumes the ACTION_UP of a long press
    // so this click does not fire then.
    view = Utils.findRequiredView(source, R.id.soft_bd_logo, "field 'softBdLogo' and method 'onViewClicked'");
    target.softBdLogo = Utils.castView(view, R.id.soft_bd_logo, "field 'softBdLogo'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This is the same view LoginActivity looks up again as rootView for its snackbars.
    target.activityLogin = Utils.findRequiredViewAsType(source, R.id.activity_login, "field 'activityLogin'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a repeated unbind returns at the null check. The click
    // listeners stay attached to the views; only the activity's field references are dropped.
    LoginActivity target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.imageView2 = null;
    target.textView1 = null;
    target.textView2 = null;
    target.etUserName = null;
    target.etPassword = null;
    target.forgetPasswordButton = null;
    target.signInButton = null;
    target.dsheLogo = null;
    target.a2iLogo = null;
    target.emailLoginForm = null;
    target.loginForm = null;
    target.textView4 = null;
    target.softBdLogo = null;
    target.activityLogin = null;
  }
}
