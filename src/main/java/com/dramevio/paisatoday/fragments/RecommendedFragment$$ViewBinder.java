/*
 * Fills RecommendedFragment's lvApps and progressBar with the views found by id in the given
 * source. findRequiredView fails if either is missing, and unbind sets both back to null.
 */
package com.dramevio.paisatoday.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dramevio.paisatoday.R;

public class RecommendedFragment$$ViewBinder<T extends com.dramevio.paisatoday.fragments.RecommendedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_apps, "field 'lvApps'");
    target.lvApps = finder.castView(view, R.id.lv_apps, "field 'lvApps'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
  }

  /**
   * Nulling progressBar here is what lets RecommendedFragment's callbacks tell that the view is
   * gone.
   */
  @Override public void unbind(T target) {
    target.lvApps = null;
    target.progressBar = null;
  }
}
