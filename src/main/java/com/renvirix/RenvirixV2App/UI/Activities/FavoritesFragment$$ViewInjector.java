/*
 * Binds the favorites fragment's list and empty-state message into its fields, and routes list
 * item clicks to onForumClicked. Only the clicked position p2 is passed on. onForumClicked then
 * reads the item at that position from its own adapter, so the position has to match the adapter's
 * indexing.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class FavoritesFragment$$ViewInjector implements ButterKnife.Injector<FavoritesFragment> {
  public void inject(ButterKnife.Finder finder, final FavoritesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.directoryList, "field \'directoryList\' and method \'onForumClicked\'");
    target.directoryList = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        android.widget.AdapterView<?> p0,
        android.view.View p1,
        int p2,
        long p3
      ) {
        target.onForumClicked(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.noFavoritesMessage, "field \'noFavoritesMessage\'");
    target.noFavoritesMessage = (TextView) view;
  }

  public void reset(FavoritesFragment target) {
    target.directoryList = null;
    target.noFavoritesMessage = null;
  }
}
