/*
 * Binds each view field of the detail activity to the view with the matching resource id, and
 * clears those fields again on unbind. bind looks up every id through the finder and casts the
 * view to the field's type. It also attaches one debounced click handler to the action icon, which
 * forwards to the activity's onClick. unbind nulls the same twelve fields, so the activity keeps
 * no view references after teardown.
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

// Generated code from Butter Knife. Do not modify!
public class DynamicInfoActivity$$ViewBinder<T extends com.meltevel.tonghang.activity.DynamicInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run once the layout holding all these ids is in source, because findRequiredView does not
   * return null for a missing id. It fails with an error that quotes the given description string.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_item_iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.view_item_iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.view_item_frag_friends_right_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.view_item_frag_friends_right_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.view_item_frag_index_left_tv_tag, "field 'tvTags'");
    target.tvTags = finder.castView(view, R.id.view_item_frag_index_left_tv_tag, "field 'tvTags'");
    view = finder.findRequiredView(source, R.id.view_item_frag_index_left_tv_position, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.view_item_frag_index_left_tv_position, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.view_item_frag_friends_left_tv_position, "field 'tvDynamicContent'");
    target.tvDynamicContent = finder.castView(view, R.id.view_item_frag_friends_left_tv_position, "field 'tvDynamicContent'");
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
    // This one view is both a field and a click source, so its description names both for the
    // error message.
    view = finder.findRequiredView(source, R.id.activity_dynamic_info_iv_action, "field 'ivAction' and method 'onClick'");
    target.ivAction = finder.castView(view, R.id.activity_dynamic_info_iv_action, "field 'ivAction'");
    // Butter Knife's debouncing listener ignores a further click until the current one has been
    // dispatched. It then hands the view to the activity's onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_dynamic_info_input_comment, "field 'inputComment'");
    target.inputComment = finder.castView(view, R.id.activity_dynamic_info_input_comment, "field 'inputComment'");
  }

  /**
   * Nulls exactly the fields set in bind, in the same order; the click listener stays on the view
   * itself.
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
    target.inputComment = null;
  }
}
