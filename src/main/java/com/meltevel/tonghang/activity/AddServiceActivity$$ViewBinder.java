/*
 * Binds the three views of the add-service screen into fields of the activity. bind looks up each
 * id as a required view in the source, casts it to the field's type and assigns it, so a layout
 * lacking any of these ids fails at bind time.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dalvolor.base.widget.FlowLayout;
import com.meltevel.tonghang.R;

public class AddServiceActivity$$ViewBinder<T extends AddServiceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_add_service_flowlayout, "field 'flowLayout'");
    target.flowLayout = finder.castView(view, R.id.activity_add_service_flowlayout, "field 'flowLayout'");
    view = finder.findRequiredView(source, R.id.activity_add_service_input_title, "field 'inputTitle'");
    target.inputTitle = finder.castView(view, R.id.activity_add_service_input_title, "field 'inputTitle'");
    view = finder.findRequiredView(source, R.id.activity_add_service_input_content, "field 'inputContent'");
    target.inputContent = finder.castView(view, R.id.activity_add_service_input_content, "field 'inputContent'");
  }

  /**
   * Sets the same three fields back to null so the activity no longer holds the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.flowLayout = null;
    target.inputTitle = null;
    target.inputContent = null;
  }
}
