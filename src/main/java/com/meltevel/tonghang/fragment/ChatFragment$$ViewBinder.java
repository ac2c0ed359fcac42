/*
 * Connects a ChatFragment's fields and click handlers to the views of its layout. bind looks up
 * each required view by id in source and casts it into the matching field. The add and send
 * buttons get click listeners that forward to showActionSheetSelectUploadImage and send. The send
 * button is not kept in a field, only its listener. unbind clears the three view fields again.
 */
package com.meltevel.tonghang.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frag_chat_input_msg, "field 'inputMsg'");
    target.inputMsg = finder.castView(view, R.id.frag_chat_input_msg, "field 'inputMsg'");
    view = finder.findRequiredView(source, R.id.frag_chat_btn_add, "field 'btnAdd' and method 'showActionSheetSelectUploadImage'");
    target.btnAdd = finder.castView(view, R.id.frag_chat_btn_add, "field 'btnAdd'");
    // DebouncingOnClickListener drops extra clicks that arrive right after one is handled, so a
    // quick double tap opens the action sheet only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showActionSheetSelectUploadImage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chat_linear, "field 'chatLinearLayout'");
    target.chatLinearLayout = finder.castView(view, R.id.chat_linear, "field 'chatLinearLayout'");
    view = finder.findRequiredView(source, R.id.frag_chat_btn_send, "method 'send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.inputMsg = null;
    target.btnAdd = null;
    target.chatLinearLayout = null;
  }
}
