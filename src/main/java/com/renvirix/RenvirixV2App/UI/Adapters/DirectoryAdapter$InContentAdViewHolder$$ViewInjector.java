/*
 * Binds the in-content ad row holder for ButterKnife. inject finds inContentAdContainer in the
 * source, raising an error that names the field if it is missing, and casts it to RelativeLayout.
 * reset clears the field.
 */
package com.renvirix.RenvirixV2App.UI.Adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class DirectoryAdapter$InContentAdViewHolder$$ViewInjector implements ButterKnife.Injector<DirectoryAdapter.InContentAdViewHolder> {
  public void inject(ButterKnife.Finder finder, DirectoryAdapter.InContentAdViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.inContentAdContainer, "field 'inContentAdContainer'");
    target.inContentAdContainer = (RelativeLayout) view;
  }

  public void reset(DirectoryAdapter.InContentAdViewHolder target) {
    target.inContentAdContainer = null;
  }
}
