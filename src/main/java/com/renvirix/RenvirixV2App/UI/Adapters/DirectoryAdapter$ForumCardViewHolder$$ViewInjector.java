/*
 * Binds the forum card holder's eight views for ButterKnife. inject resolves each id from the
 * source through the finder, one after another, and casts it to the widget type the holder field
 * declares. reset nulls the same eight fields. The quoted field names appear in the error raised
 * when an id is missing from the inflated row.
 */
package com.renvirix.RenvirixV2App.UI.Adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class DirectoryAdapter$ForumCardViewHolder$$ViewInjector implements ButterKnife.Injector<DirectoryAdapter.ForumCardViewHolder> {
  public void inject(ButterKnife.Finder finder, DirectoryAdapter.ForumCardViewHolder target, Object source) {
    View view;
    // The first missing id stops injection, so later fields stay unassigned. Each cast assumes the
    // layout uses that widget type, otherwise a ClassCastException is thrown.
    view = finder.findRequiredView(source, R.id.directoryRowForumTitle, "field 'forumHeaderText'");
    target.forumHeaderText = (TextView) view;
    view = finder.findRequiredView(source, R.id.directoryRowForumUrl, "field 'forumSecondaryText'");
    target.forumSecondaryText = (TextView) view;
    view = finder.findRequiredView(source, R.id.directoryRowForumThumbnail, "field 'forumThumbnail'");
    target.forumThumbnail = (ImageView) view;
    view = finder.findRequiredView(source, R.id.directoryRowForumToggleFavoriteButton, "field 'toggleFavoriteButton'");
    target.toggleFavoriteButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.directoryRowForumSettingsButton, "field 'settingsButton'");
    target.settingsButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.directoryRowStatsTopicsNumber, "field 'topicsNumber'");
    target.topicsNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.directoryRowStatsPostsNumber, "field 'postsNumber'");
    target.postsNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.directoryRowStatsMembersNumber, "field 'membersNumber'");
    target.membersNumber = (TextView) view;
  }

  /**
   * Only the holder's references are cleared; the views themselves are not touched.
   */
  public void reset(DirectoryAdapter.ForumCardViewHolder target) {
    target.forumHeaderText = null;
    target.forumSecondaryText = null;
    target.forumThumbnail = null;
    target.toggleFavoriteButton = null;
    target.settingsButton = null;
    target.topicsNumber = null;
    target.postsNumber = null;
    target.membersNumber = null;
  }
}
