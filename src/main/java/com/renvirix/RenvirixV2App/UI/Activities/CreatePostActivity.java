/*
 * Lets the user write a forum reply, a new topic or an edit of an existing post, with image
 * attachments, and sends it to the server URL in the PostReply passed as a JSON extra. Images come
 * from the camera or the gallery through a chooser screen, are checked against per-extension
 * upload limits, and can be opened in an image editor before sending. Send uploads attachments one
 * at a time through uploadAttachment, carrying the posthash and poststarttime from each response
 * into the next request and into createPost. Every request reuses the WebView cookies for the
 * plugin host. mThumbnails and the adapter hold the attachment list.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Helpers.CacheHelper;
import com.renvirix.RenvirixV2App.Helpers.CordovaBridge;
import com.renvirix.RenvirixV2App.Helpers.UtilsHelper;
import com.renvirix.RenvirixV2App.Models.PostAttachment;
import com.renvirix.RenvirixV2App.Models.PostReply;
import com.renvirix.RenvirixV2App.UI.Adapters.ThumbnailAdapter;
import com.renvirix.RenvirixV2App.UI.Helpers.GlideCropCircleTransformation;
import com.renvirix.RenvirixV2App.UI.Helpers.ToastHelper;
import com.renvirix.RenvirixV2App.UI.Widgets.ExpandableHeightGridView;
import com.renvirix.RenvirixV2App.UI.Widgets.YesNoDialog;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostActivity extends AppCompatActivity {
    /**
     * These request codes tell onActivityResult which launched screen is returning.
     * RESULT_CREATED_POST is the result code handed back to the caller with the topic-load
     * payload.
     */
    private static final int MEDIA_PICKER_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int IMAGE_REQUEST_CODE = 3;
    private static final int EDIT_IMAGE_REQUEST_CODE = 4;
    public static final int RESULT_CREATED_POST = 11;

    /**
     * The view fields below are assigned by the generated injector during onCreate, so they must
     * stay non-private.
     */
    @InjectView(R.id.createPostToolbar)
    Toolbar mToolbar;

    @InjectView(R.id.createPostText)
    EditText mPostText;

    @InjectView(R.id.editReasonText)
    EditText mEditReasonText;

    @InjectView(R.id.topicTitleText)
    EditText mTopicTitleText;

    @InjectView(R.id.thumbnailGridView)
    ExpandableHeightGridView mThumbnailGrid;

    @InjectView(R.id.thumbnailContainer)
    RelativeLayout mThumbnailContainer;

    @InjectView(R.id.username)
    TextView mUsername;

    @InjectView(R.id.userAvatar)
    ImageView mUserAvatar;

    /**
     * File URI string of the photo the camera is writing to. It is kept in instance state because
     * the camera result can arrive after the activity has been recreated.
     */
    private String mCurrentPhotoPath;
    /**
     * Set from each successful upload response, sent with later uploads and with the final post,
     * and reset to empty by uploadAttachmentError.
     */
    private String mPostHash;
    private String mPostStartTime;
    /**
     * Backing list for the grid. updateData is called after each change so the adapter shows the
     * new contents.
     */
    private List<PostAttachment> mThumbnails;
    private ThumbnailAdapter mThumbnailAdapter;
    private ProgressDialog mProgressDialog;
    private PostReply mPostReply;
    /**
     * Thumbnail edge in pixels, set from 90dp in onCreate and used both for cutting thumbnails and
     * for sizing the adapter's cells.
     */
    private int mThumbnailSize = 0;
    /**
     * Grid position opened in the image editor, read back when the edit result arrives. It stays
     * -1 until a thumbnail is tapped.
     */
    private int mCurrentEditAttachmentPosition = -1;
    private YesNoDialog mRemoveAttachmentDialog;
    /**
     * elapsedRealtime of the last accepted Send tap. Taps less than a second after it are ignored.
     */
    private long mSendLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        // Injection must come after setContentView so the ids can be found, and before any use of
        // the view fields.
        ButterKnife.inject(this);
        mThumbnails = new ArrayList<>();
        mThumbnailSize = UtilsHelper.getPixelsFromDp(this, 90);

        //setup toolbar
        mToolbar.setTitle("Post Reply");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //setup remove attachment dialog
        mRemoveAttachmentDialog = new YesNoDialog.Builder("Remove this attachment?")
                .yesButtonText("Remove")
                .noButtonText("Cancel")
                .build();

        mThumbnailAdapter = new ThumbnailAdapter(this, mThumbnailSize);
        mThumbnailGrid.setAdapter(mThumbnailAdapter);
        mThumbnailGrid.setExpanded(true);

        final Intent intent = getIntent();
        // Without a postReply extra, or with JSON that fails to parse, the activity finishes at
        // once, because every request needs the URLs and ids it carries.
        if (intent.hasExtra("postReply")) {
            try {
                mPostReply = new PostReply(new JSONObject(intent.getStringExtra("postReply")));

                mUsername.setText(mPostReply.getUsername());
                // append adds the PostReply text after whatever the field already holds, and
                // leaves the cursor after it.
                mPostText.append(mPostReply.getPostText());

                setAvatarImage();

                // New-topic mode reveals the title field; createPost sends its text as the title.
                if (mPostReply.isNewTopicMode()) {
                    mToolbar.setTitle("Create Topic");
                    mTopicTitleText.setVisibility(View.VISIBLE);
                }

                // populate the attachments
                if (mPostReply.isEditMode()) {
                    // Edit mode shows the reason field and downloads each existing attachment, so
                    // it can be shown and re-edited like a local image.
                    mToolbar.setTitle("Edit Post");
                    mEditReasonText.setVisibility(View.VISIBLE);

                    for (final PostAttachment pa : mPostReply.getEditAttachments()) {
                        // Each download completes on its own, so attachments join mThumbnails in
                        // completion order rather than in the order getEditAttachments returns
                        // them.
                        Glide.with(this).load(pa.getServerUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                try {
                                    // The bitmap is written as a quality-100 JPEG to a temp file
                                    // keyed by attachment id. This gives the attachment a file URI
                                    // that the editor and the uploader can read.
                                    File f = CacheHelper.getEmptyTempFile(CreatePostActivity.this, pa.getAttachmentId());
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    FileOutputStream fos = new FileOutputStream(f);
                                    try {
                                        fos.write(bitmapdata);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }

                                    pa.setThumbnail(ThumbnailUtils.extractThumbnail(resource, mThumbnailSize, mThumbnailSize));
                                    pa.setLocalUri(Uri.fromFile(f));
                                    // The attachment keeps the server data it came with. On send,
                                    // uploadAttachment skips any attachment whose existsOnServer
                                    // is true.
                                    mThumbnails.add(pa);
                                    mThumbnailAdapter.updateData(mThumbnails);

                                    showThumbnailContainer();
                                } catch (Exception e) {
                                    ToastHelper.showToast(CreatePostActivity.this, "Unexpected error occurred while loading attachments", Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                ToastHelper.showToast(CreatePostActivity.this, "Unexpected error occurred while loading attachments", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            } catch (JSONException ex) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera target path so the CAMERA_REQUEST_CODE result can still find the file
        // after recreation.
        outState.putString("current_photo_path", mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentPhotoPath = savedInstanceState.getString("current_photo_path");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_create_post_attachment:
                // The media picker only reports which option was chosen; onActivityResult then
                // opens the camera or the gallery.
                Intent intent = new Intent(this, MediaPickerActivity.class);
                startActivityForResult(intent, MEDIA_PICKER_REQUEST_CODE);
                break;
            case R.id.action_create_post_send:
                // A Send tap within 1000 ms of the last accepted one is ignored. For example, taps
                // at 5000 and 5600 ms send once (a 600 ms gap), and a later tap at 6100 ms sends
                // again (a 1100 ms gap).
                if (SystemClock.elapsedRealtime() - mSendLastClickTime >= 1000) {
                    mSendLastClickTime = SystemClock.elapsedRealtime();
                    if (doValidation()) {
                        // With attachments, a new progress dialog is made and the upload chain
                        // starts at index 0; createPost runs only when the chain passes the last
                        // item. With no attachments the post is sent straight away.
                        if (mThumbnails.size() > 0) {
                            mProgressDialog = new ProgressDialog(this);
                            uploadAttachment(0);
                        } else {
                            createPost();
                        }
                    }
                }
                break;
            case android.R.id.home:
                // Up navigation closes the screen without setting a result.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-showing dialog, then asks CacheHelper to clear its cache, where the temp
        // files for downloaded, edited and uploaded images were created.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
        CacheHelper.clearCache(this);
    }

    @OnItemClick(R.id.thumbnailGridView)
    public void onThumbnailClick(final int position) {
        File f = CacheHelper.getEmptyTempFile(this);
        if (f != null) {
            mCurrentEditAttachmentPosition = position;
            PostAttachment attachment = (PostAttachment)mThumbnailAdapter.getItem(position);
            Intent newIntent = new AviaryIntent.Builder(this)
                    .setData(attachment.getLocalUri())
                    .withOutput(f)
                    .build();
            startActivityForResult(newIntent, EDIT_IMAGE_REQUEST_CODE);
        }
    }

    @OnItemLongClick(R.id.thumbnailGridView)
    public boolean onThumbnailLongPress(final int position) {
        mRemoveAttachmentDialog.show(getSupportFragmentManager(), "removeAttachmentDialog", new YesNoDialog.Callback() {
            @Override
            public void onYesClick() {
                deleteAttachment(position);
                mThumbnails.remove(position);
                mThumbnailAdapter.updateData(mThumbnails);
                if (mThumbnails.size() == 0)
                    hideThumbnailContainer();
            }
        });
        return true;
    }

    private void createPost() {
        // Both response handlers below dismiss this blocking dialog.
        showProgressDialog(this, "Sending...", "");
        String pluginUrl = mPostReply.getPluginUrl();
        // Cookies stored by the WebView for the plugin host are copied into the HTTP client, so
        // the request runs in the same logged-in session.
        String domain = Uri.parse(pluginUrl).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(domain);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(UtilsHelper.getCookieStore(cookieString, domain));
        client.addHeader("Accept", "application/json");

        // ct is the current time in whole seconds, truncated by integer division; for example,
        // 12,345 ms becomes 12.
        Long ct = System.currentTimeMillis() / 1000;

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("ct", ct.toString());
        postParams.put("forumid", mPostReply.getSubForumId() + "");
        postParams.put("message", mPostText.getText().toString());
        // Exactly one type is sent: topic with a title, edit with the post id, or reply with the
        // topic id. New-topic mode is checked first, so it wins if both flags are set.
        if (mPostReply.isNewTopicMode()) {
            postParams.put("type", "topic");
            postParams.put("title", mTopicTitleText.getText().toString());
        } else if (mPostReply.isEditMode()) {
            postParams.put("type", "edit");
            postParams.put("relpostid", mPostReply.getEditPostId() + "");
        } else {
            postParams.put("type", "reply");
            postParams.put("topic", mPostReply.getTopicId() + "");
        }

        // The pair exists only after at least one successful upload in this send. It is the same
        // pair the uploads received and passed along.
        if (!TextUtils.isEmpty(mPostHash)) {
            postParams.put("posthash", mPostHash);
            postParams.put("poststarttime", mPostStartTime);
        }

        // The reason is sent only when it is non-empty. The field is visible only in edit mode,
        // but it is checked in every mode.
        if (!TextUtils.isEmpty(mEditReasonText.getText().toString()))
            postParams.put("reason", mEditReasonText.getText().toString());

        String url = mPostReply.getPluginUrl();
        // The action and the user id go in the query string, while the post content goes in the
        // form body.
        String query = "?req=post";
        query += "&uid=" + mPostReply.getUserId();
        query += "&ajax=1";
        url += query;

        client.post(url, new RequestParams(postParams), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Expects post.data[0] with id and topic. Any missing key falls into the
                    // catch, which only closes the dialog and leaves the screen open for another
                    // try.
                    JSONObject responseData = response.getJSONObject("post").getJSONArray("data").getJSONObject(0);
                    int postId = responseData.getInt("id");
                    int topicId = responseData.getInt("topic");

                    Intent intent = new Intent();
                    // The caller receives RESULT_CREATED_POST with a data extra built from the
                    // forum id and the new topic and post ids.
                    intent.putExtra("data", CordovaBridge.Events.loadTopic(mPostReply.getForumId(), topicId, postId).toString());
                    setResult(RESULT_CREATED_POST, intent);
                    cancelProgressDialog();
                    finish();
                } catch (Exception ex) {
                    cancelProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                try {
                    // Reads message.data[0].message from the error body to show it. A missing path
                    // or a null body is ignored, and only the dialog is closed.
                    String errorMessage = errorResponse.getJSONObject("message").getJSONArray("data").getJSONObject(0).getString("message");
                    ToastHelper.showToast(CreatePostActivity.this, errorMessage, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    //just eat up the error
                }
                cancelProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MEDIA_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The picker returns the id of the chosen menu item under selected. Any other value,
            // including the -1 default, does nothing.
            int selected = data.getIntExtra("selected", -1);
            switch (selected) {
                case R.id.mediaPickerTakePhoto:
                    launchCamera();
                    break;
                case R.id.mediaPickerAttachPhoto:
                    launchImagePicker();
                    break;
                default:
                    break;
            }
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // mCurrentPhotoPath holds the file: URI set by createCameraImageFile. The extension is
            // forced to jpg because a file URI may not yield a content type to look up.
            processImage(Uri.parse(mCurrentPhotoPath), "jpg");
        } else if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            processImage(data.getData());
        } else if (requestCode == EDIT_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Looks up the attachment at the position stored when the editor was opened.
            PostAttachment attachment = (PostAttachment)mThumbnailAdapter.getItem(mCurrentEditAttachmentPosition);
            if (attachment != null) {
                Uri editedImageUri = data.getData();

                attachment.setEdited(true);

                // deleteAttachment must run while the attachment still reports existsOnServer,
                // since it checks that before sending the request. The server URL is cleared
                // afterwards.
                if (attachment.existsOnServer()) {
                    //remove the attachment on the server if it already exists there
                    deleteAttachment(mCurrentEditAttachmentPosition);
                    attachment.setServerUrl(null);
                }

                // update is given the edited URI and the thumbnail size. notifyDataSetChanged
                // redraws the grid, because the list itself has not changed.
                attachment.update(this, editedImageUri, mThumbnailSize);

                mThumbnailAdapter.notifyDataSetChanged();
            }
        }
    }

    private void processImage(Uri imageUri) {
        processImage(imageUri, "");
    }

    private void processImage(Uri imageUri, String extension) {
        try {
            ContentResolver cr = getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // When no extension is given, it is looked up from the content type (for example,
            // image/png gives png). The extension selects the upload limit.
            String ext = TextUtils.isEmpty(extension) ? mime.getExtensionFromMimeType(cr.getType(imageUri)) : extension;
            // The whole image is decoded to check it against the limits and to cut a centred
            // square thumbnail mThumbnailSize pixels on a side.
            Bitmap fullBitmap = MediaStore.Images.Media.getBitmap(cr, imageUri);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(fullBitmap, mThumbnailSize, mThumbnailSize);
            final PostAttachment postAttachment = new PostAttachment("", thumbnail, imageUri);

            // Oversized images are flagged for resizing at upload time and are added only if the
            // user agrees. Valid ones are added at once.
            if (!isImageSizeValid(fullBitmap, ext)) {
                postAttachment.setResizeNeeded(true);
                showResizePopup(postAttachment);
            } else {
                addPostAttachment(postAttachment);
            }
        } catch (Exception ex) {
            //eat up exceptions
        }
    }

    /**
     * Scales the image to fit its extension's limit while keeping the aspect ratio; a zero width
     * or height limit leaves that side free. For example, 4000x3000 with a 1000x1000 limit gives
     * ratios 0.25 and 0.333, so the smaller, 0.25, is used and the result is 1000x750. With only a
     * width limit of 1000, 0.25 is applied to both sides. If both limits are zero the image is
     * returned unchanged. Any exception returns null, which uploadAttachment treats as an upload
     * error.
     */
    private Bitmap resizeImage(PostAttachment postAttachment) {

        try {
            String ext = postAttachment.getExtension(this);

            Bitmap fullBitmap = postAttachment.getFullBitmap(this);
            PostReply.UploadLimit uploadLimit = mPostReply.getUploadLimit(ext);

            // Both ratios are computed before the zero checks. A ratio from a zero limit is 0, and
            // it is used only in branches where its side has a nonzero limit.
            float percentageWidth = (float) uploadLimit.getWidth() / (float) fullBitmap.getWidth();
            float percentageHeight = (float) uploadLimit.getHeight() / (float)fullBitmap.getHeight();

            if (uploadLimit.getWidth() != 0 || uploadLimit.getHeight() != 0) {
                if (uploadLimit.getWidth() != 0 && uploadLimit.getHeight() == 0) {
                    int width = (int)(fullBitmap.getWidth() * percentageWidth);
                    int height = (int)(fullBitmap.getHeight() * percentageWidth);
                    fullBitmap = UtilsHelper.getResizedBitmap(fullBitmap, width, height);
                } else if (uploadLimit.getWidth() == 0 && uploadLimit.getHeight() != 0) {
                    int width = (int)(fullBitmap.getWidth() * percentageHeight);
                    int height = (int)(fullBitmap.getHeight() * percentageHeight);
                    fullBitmap = UtilsHelper.getResizedBitmap(fullBitmap, width, height);
                } else {
                    float percentage = Math.min(percentageWidth, percentageHeight);
                    int width = (int)(fullBitmap.getWidth() * percentage);
                    int height = (int)(fullBitmap.getHeight() * percentage);
                    fullBitmap = UtilsHelper.getResizedBitmap(fullBitmap, width, height);
                }
            }

            return fullBitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Asks before using an oversized image. Yes adds the flagged attachment; No discards it.
     */
    private void showResizePopup(final PostAttachment postAttachment) {
        new AlertDialog.Builder(this)
                .setTitle("Resize Image")
                .setMessage("Your image is too large and will be resized, do you still wish to use this image?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addPostAttachment(postAttachment);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Adds the attachment, refreshes the grid and makes sure the thumbnail strip is visible.
     */
    private void addPostAttachment(PostAttachment postAttachment) {
        mThumbnails.add(postAttachment);
        mThumbnailAdapter.updateData(mThumbnails);
        showThumbnailContainer();
    }

    /**
     * Handles the attachment at position, then starts the next one from the response callback, so
     * uploads run strictly one after another. Past the last item it closes the dialog and calls
     * createPost. Attachments already on the server are skipped without a request. Any failure
     * ends the chain through uploadAttachmentError, and the post is not sent.
     */
    private void uploadAttachment(final int position) {
        mProgressDialog.setTitle("Uploading...");
        // The counter is one-based; position 0 of 3 reads "Attachment 1 of 3".
        mProgressDialog.setMessage("Attachment " + (position + 1) + " of " + mThumbnailAdapter.getCount());

        // The dialog is set up and shown once per chain. Later calls only update its text and
        // progress.
        if (!mProgressDialog.isShowing() && !this.isFinishing()) {
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
        }

        // Progress restarts at 0 of 100 for each attachment. Once the JPEG size is known, the max
        // becomes its byte count so onProgress can pass bytesWritten directly.
        mProgressDialog.onStart();
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        final PostAttachment postAttachment = (PostAttachment) mThumbnailAdapter.getItem(position);
        if (postAttachment.existsOnServer()) {
            // A skipped last item still ends the chain with createPost. For example, with 2 items
            // both on the server, position 0 moves on to 1, which then posts.
            if ((position + 1) == mThumbnailAdapter.getCount()) {
                cancelProgressDialog();
                createPost();
            } else {
                uploadAttachment(position + 1);
            }
        } else {
            String pluginUrl = mPostReply.getPluginUrl();
            String domain = Uri.parse(pluginUrl).getHost();
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieString = cookieManager.getCookie(domain);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setCookieStore(UtilsHelper.getCookieStore(cookieString, domain));
            client.addHeader("Accept", "application/json");

            String url = mPostReply.getPluginUrl();
            String query = "?v=2&req=post";
            query += "&uid=" + mPostReply.getUserId();
            query += "&ajax=1";
            query += "&type=upload";

            // A new-topic upload is scoped by sub-forum id, any other by topic id. Edit mode also
            // adds the post id.
            if (mPostReply.isNewTopicMode()) {
                query += "&forumid=" + mPostReply.getSubForumId();
            } else {
                query += "&topic=" + mPostReply.getTopicId();
            }

            if (mPostReply.isEditMode()) {
                query += "&post=" + mPostReply.getEditPostId();
            }

            // After the first successful upload, later uploads send the returned pair so they
            // belong to the same set.
            if (!TextUtils.isEmpty(mPostHash)) {
                query += "&posthash=" + mPostHash;
                query += "&poststarttime=" + mPostStartTime;
            }

            url += query;

            try {
                File f = CacheHelper.getEmptyTempFile(this);
                Bitmap fullBitmap;
                // Flagged images are scaled to fit the limit, and others are sent full size. Both
                // are recompressed as quality-100 JPEG, whatever their original format.
                if (postAttachment.isResizeNeeded()) {
                    fullBitmap = resizeImage(postAttachment);
                } else {
                    fullBitmap = postAttachment.getFullBitmap(this);
                }

                if (fullBitmap == null) {
                    uploadAttachmentError();
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    mProgressDialog.setMax(bitmapdata.length);
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        fos.write(bitmapdata);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    RequestParams postParams = new RequestParams();
                    // The image goes in the files[] part with a rotation of 0.
                    postParams.put("files[]", f);
                    postParams.put("rotations[]", "0");
                    client.post(url, postParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            mProgressDialog.setProgress((int) bytesWritten);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            String result = response.optString("result");
                            JSONArray attachmentIds = response.optJSONArray("ids");
                            JSONObject assign = response.optJSONObject("assign");
                            // Success needs result "Done" (any case), a first id that is present
                            // and not -1, and an assign object. Anything else is treated as an
                            // error even on HTTP success. The new pair replaces the old one before
                            // the next step.
                            if (result.equalsIgnoreCase("Done") && attachmentIds != null && attachmentIds.optInt(0, -1) != -1 && assign != null) {
                                mPostHash = assign.optString("posthash");
                                mPostStartTime = assign.optString("poststarttime");
                                if ((position + 1) == mThumbnailAdapter.getCount()) {
                                    cancelProgressDialog();
                                    createPost();
                                } else {
                                    uploadAttachment(position + 1);
                                }
                            } else {
                                uploadAttachmentError();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            // This handles a body that was not parsed as JSON. It carries no ids
                            // or posthash, so even one that says "Done" ends the chain as an error.
                            if (mProgressDialog != null) {
                                uploadAttachmentError();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Every failure variant, whether text, JSON object or JSON array, ends
                            // the chain the same way.
                            uploadAttachmentError();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            uploadAttachmentError();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            uploadAttachmentError();
                        }
                    });
                }
            } catch (Exception ex) {
                uploadAttachmentError();
            }
        }
    }

    /**
     * Sends a delete request for an attachment that exists on the server, identified by attachment
     * id, user id and edit post id. The empty handler ignores the outcome. Attachments that exist
     * only locally need no request.
     */
    private void deleteAttachment(final int position) {
        final PostAttachment postAttachment = (PostAttachment) mThumbnailAdapter.getItem(position);
        if (postAttachment.existsOnServer()) {
            String pluginUrl = mPostReply.getPluginUrl();
            String domain = Uri.parse(pluginUrl).getHost();
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieString = cookieManager.getCookie(domain);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setCookieStore(UtilsHelper.getCookieStore(cookieString, domain));
            client.addHeader("Accept", "application/json");

            String url = mPostReply.getPluginUrl();
            String query = "?v=2&req=post&ajax=1&type=deleteattachment&delete=" + postAttachment.getAttachmentId();
            query += "&uid=" + mPostReply.getUserId();
            query += "&editpost=" + mPostReply.getEditPostId();

            url += query;

            client.post(url, new JsonHttpResponseHandler() {

            });
        }
    }

    /**
     * An image passes unless it exceeds a nonzero limit; zero means no limit for that measure, and
     * with no limit for the extension everything passes. For example, height 1000 with width 0 and
     * size 0 rejects a 1200-pixel-tall image of any width. Size is compared with getByteCount, the
     * decoded in-memory size, not the file size.
     */
    private boolean isImageSizeValid(Bitmap bitmap, String extension) {
        PostReply.UploadLimit uploadLimit = mPostReply.getUploadLimit(extension);
        if (uploadLimit != null) {
            return (!((bitmap.getHeight() > uploadLimit.getHeight()) && (uploadLimit.getHeight() != 0))) &&
                    (!((bitmap.getWidth() > uploadLimit.getWidth()) && (uploadLimit.getWidth() != 0))) &&
                    (!((bitmap.getByteCount() > uploadLimit.getSize()) && uploadLimit.getSize() != 0));
        } else {
            return true;
        }
    }

    /**
     * Runs only if some app handles image capture. The photo goes to the file created here, and
     * onActivityResult reads it from mCurrentPhotoPath rather than from the returned intent.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createCameraImageFile();
            } catch (IOException ex) {
                // show error message
                ToastHelper.showToast(this, "Error occurred while saving the image, please try again.", Toast.LENGTH_LONG);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    /**
     * Any image type can be picked. The returned URI goes to processImage, which looks up its
     * extension from the content type.
     */
    private void launchImagePicker() {
        Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getImageIntent.setType("image/*");
        if (getImageIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(getImageIntent, IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Only changes visibility when the view is not already visible.
     */
    private void showThumbnailContainer() {
        if (mThumbnailContainer.getVisibility() != View.VISIBLE)
            mThumbnailContainer.setVisibility(View.VISIBLE);
    }

    private void hideThumbnailContainer() {
        if (mThumbnailContainer.getVisibility() == View.VISIBLE)
            mThumbnailContainer.setVisibility(View.GONE);
    }

    /**
     * Creates a uniquely named .jpg in the public Pictures directory, with a timestamp prefix. As
     * a side effect it records the file's URI in mCurrentPhotoPath.
     */
    private File createCameraImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The file: scheme lets Uri.parse in onActivityResult rebuild a file URI from this string.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Loads the avatar cropped to a circle. If that fails, the bundled default avatar is loaded
     * into the same view with the same crop.
     */
    private void setAvatarImage() {
        final GlideCropCircleTransformation crop = new GlideCropCircleTransformation(Glide.get(this).getBitmapPool());
        Glide.with(this).load(mPostReply.getAvatarUrl())
                .bitmapTransform(crop)
                .into(new GlideDrawableImageViewTarget(mUserAvatar) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Glide.with(CreatePostActivity.this).load(R.drawable.default_avatar).bitmapTransform(crop).into(this.view);
                    }
                });
    }

    /**
     * Closes the dialog, tells the user, and clears the hash pair, so the next send starts without
     * the pair from the failed chain.
     */
    private void uploadAttachmentError() {
        cancelProgressDialog();
        ToastHelper.showToast(CreatePostActivity.this, "There was a problem uploading your image. Please try again.", Toast.LENGTH_LONG);
        mPostHash = "";
        mPostStartTime = "";
    }

    private boolean doValidation() {
        return true;
    }

    //region: Dialog Helper Methods

    private void cancelProgressDialog() {
        // Does nothing when no dialog exists, when it is not showing, or when the activity is
        // finishing.
        if (mProgressDialog != null) {
            if (!this.isFinishing() && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    /**
     * Replaces mProgressDialog with a newly shown dialog unless the activity is finishing, in
     * which case the old reference is kept.
     */
    private void showProgressDialog(Context context, CharSequence title, CharSequence message) {
        if (!this.isFinishing()) {
            mProgressDialog = ProgressDialog.show(context, title, message);
        }
    }

    //endregion

}
