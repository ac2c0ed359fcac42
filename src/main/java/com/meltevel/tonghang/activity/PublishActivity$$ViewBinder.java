/*
 * Connects PublishActivity's flow layout and content input to their views. bind looks up each
 * required id in source, casts the view and stores it on the target. unbind sets both fields back
 * to null.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dalvolor.base.widget.FlowLayout;
import com.meltevel.tonghang.R;

public class PublishActivity$$ViewBinder<T extends PublishActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_publish_flowlayout, "field 'flowLayout'");
    target.flowLayout = (FlowLayout) finder.castView(view, R.id.activity_publish_flowlayout, "field 'flowLayout'");
    view = finder.findRequiredView(source, R.id.activity_publish_input_content, "field 'inputContent'");
    target.inputContent = (EditText) finder.castView(view, R.id.activity_publish_input_content, "field 'inputContent'");
  }

  @Override public void unbind(T target) {
    target.flowLayout = null;
    target.inputContent = null;
  }
}
