/*
 * Binds the detail screen's eight views into the fields of an AppDetailActivity and clears them
 * again. bind looks up each view by id in the given source and casts it to the field's type.
 * unbind sets the same eight fields back to null, so it is meant to follow bind.
 */
package com.dramevio.paisatoday;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AppDetailActivity$$ViewBinder<T extends AppDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking one of these ids fails here rather than leaving
   * a null field. The quoted text names the affected field in that failure's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_app_name, "field 'tvAppName'");
    target.tvAppName = finder.castView(view, R.id.tv_app_name, "field 'tvAppName'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.iv_app_icon, "field 'ivAppIcon'");
    target.ivAppIcon = finder.castView(view, R.id.iv_app_icon, "field 'ivAppIcon'");
    view = finder.findRequiredView(source, R.id.tv_app_name_1, "field 'tvAppName1'");
    target.tvAppName1 = finder.castView(view, R.id.tv_app_name_1, "field 'tvAppName1'");
    view = finder.findRequiredView(source, R.id.tv_app_description, "field 'tvAppDescription'");
    target.tvAppDescription = finder.castView(view, R.id.tv_app_description, "field 'tvAppDescription'");
    view = finder.findRequiredView(source, R.id.btn_open_app, "field 'btnOpenApp'");
    target.btnOpenApp = finder.castView(view, R.id.btn_open_app, "field 'btnOpenApp'");
    view = finder.findRequiredView(source, R.id.lv_rules, "field 'lvRules'");
    target.lvRules = finder.castView(view, R.id.lv_rules, "field 'lvRules'");
    view = finder.findRequiredView(source, R.id.tv_offer_warning, "field 'tvWarning'");
    target.tvWarning = finder.castView(view, R.id.tv_offer_warning, "field 'tvWarning'");
  }

  /**
   * Releases the view references taken in bind, so the activity stops holding its views and the
   * fields are unusable until the next bind.
   */
  @Override public void unbind(T target) {
    target.tvAppName = null;
    target.ivBack = null;
    target.ivAppIcon = null;
    target.tvAppName1 = null;
    target.tvAppDescription = null;
    target.btnOpenApp = null;
    target.lvRules = null;
    target.tvWarning = null;
  }
}
