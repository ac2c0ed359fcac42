/*
 * Connects RegisterActivity's phone, verification-code, password and password-confirm inputs and
 * the get-code button to their views. bind looks up each required id in source, casts the view and
 * stores it on the target. The button also gets a click handler. unbind sets all five fields back
 * to null.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_register_input_phone, "field 'inputPhone'");
    target.inputPhone = (EditText) finder.castView(view, R.id.activity_register_input_phone, "field 'inputPhone'");
    view = finder.findRequiredView(source, R.id.activity_register_input_verifycode, "field 'inputVerifyCode'");
    target.inputVerifyCode = (EditText) finder.castView(view, R.id.activity_register_input_verifycode, "field 'inputVerifyCode'");
    view = finder.findRequiredView(source, R.id.activity_register_input_psd, "field 'inputPsd'");
    target.inputPsd = (EditText) finder.castView(view, R.id.activity_register_input_psd, "field 'inputPsd'");
    view = finder.findRequiredView(source, R.id.activity_register_btn_getverifycode, "field 'btnVerifyCode' and method 'doGetVerifyCode'");
    target.btnVerifyCode = (Button) finder.castView(view, R.id.activity_register_btn_getverifycode, "field 'btnVerifyCode'");
    // ButterKnife's debouncing listener forwards a click on the get-code button to doGetVerifyCode
    // with the clicked view. At this point view still holds that button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.doGetVerifyCode(clickedView);
      }
    });
    // view is reused for the next lookup only after the button's listener is attached.
    view = finder.findRequiredView(source, R.id.activity_register_input_psd2, "field 'inputPsdConfirm'");
    target.inputPsdConfirm = (EditText) finder.castView(view, R.id.activity_register_input_psd2, "field 'inputPsdConfirm'");
  }

  /**
   * Only the field references are cleared here; the click listener set in bind stays on the
   * button.
   */
  @Override public void unbind(T target) {
    target.inputPhone = null;
    target.inputVerifyCode = null;
    target.inputPsd = null;
    target.btnVerifyCode = null;
    target.inputPsdConfirm = null;
  }
}
