/*
 * Connects the activity's view fields and its click handler to the inflated layout. bind looks up
 * each id through the Finder, casts the view into the matching target field, and attaches
 * target.onClick to two of the views. unbind nulls the same fields afterwards. Every lookup is a
 * required one, so bind only works once a layout holding all of these ids is present.
 */
package com.meltevel.tonghang.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvolor.base.widget.FlowLayout;
import com.meltevel.tonghang.R;

public class UserServiceDetailActivity$$ViewBinder<T extends com.meltevel.tonghang.activity.UserServiceDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A single local variable is reused for each lookup. Each description string is what appears in
   * the error message if that id is not found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_item_iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.view_item_iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.view_item_frag_friends_right_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.view_item_frag_friends_right_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.view_item_frag_index_left_tv_tag, "field 'tvTags'");
    target.tvTags = finder.castView(view, R.id.view_item_frag_index_left_tv_tag, "field 'tvTags'");
    view = finder.findRequiredView(source, R.id.view_item_frag_friends_left_tv_position, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.view_item_frag_friends_left_tv_position, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.view_item_frag_friends_left_tv_content, "field 'tvDynamicContent'");
    target.tvDynamicContent = finder.castView(view, R.id.view_item_frag_friends_left_tv_content, "field 'tvDynamicContent'");
    view = finder.findRequiredView(source, R.id.view_item_frag_index_left_tv_time, "field 'tvLocation'");
    target.tvLocation = finder.castView(view, R.id.view_item_frag_index_left_tv_time, "field 'tvLocation'");
    view = finder.findRequiredView(source, R.id.view_item_frag_index_left_tv_location, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.view_item_frag_index_left_tv_location, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.view_item_frag_index_left_bottom_image_flowlayout, "field 'flowLayout'");
    target.flowLayout = finder.castView(view, R.id.view_item_frag_index_left_bottom_image_flowlayout, "field 'flowLayout'");
    view = finder.findRequiredView(source, R.id.main_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.main_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    // The description names both the field and the method because this one view is stored in a
    // field and also receives clicks.
    view = finder.findRequiredView(source, R.id.activity_dynamic_info_iv_action, "field 'ivAction' and method 'onClick'");
    target.ivAction = finder.castView(view, R.id.activity_dynamic_info_iv_action, "field 'ivAction'");
    // ButterKnife's debouncing listener filters out rapid repeated clicks and then forwards the
    // click to the activity's shared onClick, which tells views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_user_service_tv_title, "field 'tvServiceTitle'");
    target.tvServiceTitle = finder.castView(view, R.id.activity_user_service_tv_title, "field 'tvServiceTitle'");
    view = finder.findRequiredView(source, R.id.activity_dynamic_info_input_comment, "field 'inputComment'");
    target.inputComment = finder.castView(view, R.id.activity_dynamic_info_input_comment, "field 'inputComment'");
    // The question icon is looked up only to attach a click listener. It has no field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.activity_user_service_iv_question, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Clears every field that bind assigned so the activity stops holding its views. The click
   * listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.ivHeader = null;
    target.tvName = null;
    target.tvTags = null;
    target.tvPosition = null;
    target.tvDynamicContent = null;
    target.tvLocation = null;
    target.tvTime = null;
    target.flowLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.ivAction = null;
    target.tvServiceTitle = null;
    target.inputComment = null;
  }
}
