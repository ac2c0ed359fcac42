/*
 * Connects FirstEditMyInfoActivity's layout to its fields and click handlers. bind looks up each
 * required view by id under source, casts it into the matching field of target, and for five of
 * those views attaches a debounced listener that calls an activity method. The avatar image and
 * the "click select image" text both call showActionSheetSelectUploadImage, so either one opens
 * the same image chooser. unbind nulls the same eleven fields that bind assigns, so the views are
 * no longer held through target.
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

/**
 * T is bounded by the activity type so that the binder can reach its fields and handler methods
 * directly, which requires them not to be private.
 */
public class FirstEditMyInfoActivity$$ViewBinder<T extends com.meltevel.tonghang.activity.FirstEditMyInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each quoted description only names the field and
    // method for the exception thrown when the id is absent or the view has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_iv_user_img, "field 'ivHeader' and method 'showActionSheetSelectUploadImage'");
    target.ivHeader = finder.castView(view, R.id.activity_first_edit_info_iv_user_img, "field 'ivHeader'");
    // The anonymous listener captures the final target, so it always calls back into the bound
    // activity. The debouncing base drops further clicks until the current one has been handled
    // and clicks are re-enabled on a later main-loop pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActionSheetSelectUploadImage(p0);
      }
    });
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
    // From here to inputCollege the views are only assigned. The buttons later put inside the two
    // flow layouts get their listeners from the activity.
    view = finder.findRequiredView(source, R.id.activity_first_edit_myinfo_flowlayout_citys, "field 'flowLayoutCitys'");
    target.flowLayoutCitys = finder.castView(view, R.id.activity_first_edit_myinfo_flowlayout_citys, "field 'flowLayoutCitys'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_myinfo_flowlayout_hangye, "field 'flowLayoutHangye'");
    target.flowLayoutHangye = finder.castView(view, R.id.activity_first_edit_myinfo_flowlayout_hangye, "field 'flowLayoutHangye'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_name, "field 'inputName'");
    target.inputName = finder.castView(view, R.id.activity_first_edit_info_input_name, "field 'inputName'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_position, "field 'inputPosition'");
    target.inputPosition = finder.castView(view, R.id.activity_first_edit_info_input_position, "field 'inputPosition'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_company, "field 'inputCompany'");
    target.inputCompany = finder.castView(view, R.id.activity_first_edit_info_input_company, "field 'inputCompany'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_college, "field 'inputCollege'");
    target.inputCollege = finder.castView(view, R.id.activity_first_edit_info_input_college, "field 'inputCollege'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_info_input_educational, "field 'inputEducational' and method 'showSelectEdu'");
    target.inputEducational = finder.castView(view, R.id.activity_first_edit_info_input_educational, "field 'inputEducational'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectEdu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_select_other_citys, "field 'tvSelectOtherCitys' and method 'actionSelectOtherCitys'");
    target.tvSelectOtherCitys = finder.castView(view, R.id.tv_select_other_citys, "field 'tvSelectOtherCitys'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionSelectOtherCitys(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared. Listeners set in bind stay on their views and still refer to
    // target.
    target.ivHeader = null;
    target.tvClickSelectImage = null;
    target.tvGender = null;
    target.flowLayoutCitys = null;
    target.flowLayoutHangye = null;
    target.inputName = null;
    target.inputPosition = null;
    target.inputCompany = null;
    target.inputCollege = null;
    target.inputEducational = null;
    target.tvSelectOtherCitys = null;
  }
}
