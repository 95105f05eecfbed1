/*
 * Binds the create-post screen's views into the activity's fields by resource id. It also routes
 * taps and long presses on the thumbnail grid to the activity's handlers. inject fills the fields
 * in order, and reset sets them back to null.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.UI.Widgets.ExpandableHeightGridView;

/**
 * ButterKnife.inject calls this with the activity as both target and view source. The fields are
 * assigned directly, so they cannot be private.
 */
public class CreatePostActivity$$ViewInjector implements ButterKnife.Injector<CreatePostActivity> {
  public void inject(ButterKnife.Finder finder, final CreatePostActivity target, Object source) {
    View view;
    // Each lookup names the field, so a missing id fails with a message saying which binding
    // broke. Each view is cast straight to the field's type, so a layout element of another type
    // throws ClassCastException.
    view = finder.findRequiredView(source, R.id.createPostToolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.createPostText, "field 'mPostText'");
    target.mPostText = (EditText) view;
    view = finder.findRequiredView(source, R.id.editReasonText, "field 'mEditReasonText'");
    target.mEditReasonText = (EditText) view;
    view = finder.findRequiredView(source, R.id.topicTitleText, "field 'mTopicTitleText'");
    target.mTopicTitleText = (EditText) view;
    view = finder.findRequiredView(source, R.id.thumbnailGridView, "field 'mThumbnailGrid', method 'onThumbnailClick', and method 'onThumbnailLongPress'");
    target.mThumbnailGrid = (ExpandableHeightGridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the item position is passed on; the parent, the clicked view and the row id are
          // dropped.
          target.onThumbnailClick(p2);
        }
      }
    );
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The activity's boolean is returned as is; true marks the long press as consumed.
          return target.onThumbnailLongPress(p2);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.thumbnailContainer, "field 'mThumbnailContainer'");
    target.mThumbnailContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = (TextView) view;
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'mUserAvatar'");
    target.mUserAvatar = (ImageView) view;
  }

  /**
   * Clears every field that inject assigned, so the activity no longer holds the views.
   */
  public void reset(CreatePostActivity target) {
    target.mToolbar = null;
    target.mPostText = null;
    target.mEditReasonText = null;
    target.mTopicTitleText = null;
    target.mThumbnailGrid = null;
    target.mThumbnailContainer = null;
    target.mUsername = null;
    target.mUserAvatar = null;
  }
}
