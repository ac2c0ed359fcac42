/*
 * Connects EditPwdAct's three password inputs and two buttons to their views by layout id, then
 * clears them on unbind. For each field, bind calls findRequiredView and then castView and stores
 * the result on the target. The quoted text names the field in the error ButterKnife raises when
 * the id is not found in the layout. unbind sets the same five fields back to null, so the
 * activity stops holding the views.
 */
package com.meltevel.tonghang.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.meltevel.tonghang.R;

public class EditPwdAct$$ViewBinder<T extends EditPwdAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_pwd, "field 'editPwd'");
    target.editPwd = finder.castView(view, R.id.edit_pwd, "field 'editPwd'");
    view = finder.findRequiredView(source, R.id.edit_new_pwd, "field 'editNewPwd'");
    target.editNewPwd = finder.castView(view, R.id.edit_new_pwd, "field 'editNewPwd'");
    view = finder.findRequiredView(source, R.id.edit_new_pwd2, "field 'editNewPwd2'");
    target.editNewPwd2 = finder.castView(view, R.id.edit_new_pwd2, "field 'editNewPwd2'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    view = finder.findRequiredView(source, R.id.btn_forpwd, "field 'btnForPwd'");
    target.btnForPwd = finder.castView(view, R.id.btn_forpwd, "field 'btnForPwd'");
  }

  /**
   * This must clear every field that bind set. A field added to bind with no matching line here
   * keeps its view after unbind.
   */
  @Override public void unbind(T target) {
    target.editPwd = null;
    target.editNewPwd = null;
    target.editNewPwd2 = null;
    target.btnSubmit = null;
    target.btnForPwd = null;
  }
}
