/*
 * Wires the add-tags screen's views into fields of the activity and attaches its two click
 * handlers. Each view is looked up as a required view by id, so a layout missing any of them fails
 * at bind time. btnGotoAddService and userServiceLayout are stored as plain views, while the other
 * fields are cast to their declared types.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class AddTagsAndServicesActivity$$ViewBinder<T extends AddTagsAndServicesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_services__btn_to_add_service, "field 'btnGotoAddService' and method 'toAddService'");
    target.btnGotoAddService = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap calls toAddService once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toAddService(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_services_relativeLayout, "field 'userServiceLayout'");
    target.userServiceLayout = view;
    view = finder.findRequiredView(source, R.id.user_serviec_iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.user_serviec_iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.user_serviec_tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.user_serviec_tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.user_serviec_tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.user_serviec_tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.activity_add_tags_input_tag, "field 'inputTags'");
    target.inputTags = finder.castView(view, R.id.activity_add_tags_input_tag, "field 'inputTags'");
    // This view only gets a click handler that calls toServiceInfo and is stored in no field, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.act_add_service_iv_goto_serviceinfo, "method 'toServiceInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toServiceInfo(p0);
      }
    });
  }

  /**
   * Nulls the six fields set by bind; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.btnGotoAddService = null;
    target.userServiceLayout = null;
    target.ivIcon = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.inputTags = null;
  }
}
