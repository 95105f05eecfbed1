/*
 * Offers two choices, take a photo or attach one, and returns the choice to the caller. Each tap
 * sets RESULT_OK with an int extra "selected" holding the tapped row's view id, then finishes.
 * Both icons are tinted gray in onCreate.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvirix.RenvirixV2App.R;

public class MediaPickerActivity extends FragmentActivity {
    @InjectView(R.id.mediaPickerTakePhotoIcon)
    ImageView mTakePhotoIcon;
    @InjectView(R.id.mediaPickerAttachPhotoIcon)
    ImageView mAttachPhotoIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        ButterKnife.inject(this);

        setIcon(mTakePhotoIcon, R.drawable.ic_camera_alt_white_24dp);
        setIcon(mAttachPhotoIcon, R.drawable.ic_image_white_24dp);
    }

    @OnClick(R.id.mediaPickerTakePhoto)
    public void onTakePhoto() {
        Intent intent = new Intent();
        // The value is the view id itself, so the caller compares "selected" with
        // R.id.mediaPickerTakePhoto or R.id.mediaPickerAttachPhoto.
        intent.putExtra("selected", R.id.mediaPickerTakePhoto);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.mediaPickerAttachPhoto)
    public void onAttachPhoto() {
        Intent intent = new Intent();
        intent.putExtra("selected", R.id.mediaPickerAttachPhoto);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * MULTIPLY with an opaque gray multiplies each channel, so white pixels become 0x5B5B5B and
     * the white icons show gray, while the icon's own alpha is kept. A null drawable leaves the
     * ImageView unchanged.
     */
    private void setIcon(ImageView imageView, int resourceId) {
        Drawable drawable = getResources().getDrawable(resourceId);
        if (drawable != null) {
            drawable.setColorFilter(0xFF5B5B5B, PorterDuff.Mode.MULTIPLY);
            imageView.setImageDrawable(drawable);
        }
    }
}
