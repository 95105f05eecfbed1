/*
 * Callbacks DirectoryFragment sends to its host for forum taps, swipe refreshes and loaded forums.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import com.renvirix.RenvirixV2App.Models.DirectoryForum;

public interface DirectoryFragmentListener {
    public void onForumClicked(DirectoryForum forum);
    public void onSwipeToRefresh();
    public void onInitialRefreshComplete();
}
