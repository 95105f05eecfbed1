/*
 * Binds the two option icons of the media picker into MediaPickerActivity's fields, and routes
 * clicks on the take-photo and attach-photo rows to its handlers.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.view.View;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class MediaPickerActivity$$ViewInjector implements ButterKnife.Injector<MediaPickerActivity> {
  public void inject(ButterKnife.Finder finder, final MediaPickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mediaPickerTakePhotoIcon, "field \'mTakePhotoIcon\'");
    target.mTakePhotoIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.mediaPickerAttachPhotoIcon, "field \'mAttachPhotoIcon\'");
    target.mAttachPhotoIcon = (android.widget.ImageView) view;
    // The clickable rows are looked up only to attach listeners. No field holds them, so reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.mediaPickerTakePhoto, "method \'onTakePhoto\'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onTakePhoto();
        }
      });
    view = finder.findRequiredView(source, R.id.mediaPickerAttachPhoto, "method \'onAttachPhoto\'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onAttachPhoto();
        }
      });
  }

  /**
   * Clears only the two icon fields. The click listeners stay on their rows.
   */
  public void reset(MediaPickerActivity target) {
    target.mTakePhotoIcon = null;
    target.mAttachPhotoIcon = null;
  }
}
