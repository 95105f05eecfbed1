/*
 * Binds the dashboard layout's views into the activity's fields by id and wires the toolbar click
 * to the activity. inject looks up each view in source through the finder. If a required id is
 * absent, the lookup fails and its error includes the given description. reset sets the same seven
 * fields back to null so the activity no longer holds those views.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.UI.Widgets.SlidingTabLayout;

public class DashboardActivity$$ViewInjector implements ButterKnife.Injector<DashboardActivity> {
  public void inject(ButterKnife.Finder finder, final DashboardActivity target, Object source) {
    // The description string only labels the field or method in the error raised when R.id.pager
    // is missing.
    View pagerView = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = ((ViewPager)pagerView);
    View toolbarView = finder.findRequiredView(source, R.id.mainToolbar, "field 'mToolbar' and method 'onToolbarClicked'");
    target.mToolbar = ((Toolbar)toolbarView);
    // Clicks pass through a debouncing listener before reaching onToolbarClicked, so the
    // activity's tap counter only sees clicks that get through it.
    toolbarView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View view) {
        target.onToolbarClicked();
      }
    });
    target.mDashboardTabs = ((SlidingTabLayout)finder.findRequiredView(source, R.id.dashboardTabs, "field 'mDashboardTabs'"));
    target.cordovaLoadingCover = ((RelativeLayout)finder.findRequiredView(source, R.id.cordovaLoadingCover, "field 'cordovaLoadingCover'"));
    target.cordovaLoadingText = ((TextView)finder.findRequiredView(source, R.id.cordovaLoadingText, "field 'cordovaLoadingText'"));
    target.cordovaLoadingImage = ((ImageView)finder.findRequiredView(source, R.id.cordovaLoadingImage, "field 'cordovaLoadingImage'"));
    target.dashboardProgressBar = ((ProgressBar)finder.findRequiredView(source, R.id.dashboardProgressBar, "field 'dashboardProgressBar'"));
  }
  
  /**
   * Only the fields are cleared; the click listener set on the toolbar in inject is left on that
   * view.
   */
  public void reset(DashboardActivity target) {
    target.mViewPager = null;
    target.mToolbar = null;
    target.mDashboardTabs = null;
    target.cordovaLoadingCover = null;
    target.cordovaLoadingText = null;
    target.cordovaLoadingImage = null;
    target.dashboardProgressBar = null;
  }
}
