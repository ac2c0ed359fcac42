/*
 * Wires the views of the edit-profile layout into EditMyInfoActivity's fields and sends their
 * clicks to its handler methods, implementing ButterKnife's ViewBinder interface. bind looks up
 * each required view by id in the source, casts it to the field's type and stores it on the
 * target. Where a handler method is bound, it also attaches a debouncing click listener that calls
 * that method. unbind clears the same fields. bind must run after the layout is in place so every
 * id resolves.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvolor.base.widget.FlowLayout;
import com.meltevel.tonghang.R;

public class EditMyInfoActivity$$ViewBinder<T extends com.meltevel.tonghang.activity.EditMyInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, so each id here must exist in
    // the activity's content. The string names the field and method for that failure message.
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_iv_user_img, "field 'ivHeader' and method 'showActionSheetSelectUploadImage'");
    target.ivHeader = finder.castView(view, R.id.activity_first_edit_info_iv_user_img, "field 'ivHeader'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActionSheetSelectUploadImage(p0);
      }
    });
    // The placeholder text and the header image share one handler, so either opens the image
    // chooser. The activity shows only one of them at a time.
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_tv_click_select_image, "field 'tvClickSelectImage' and method 'showActionSheetSelectUploadImage'");
    target.tvClickSelectImage = finder.castView(view, R.id.activity_first_edit_info_tv_click_select_image, "field 'tvClickSelectImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActionSheetSelectUploadImage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_tv_gender, "field 'tvGender' and method 'showSelectGender'");
    target.tvGender = finder.castView(view, R.id.activity_first_edit_info_tv_gender, "field 'tvGender'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectGender(p0);
      }
    });
    // These text inputs are bound only as fields and take no click handler.
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_name, "field 'inputName'");
    target.inputName = finder.castView(view, R.id.activity_first_edit_info_input_name, "field 'inputName'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_position, "field 'inputPosition'");
    target.inputPosition = finder.castView(view, R.id.activity_first_edit_info_input_position, "field 'inputPosition'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_company, "field 'inputCompany'");
    target.inputCompany = finder.castView(view, R.id.activity_first_edit_info_input_company, "field 'inputCompany'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_college, "field 'inputCollege'");
    target.inputCollege = finder.castView(view, R.id.activity_first_edit_info_input_college, "field 'inputCollege'");
    // The education view is a TextView that opens a picker rather than taking typed input.
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_educational, "field 'inputEducational' and method 'showSelectEdu'");
    target.inputEducational = finder.castView(view, R.id.activity_first_edit_info_input_educational, "field 'inputEducational'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectEdu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_first_edit_myinfo_flowlayout_hangye, "field 'flowLayoutHangye'");
    target.flowLayoutHangye = finder.castView(view, R.id.activity_first_edit_myinfo_flowlayout_hangye, "field 'flowLayoutHangye'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_myinfo_flowlayout_citys, "field 'flowLayoutCitys'");
    target.flowLayoutCitys = finder.castView(view, R.id.activity_first_edit_myinfo_flowlayout_citys, "field 'flowLayoutCitys'");
    // This view is bound only for its click, so no field receives it and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.tv_select_other_citys, "method 'actionSelectOtherCitys'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionSelectOtherCitys(p0);
      }
    });
  }

  /**
   * Nulls each bound field so the target stops referencing its views. The click listeners stay
   * attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.ivHeader = null;
    target.tvClickSelectImage = null;
    target.tvGender = null;
    target.inputName = null;
    target.inputPosition = null;
    target.inputCompany = null;
    target.inputCollege = null;
    target.inputEducational = null;
    target.flowLayoutHangye = null;
    target.flowLayoutCitys = null;
  }
}
