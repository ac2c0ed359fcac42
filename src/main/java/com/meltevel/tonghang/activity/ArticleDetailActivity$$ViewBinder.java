/*
 * Binds the five view fields of ArticleDetailActivity to views looked up by id in the source given
 * to bind, casting each to the field's type, and nulls those fields again in unbind. The quoted
 * strings name the field or method that ButterKnife puts in its error when a required view is
 * absent. The action icon also gets a click listener that forwards to the activity's onClick.
 */
package com.meltevel.tonghang.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class ArticleDetailActivity$$ViewBinder<T extends com.meltevel.tonghang.activity.ArticleDetailActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.main_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    // This one view feeds two bindings, so its description names both the field and onClick;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession before it
    // forwards one.
    view = finder.findRequiredView(source, R.id.activity_dynamic_info_iv_action, "field 'ivAction' and method 'onClick'");
    target.ivAction = finder.castView(view, R.id.activity_dynamic_info_iv_action, "field 'ivAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_dynamic_info_input_comment, "field 'inputComment'");
    target.inputComment = finder.castView(view, R.id.activity_dynamic_info_input_comment, "field 'inputComment'");
    view = finder.findRequiredView(source, R.id.activity_articel_detail_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.activity_articel_detail_webview, "field 'webView'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
    target.ivAction = null;
    target.inputComment = null;
    target.webView = null;
  }
}
