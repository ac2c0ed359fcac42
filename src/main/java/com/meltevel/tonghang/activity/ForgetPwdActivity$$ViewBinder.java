/*
 * Connects ForgetPwdActivity's phone, code and two password inputs, plus its two buttons, to their
 * views. The verify-code button also gets a click handler that calls doGetVerifyCode. Submit is
 * left unwired here; the activity attaches its own listener in initView. unbind only nulls the six
 * fields.
 */
package com.meltevel.tonghang.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class ForgetPwdActivity$$ViewBinder<T extends ForgetPwdActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous click listener below keeps a reference to it.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_register_input_phone, "field 'inputPhone'");
    target.inputPhone = finder.castView(view, R.id.activity_register_input_phone, "field 'inputPhone'");
    view = finder.findRequiredView(source, R.id.activity_register_input_verifycode, "field 'inputVerifyCode'");
    target.inputVerifyCode = finder.castView(view, R.id.activity_register_input_verifycode, "field 'inputVerifyCode'");
    view = finder.findRequiredView(source, R.id.activity_register_input_psd, "field 'inputPsd'");
    target.inputPsd = finder.castView(view, R.id.activity_register_input_psd, "field 'inputPsd'");
    // One lookup serves both the field and the click method, so the error text names both.
    view = finder.findRequiredView(source, R.id.activity_register_btn_getverifycode, "field 'btnVerifyCode' and method 'doGetVerifyCode'");
    target.btnVerifyCode = finder.castView(view, R.id.activity_register_btn_getverifycode, "field 'btnVerifyCode'");
    // ButterKnife's debouncing listener drops extra clicks that arrive while one is being handled.
    // This keeps a quick double tap from calling doGetVerifyCode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doGetVerifyCode(p0);
      }
    });
    // inputPsdConfirm is the confirmation field. Submit compares it against inputPsd.
    view = finder.findRequiredView(source, R.id.activity_register_input_psd2, "field 'inputPsdConfirm'");
    target.inputPsdConfirm = finder.castView(view, R.id.activity_register_input_psd2, "field 'inputPsdConfirm'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
  }

  /**
   * Only the field references are cleared. The click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.inputPhone = null;
    target.inputVerifyCode = null;
    target.inputPsd = null;
    target.btnVerifyCode = null;
    target.inputPsdConfirm = null;
    target.btnSubmit = null;
  }
}
