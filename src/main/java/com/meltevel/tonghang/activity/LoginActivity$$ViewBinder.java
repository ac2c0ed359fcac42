/*
 * Binds LoginActivity's views and click handlers for Butter Knife. bind looks up the phone field,
 * the password field and the forgot-password row by ID and stores them in the target's fields. It
 * then wires the submit and register buttons to onLogin and gotoRegister. findRequiredView fails
 * on an ID missing from the layout, and the quoted text names the field or method in that error.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_login_input_phone, "field 'inputPhone'");
    target.inputPhone = finder.castView(view, R.id.activity_login_input_phone, "field 'inputPhone'");
    view = finder.findRequiredView(source, R.id.activity_login_input_psd, "field 'inputPsd'");
    target.inputPsd = finder.castView(view, R.id.activity_login_input_psd, "field 'inputPsd'");
    view = finder.findRequiredView(source, R.id.lin_forget_pwd, "field 'linForgetPwd'");
    target.linForgetPwd = finder.castView(view, R.id.lin_forget_pwd, "field 'linForgetPwd'");
    view = finder.findRequiredView(source, R.id.activity_login_btn_submit_login, "method 'onLogin'");
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap sends a single login request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_login_btn_goto_register, "method 'gotoRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.gotoRegister(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the three fields are cleared; the click listeners set in bind remain on their views.
    target.inputPhone = null;
    target.inputPsd = null;
    target.linForgetPwd = null;
  }
}
