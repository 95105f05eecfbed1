/*
 * Binds the bottom-square-ad row holder for ButterKnife. inject looks up the
 * bottomSquareAdContainer id in the source view, fails if that view is absent, and casts it to
 * RelativeLayout. reset nulls the field so the holder drops the view.
 */
package com.renvirix.RenvirixV2App.UI.Adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class DirectoryAdapter$BottomSquareAdViewHolder$$ViewInjector implements ButterKnife.Injector<DirectoryAdapter.BottomSquareAdViewHolder> {
  public void inject(ButterKnife.Finder finder, DirectoryAdapter.BottomSquareAdViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottomSquareAdContainer, "field 'bottomSquareAdContainer'");
    target.bottomSquareAdContainer = (RelativeLayout) view;
  }

  public void reset(DirectoryAdapter.BottomSquareAdViewHolder target) {
    target.bottomSquareAdContainer = null;
  }
}
