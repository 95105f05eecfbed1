/*
 * Tracks one image attachment of a post along with its thumbnail and edit state. The image is
 * either already on the server (a server URL) or picked locally (a URI). update stores a new URI,
 * decodes the full image through getFullBitmap and crops a thumbnail from it. getExtension names
 * the file type for that URI.
 */
package com.renvirix.RenvirixV2App.Models;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class PostAttachment {
    private String attachmentId;
    private String serverUrl;
    private Bitmap thumbnail;
    private Uri localUri;
    private boolean resizeNeeded;
    private boolean edited;

    public String getAttachmentId() {
        return this.attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * An attachment counts as uploaded once it has a non-empty server URL. A local pick created
     * with a null URL reports false.
     */
    public boolean existsOnServer() {
        return !TextUtils.isEmpty(getServerUrl());
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public boolean isResizeNeeded() {
        return resizeNeeded;
    }

    public void setResizeNeeded(boolean resizeNeeded) {
        this.resizeNeeded = resizeNeeded;
    }

    /**
     * Tries the content resolver first. If that throws, it treats the URI's string as a file path
     * and decodes that instead. Returns null when both attempts fail.
     */
    public Bitmap getFullBitmap(Context context) {
        Bitmap bitmap;
        try {
            ContentResolver cr = context.getContentResolver();
            bitmap = MediaStore.Images.Media.getBitmap(cr, this.getLocalUri());
        } catch (Exception e) {
            //if couldn't get bitmap from uri, try just getting from file
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder for 8 bits per channel with alpha.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(this.getLocalUri().toString(), options);
            } catch (Exception e1) {
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Maps the resolver's MIME type to an extension, e.g. image/png gives png. If that throws, the
     * URI's last path segment is used instead. A null or empty result becomes jpg.
     */
    public String getExtension(Context context) {
        String extension;

        try {
            ContentResolver cr = context.getContentResolver();
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(this.getLocalUri()));
        } catch (Exception e) {
            extension = this.getLocalUri().getLastPathSegment();
        }

        if (TextUtils.isEmpty(extension)) {
            extension = "jpg"; //If can't find extension, guess it's jpg
        }

        return extension;
    }

    public void update(Context context, Uri fileUri, int thumbMaxDimensionsPx) {
        // Must come before getFullBitmap, which decodes whatever getLocalUri returns.
        this.setLocalUri(fileUri);
        Bitmap fullBitmap = getFullBitmap(context);
        // Scales and center-crops to a square of thumbMaxDimensionsPx on each side, so 200 gives a
        // 200 by 200 thumbnail.
        this.setThumbnail(ThumbnailUtils.
                extractThumbnail(fullBitmap, thumbMaxDimensionsPx, thumbMaxDimensionsPx));
    }

    public PostAttachment(String serverUrl, Bitmap thumbnail, Uri localUri) {
        this.serverUrl = serverUrl;
        this.thumbnail = thumbnail;
        this.localUri = localUri;
        edited = false;
    }
}
