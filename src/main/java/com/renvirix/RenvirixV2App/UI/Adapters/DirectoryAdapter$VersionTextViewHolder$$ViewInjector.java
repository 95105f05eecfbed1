/*
 * Binds the version-text row holder for ButterKnife. inject finds appVersionText in the source and
 * casts it to TextView, erroring with the field name if it is absent. reset sets the field back to
 * null.
 */
package com.renvirix.RenvirixV2App.UI.Adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class DirectoryAdapter$VersionTextViewHolder$$ViewInjector implements ButterKnife.Injector<DirectoryAdapter.VersionTextViewHolder> {
  public void inject(ButterKnife.Finder finder, DirectoryAdapter.VersionTextViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appVersionText, "field 'appVersionText'");
    target.appVersionText = (TextView) view;
  }

  public void reset(DirectoryAdapter.VersionTextViewHolder target) {
    target.appVersionText = null;
  }
}
