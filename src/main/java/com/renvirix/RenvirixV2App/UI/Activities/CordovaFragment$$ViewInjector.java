/*
 * Binds the two views of the CordovaFragment layout to its fields by id through the finder, which
 * requires each view to be present, and reset sets both fields back to null.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

import org.apache.cordova.CordovaWebView;

public class CordovaFragment$$ViewInjector implements ButterKnife.Injector<CordovaFragment> {
  public void inject(ButterKnife.Finder finder, final CordovaFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cordovaView, "field 'cordovaWebView'");
    target.cordovaWebView = (CordovaWebView) view;
    view = finder.findRequiredView(source, R.id.mainContainer, "field 'mainContainer'");
    target.mainContainer = (RelativeLayout) view;
  }

  /**
   * Both fields stay null until inject runs again.
   */
  public void reset(CordovaFragment target) {
    target.cordovaWebView = null;
    target.mainContainer = null;
  }
}
