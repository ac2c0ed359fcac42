/*
 * Connects the preferences screen to its layout. bind looks up the two flow layouts and the
 * other-cities text by id, stores them in the activity's fields, and sends clicks on the text to
 * actionSelectOtherCitys; unbind clears the same three fields.
 */
package com.meltevel.tonghang.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvolor.base.widget.FlowLayout;
import com.meltevel.tonghang.R;

public class SetPerferencesActivity$$ViewBinder<T extends SetPerferencesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the layout, so
    // after bind returns each of these fields holds its view.
    view = finder.findRequiredView(source, R.id.activity_first_edit_myinfo_flowlayout_citys, "field 'flowLayoutCitys'");
    target.flowLayoutCitys = finder.castView(view, R.id.activity_first_edit_myinfo_flowlayout_citys, "field 'flowLayoutCitys'");
    view = finder.findRequiredView(source, R.id.activity_first_edit_myinfo_flowlayout_hangye, "field 'flowLayoutHangye'");
    target.flowLayoutHangye = finder.castView(view, R.id.activity_first_edit_myinfo_flowlayout_hangye, "field 'flowLayoutHangye'");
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
    // Clearing the fields lets the activity drop its view references; the click listener set in
    // bind is left on the view.
    target.flowLayoutCitys = null;
    target.flowLayoutHangye = null;
    target.tvSelectOtherCitys = null;
  }
}
