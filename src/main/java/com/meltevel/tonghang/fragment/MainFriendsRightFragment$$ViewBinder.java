/*
 * Butter Knife binder for MainFriendsRightFragment: bind finds the indexable list and the
 * empty-state view in source and assigns them to the fragment's fields, and unbind sets both
 * fields back to null.
 */
package com.meltevel.tonghang.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meltevel.tonghang.R;
import com.meltevel.tonghang.widget.indexableListview.IndexableListView;

public class MainFriendsRightFragment$$ViewBinder<T extends MainFriendsRightFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.indexable_listview, "field 'mListView'");
    target.mListView = (IndexableListView) finder.castView(view, R.id.indexable_listview, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.view_empty_listview, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields drops the fragment's references to the views once it unbinds.
    target.mListView = null;
    target.emptyView = null;
  }
}
