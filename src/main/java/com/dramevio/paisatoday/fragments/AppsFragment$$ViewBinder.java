/*
 * Looks up the list and progress views for an AppsFragment by id and assigns them to its fields,
 * failing if either is absent. unbind clears both fields to null, which AppsFragment checks before
 * it handles late responses.
 */
package com.dramevio.paisatoday.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dramevio.paisatoday.R;

public class AppsFragment$$ViewBinder<T extends com.dramevio.paisatoday.fragments.AppsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_apps, "field 'lvApps'");
    target.lvApps = finder.castView(view, R.id.lv_apps, "field 'lvApps'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    target.lvApps = null;
    target.progressBar = null;
  }
}
