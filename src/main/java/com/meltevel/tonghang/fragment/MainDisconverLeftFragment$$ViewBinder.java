/*
 * Connects MainDisconverLeftFragment to its inflated views. bind looks up the preferences text
 * view and stores it in the target's field, then wires the set-preferences button to the target's
 * click method. unbind clears that field so the target no longer holds the view.
 */
package com.meltevel.tonghang.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltevel.tonghang.R;

public class MainDisconverLeftFragment$$ViewBinder<T extends com.meltevel.tonghang.fragment.MainDisconverLeftFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frag_main_disconver_tv_preferences, "field 'tvPreferences'");
    target.tvPreferences = finder.castView(view, R.id.frag_main_disconver_tv_preferences, "field 'tvPreferences'");
    view = finder.findRequiredView(source, R.id.frag_main_disconver_btn_set_preferences, "method 'actionSetPreferences'");
    // The debouncing listener filters out rapid repeat taps before forwarding the click to the
    // target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.actionSetPreferences(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.tvPreferences = null;
  }
}
