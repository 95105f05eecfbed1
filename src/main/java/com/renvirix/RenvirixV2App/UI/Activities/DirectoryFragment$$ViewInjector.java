/*
 * Binds the directory list and the swipe refresh view into DirectoryFragment and sends list item
 * clicks to its onForumClicked with the row position. reset clears both fields.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.UI.Widgets.SwipeToRefresh;

public class DirectoryFragment$$ViewInjector implements ButterKnife.Injector<DirectoryFragment> {
  public void inject(ButterKnife.Finder finder, final DirectoryFragment target, Object source) {
    View listView = finder.findRequiredView(source, R.id.directoryList, "field 'directoryList' and method 'onForumClicked'");
    target.directoryList = ((ListView)listView);
    ((AdapterView)listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onForumClicked(position);
      }
    });
    View refreshView = finder.findRequiredView(source, R.id.refreshDirectory, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = ((SwipeToRefresh)refreshView);
  }
  
  /**
   * Only the fields are cleared; the item click listener stays on the list view.
   */
  public void reset(DirectoryFragment target) {
    target.directoryList = null;
    target.swipeRefreshLayout = null;
  }
}
