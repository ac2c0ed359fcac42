/*
 * Wires the fragment's annotated fields and click handlers to views found in `source`, using the
 * layout ids from `R`. `bind` looks up each id with `findRequiredView`, which fails at once if the
 * layout lacks it; it then casts the view to the field's type and stores it on the target. Each
 * clickable view gets a `DebouncingOnClickListener` that forwards to one of two target methods.
 * Two views route to `actionShowServiceInfo` and eight to `onClick`. `unbind` later clears every
 * stored field.
 */
package com.meltevel.tonghang.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvolor.widget.badgeview.BadgeTextView;
import com.meltevel.tonghang.R;

public class MainMineFragment$$ViewBinder<T extends MainMineFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in a fixed order, and each one throws if its id is absent. A missing view
   * therefore leaves the target with only the fields bound before it. The description strings only
   * serve to name the field or method in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frag_me_iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.frag_me_iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.frag_me_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.frag_me_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.frag_me_tv_position, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.frag_me_tv_position, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.frag_me_tv_tags, "field 'tvTags'");
    target.tvTags = finder.castView(view, R.id.frag_me_tv_tags, "field 'tvTags'");
    // No cast is made here because the target field is a plain `View`. Besides being stored, this
    // layout sends its taps to `actionShowServiceInfo`.
    view = finder.findRequiredView(source, R.id.user_services_relativeLayout, "field 'userServiceLayout' and method 'actionShowServiceInfo'");
    target.userServiceLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionShowServiceInfo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_serviec_iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.user_serviec_iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.user_serviec_tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.user_serviec_tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.user_serviec_tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.user_serviec_tv_content, "field 'tvContent'");
    // This view shares its click handler with the service layout above. Whether a tap opens
    // details or the add page depends on the fragment's `userService`, not on which view was
    // tapped.
    view = finder.findRequiredView(source, R.id.user_services__btn_to_add_service, "field 'ivNoService' and method 'actionShowServiceInfo'");
    target.ivNoService = finder.castView(view, R.id.user_services__btn_to_add_service, "field 'ivNoService'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionShowServiceInfo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_who_look_me, "field 'tvWhoLookMe'");
    target.tvWhoLookMe = finder.castView(view, R.id.tv_who_look_me, "field 'tvWhoLookMe'");
    // `imgShare` is both stored as a field and used as a click source. Its taps go to the same
    // `onClick` as the rows below, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'onClick'");
    target.imgShare = finder.castView(view, R.id.img_share, "field 'imgShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view and the next six are looked up only to attach click forwarding and are not stored
    // on the target. The lookup is still required, so the layout must contain each id.
    view = finder.findRequiredView(source, R.id.frag_main_mine_relative_share_my_card, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frag_main_mine_relative_my_homepage, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frag_main_mine_goto_mydynamics, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frag_main_mine_goto_tracks, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frag_main_mine_goto_myfavorite, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frag_main_mine_goto_setting, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frag_main_mine_goto_about, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Sets all eleven fields that `bind` stored back to null. The click listeners set in `bind` stay
   * attached to their views. Code that runs after this, such as the fragment's badge update, has
   * to null-check these fields.
   */
  @Override public void unbind(T target) {
    target.ivHeader = null;
    target.tvName = null;
    target.tvPosition = null;
    target.tvTags = null;
    target.userServiceLayout = null;
    target.ivIcon = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.ivNoService = null;
    target.tvWhoLookMe = null;
    target.imgShare = null;
  }
}
