package com.renvirix.RenvirixV2App.UI.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvirix.RenvirixV2App.Models.PostAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the attachment thumbnails of a post. Each cell is a square ImageView of the
 * given size showing the attachment's thumbnail bitmap.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private Context mContext;
    private int mSizePx;
    private List<PostAttachment> mAttachments = new ArrayList<PostAttachment>();

    public ThumbnailAdapter(Context context, int sizePx) {
        mContext = context;
        mSizePx = sizePx;
    }

    /**
     * Replaces the shown attachments with a copy of the given list.
     */
    public void updateData(List<PostAttachment> attachments) {
        // The copy keeps later changes to the caller's list from changing getCount between
        // data-set notifications.
        mAttachments = new ArrayList<PostAttachment>(attachments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't identify an attachment across updateData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // An instanceof check and not a null check, so only ImageViews are reused. They already
        // carry the cell size and scale type.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mSizePx, mSizePx));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // If the thumbnail is null, the reused cell's old image is cleared.
        imageView.setImageBitmap(mAttachments.get(position).getThumbnail());
        return imageView;
    }
}
