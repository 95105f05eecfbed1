/*
 * Drives the post composer end to end. Each test starts a dashboard and opens a forum's web view,
 * then plays the page by executing CordovaBridge actions and answering the prompt handshake, which
 * makes the plugin start CreatePostActivity with the given post data. The test then acts as the
 * user on the composer's toolbar, picker, dialogs and thumbnail grid, and as the apps that answer
 * its intents. It checks what the local server recorded in posts() and uploads(), and what message
 * is queued for the page. openComposer fills the fields dashboard, webView, bridgeSecret and
 * composerIntent, and pageReceives reads them, so pageReceives only works after openComposer in
 * the same test.
 */
package com.renvirix.RenvirixV2App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirix.RenvirixV2App.UI.Activities.CreatePostActivity;
import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;
import com.renvirix.RenvirixV2App.UI.Activities.MediaPickerActivity;

import com.renvirix.stubs.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The post composer as the forum's web app opens it through the CordovaBridge plugin, with the
 * host's camera, gallery and image editor played by the test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CreatePostJobsTest.RealMediaBitmaps.class)
public class CreatePostJobsTest extends AppTestBase {
    /**
     * Base of every forum path on the local server; attachment, avatar and plugin URLs are all
     * built from it.
     */
    private static final String FORUM = "http://localhost:" + StubServer.DEFAULT_PORT + "/forum/";

    private DashboardActivity dashboard;
    private CordovaWebView webView;
    /**
     * Returned by the gap_init prompt; each later gap_poll prompt must quote it.
     */
    private int bridgeSecret;
    /**
     * Kept so the composer's result can be delivered to the dashboard as the answer to this very
     * request.
     */
    private Intent composerIntent;

    @Test
    public void replyIsPostedAndTheWebAppIsToldToLoadTheTopic() throws Exception {
        // topicId 555 is non-zero, so loadReplyPopup opens a reply with the title field hidden.
        CreatePostActivity composer = openComposer("loadReplyPopup", postReply(555));
        assertEquals("Post Reply", toolbar(composer).getTitle().toString());
        TextView username = composer.findViewById(R.id.username);
        assertEquals("rider", username.getText().toString());
        EditText text = composer.findViewById(R.id.createPostText);
        assertEquals("[quote]Hi[/quote]", text.getText().toString());
        assertEquals(View.GONE, composer.findViewById(R.id.topicTitleText).getVisibility());

        text.append(" Agreed.");
        send(composer);
        // finish() marks the activity as finishing, which is the sign that the whole send round
        // trip succeeded.
        waitFor("the post to be sent", composer::isFinishing);

        // The first recorded post, since each test starts from a fresh copy of the server's data.
        Map<String, String> post = server.posts().get(0);
        assertEquals("reply", post.get("type"));
        assertEquals("555", post.get("topic"));
        assertEquals("[quote]Hi[/quote] Agreed.", post.get("message"));
        // The page is told the forum id opened in openComposer, the topic and the post id the
        // server assigned.
        assertEquals("{\"type\":\"topic\",\"forumsiteId\":101,\"id\":555,\"postId\":"
                + post.get("id") + "}", pageReceives(composer).toString());
    }

    @Test
    public void newTopicNeedsATitleAndIsPostedWithIt() throws Exception {
        // The topic id is removed entirely, so the composer gets no topic to reply to.
        JSONObject reply = postReply(0);
        reply.remove("topicId");
        CreatePostActivity composer = openComposer("loadCreateTopicPopup", reply);
        assertEquals("Create Topic", toolbar(composer).getTitle().toString());
        EditText title = composer.findViewById(R.id.topicTitleText);
        assertEquals(View.VISIBLE, title.getVisibility());

        // The empty title is refused with a toast: the composer stays open and no post reaches the
        // server.
        send(composer);
        waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter a title for your topic.", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        assertTrue(server.posts().isEmpty());

        title.setText("Carb tuning");
        send(composer);
        waitFor("the topic to be created", composer::isFinishing);
        Map<String, String> post = server.posts().get(0);
        assertEquals("topic", post.get("type"));
        assertEquals("Carb tuning", post.get("title"));
        // The page is told the new topic's id exactly as the server recorded it.
        assertEquals(Integer.parseInt(post.get("topic")), pageReceives(composer).getInt("id"));
    }

    @Test
    public void editLoadsTheAttachmentsAndPostsTheEditWithItsReason() throws Exception {
        // The attachment and the original reply are created directly over HTTP, as the web app
        // would, so the edit has an existing post and attachment to work on.
        String attachment = upload(image(120, 80, Color.BLUE, CompressFormat.JPEG));
        String postId = new JSONObject(call("", "application/x-www-form-urlencoded",
                "type=reply&topic=555&message=Old".getBytes(StandardCharsets.UTF_8)))
                .getJSONObject("post").getJSONArray("data").getJSONObject(0).getString("id");
        // editData switches the composer from reply to edit, which shows the reason field.
        CreatePostActivity composer = openComposer("loadReplyPopup",
                postReply(555).put("editData", editData(postId, attachment)));
        assertEquals("Edit Post", toolbar(composer).getTitle().toString());
        assertEquals(View.VISIBLE, composer.findViewById(R.id.editReasonText).getVisibility());
        GridView grid = composer.findViewById(R.id.thumbnailGridView);
        // Attachments load asynchronously from their URLs, so the grid is polled until its one
        // cell appears.
        waitFor("the attachment to load", () -> grid.getCount() == 1);
        assertEquals(View.VISIBLE, composer.findViewById(R.id.thumbnailContainer).getVisibility());
        assertEquals(Color.BLUE, thumbnailColor(grid, 0));

        ((EditText) composer.findViewById(R.id.editReasonText)).setText("typo");
        send(composer);
        waitFor("the edit to be sent", composer::isFinishing);
        // Index 1 because the reply made above is post 0.
        Map<String, String> edit = server.posts().get(1);
        assertEquals("edit", edit.get("type"));
        assertEquals(postId, edit.get("relpostid"));
        assertEquals("typo", edit.get("reason"));
    }

    @Test
    public void photosAreAttachedAndOversizedOnesResizedOnlyWhenAccepted() throws Exception {
        CreatePostActivity composer = openComposer("loadReplyPopup", postReply(555));
        GridView grid = composer.findViewById(R.id.thumbnailGridView);

        // 800x600 exceeds the jpg limit of 300x400 from postReply, so the resize dialog appears;
        // declining drops the photo instead of attaching it at full size.
        takePhoto(composer, 800, 600);
        answerResize(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, grid.getCount());
        assertEquals(View.GONE, composer.findViewById(R.id.thumbnailContainer).getVisibility());

        takePhoto(composer, 800, 600);
        // Accepting scales the image to fit both limits and keeps its aspect ratio. The width
        // factor 300/800 = 0.375 is the tighter one, giving 300x225.
        answerResize(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, grid.getCount());
        assertEquals(View.VISIBLE, composer.findViewById(R.id.thumbnailContainer).getVisibility());

        // 100x100 is within the limits, so it is attached as is with no dialog.
        pickFromGallery(composer, galleryImage(100, 100, Color.GREEN, CompressFormat.JPEG));
        assertEquals(2, grid.getCount());

        send(composer);
        waitFor("the post to be sent", composer::isFinishing);
        // Upload order follows attachment order, so the first id is the resized photo.
        List<String> ids = uploadedIds();
        assertEquals("300x225", storedSize(ids.get(0)));
        assertEquals("100x100", storedSize(ids.get(1)));
    }

    @Test
    public void uploadLimitsAreThoseOfTheImagesTypeWithZeroForNoLimit() throws Exception {
        JSONObject reply = postReply(555);
        // Limits are looked up by the image's type, and zero means no limit on that dimension, so
        // png is capped only in width and webp only in height.
        reply.getJSONObject("uploadLimits")
                .put("png", new JSONObject().put("width", 200).put("height", 0).put("size", 0))
                .put("webp", new JSONObject().put("width", 0).put("height", 150).put("size", 0));
        CreatePostActivity composer = openComposer("loadReplyPopup", reply);
        GridView grid = composer.findViewById(R.id.thumbnailGridView);

        // The 150x600 png is under 200 wide and has no height limit, so no resize dialog appears.
        pickFromGallery(composer, galleryImage(150, 600, Color.GREEN, CompressFormat.PNG));
        assertEquals(1, grid.getCount());
        // The 800x400 png scales by 200/800 = 0.25, to 200x100.
        pickFromGallery(composer, galleryImage(800, 400, Color.GREEN, CompressFormat.PNG));
        answerResize(AlertDialog.BUTTON_POSITIVE);
        // The 400x800 webp scales by 150/800, to 75x150.
        pickFromGallery(composer, galleryImage(400, 800, Color.GREEN, CompressFormat.WEBP));
        answerResize(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, grid.getCount());

        send(composer);
        waitFor("the post to be sent", composer::isFinishing);
        List<String> ids = uploadedIds();
        assertEquals("150x600", storedSize(ids.get(0)));
        assertEquals("200x100", storedSize(ids.get(1)));
        assertEquals("75x150", storedSize(ids.get(2)));
    }

    @Test
    public void attachmentsAreUploadedOneAfterAnotherThenPostedWithThem() throws Exception {
        CreatePostActivity composer = openComposer("loadReplyPopup", postReply(555));
        pickFromGallery(composer, galleryImage(100, 100, Color.GREEN, CompressFormat.JPEG));
        pickFromGallery(composer, galleryImage(100, 100, Color.RED, CompressFormat.JPEG));

        send(composer);
        waitFor("the post to be sent", composer::isFinishing);
        // The first dialog shown is the upload progress. Its title and message are left at the
        // last attachment's step, and it is closed once posting is done.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Uploading... Attachment 2 of 2", shadowOf(progress).getTitle() + " "
                + shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        // Both attachments of one post share one post hash, so the server holds one key with two
        // ids.
        Map<String, List<String>> uploads = server.uploads();
        assertEquals(1, uploads.size());
        String hash = uploads.keySet().iterator().next();
        assertEquals(2, uploads.get(hash).size());
        Map<String, String> post = server.posts().get(0);
        // The post refers to its uploads by that hash and lists their ids comma-separated, in
        // upload order.
        assertEquals(hash, post.get("posthash"));
        assertTrue(post.get("poststarttime").matches("\\d+"));
        assertEquals(String.join(",", uploads.get(hash)), post.get("attachments"));
    }

    @Test
    public void failedUploadShowsItsToastAndPostsNothing() throws Exception {
        CreatePostActivity composer = openComposer("loadReplyPopup", postReply(555));
        pickFromGallery(composer, galleryImage(100, 100, Color.GREEN, CompressFormat.JPEG));
        Uri gone = galleryImage(100, 100, Color.RED, CompressFormat.JPEG);
        pickFromGallery(composer, gone);

        // With the server down, the first upload fails: the error toast appears, the progress
        // dialog closes and the composer stays open.
        server.stop();
        send(composer);
        assertUploadFailed(composer, 1);

        // After the restart, the second image's file is deleted from the device, so the first
        // upload succeeds and the second cannot be read.
        server.start();
        new File(dataDir, gone.getLastPathSegment()).delete();
        send(composer);
        assertUploadFailed(composer, 2);
        // Only the first image reached the server, and no post was made.
        assertEquals(1, uploadedIds().size());
        assertTrue(server.posts().isEmpty());
    }

    @Test
    public void tappedThumbnailIsEditedAndLongPressedOnesAreRemoved() throws Exception {
        String blue = upload(image(120, 80, Color.BLUE, CompressFormat.JPEG));
        String green = upload(image(120, 80, Color.GREEN, CompressFormat.JPEG));
        CreatePostActivity composer = openComposer("loadReplyPopup",
                postReply(555).put("editData", editData("70001", blue, green)));
        GridView grid = composer.findViewById(R.id.thumbnailGridView);
        waitFor("the attachments to load", () -> grid.getCount() == 2);
        // Cell order depends on load order, so ids are matched to cells by colour.
        String first = thumbnailColor(grid, 0) == Color.BLUE ? blue : green;
        String second = first.equals(blue) ? green : blue;

        // A tap starts an external image editor, giving it an output Uri to write to.
        grid.performItemClick(null, 0, 0);
        Intent edit = shadowOf(composer).getNextStartedActivity();
        assertEquals("aviary.intent.action.EDIT", edit.getAction());
        Uri output = edit.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the editor: it writes a red image to the output path and returns that
        // Uri.
        Files.write(Paths.get(output.getPath()), image(120, 80, Color.RED, CompressFormat.JPEG));
        shadowOf(composer).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(output));
        // Replacing an attachment deletes the old upload on the server. The grid keeps two cells,
        // with the edited one now red at position 0.
        waitFor("the edited one to be deleted on the server",
                () -> !uploadedIds().contains(first));
        assertEquals(2, grid.getCount());
        assertEquals(Color.RED, thumbnailColor(grid, 0));

        // Confirming Remove deletes both the upload on the server and its cell.
        longPressAndRemove(grid, 1);
        waitFor("the removed one to be deleted on the server",
                () -> !uploadedIds().contains(second));
        assertEquals(1, grid.getCount());
        // Removing the last cell hides the thumbnail container.
        longPressAndRemove(grid, 0);
        assertEquals(0, grid.getCount());
        assertEquals(View.GONE, composer.findViewById(R.id.thumbnailContainer).getVisibility());
    }

    // ---- the host ----

    /** Android's own Images.Media.getBitmap, which Robolectric answers with a blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // The reflector reaches Android's own method, so the bitmap is decoded from the stream
            // the content resolver supplies below, with real sizes and colours.
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    /**
     * The device's media store: image files as content Uris, typed by their names' endings.
     * Android has it scan the camera output file of an app of this target SDK and gives the
     * camera its content Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static Uri add(File file) {
            // The last path segment is the file name, which getType reads to pick the type.
            Uri uri = Uri.parse("content://media/external/images/media/" + file.getName());
            ShadowContentResolver resolver =
                    shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            // Suppliers open the file anew on each request, so every open reads or writes the file
            // as it is at that moment.
            resolver.registerInputStreamSupplier(uri, () -> stream(file, false));
            resolver.registerOutputStreamSupplier(uri, () -> stream(file, true));
            return uri;
        }

        @SuppressWarnings("unchecked")
        private static <T> T stream(File file, boolean write) {
            try {
                return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // path is a file path; the file is registered and its content Uri is returned in
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            // Type from the name's ending: a file from galleryImage with format JPEG ends in .jpeg
            // and gives image/jpeg.
            return "image/" + name.substring(name.lastIndexOf('.') + 1);
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** The device: its media store, MIME types, a camera and a gallery. */
    @Before
    public void setUpDevice() {
        // Registered under the real media authority, so the app's MediaStore calls resolve to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Each entry makes an intent resolve to an activity, as on a device with a camera app and
        // a gallery app installed.
        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        installApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "com.example.gallery");
        ShadowMimeTypeMap mimeTypes = shadowOf(MimeTypeMap.getSingleton());
        // MIME types by extension for the image files these tests create.
        mimeTypes.addExtensionMimeTypeMapping("jpg", "image/jpeg");
        mimeTypes.addExtensionMimeTypeMapping("png", "image/png");
        mimeTypes.addExtensionMimeTypeMapping("webp", "image/webp");
    }

    // ---- the web app's side ----

    /**
     * Opens a forum from a started dashboard; its page reports ready, starts the bridge as
     * cordova.js does, and calls the plugin action; returns the composer the plugin started.
     */
    private CreatePostActivity openComposer(String action, JSONObject postReply) throws Exception {
        // startDashboard waits for the first data; then forum 101 is loaded in the web app
        // manager.
        dashboard = startDashboard(new Intent(RuntimeEnvironment.getApplication(),
                DashboardActivity.class)).get();
        dashboard.getWebAppManager().loadForum(101, "Vintage Riders", "");
        webView = dashboard.getWebAppManager().getActiveFragment().getView()
                .findViewById(R.id.cordovaView);
        // Callback ids are numbered in call order; pageReceives looks for CordovaBridge3 in the
        // polled messages.
        webView.pluginManager.exec("CordovaBridge", "browserReady", "CordovaBridge1", "[]");
        // The gap_init prompt starts the prompt bridge and returns the secret that later gap_poll
        // prompts must send back.
        bridgeSecret = Integer.parseInt(pagePrompt(webView, "", "gap_init:2"));
        webView.pluginManager.exec("CordovaBridge", "forumReady", "CordovaBridge2", "[]");

        // Plugin arguments are a JSON array whose only element is the post data.
        webView.pluginManager.exec("CordovaBridge", action, "CordovaBridge3",
                new JSONArray().put(postReply).toString());
        // The plugin's started activity is recorded rather than launched, so the composer is built
        // from that intent.
        composerIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(),
                composerIntent.getComponent().getClassName());
        return Robolectric.buildActivity(CreatePostActivity.class, composerIntent).setup().get();
    }

    /** Hands the finished composer's result to the dashboard and returns what the page gets. */
    private JSONObject pageReceives(CreatePostActivity composer) throws Exception {
        // Delivers the composer's result code and intent as if the dashboard had started the
        // composer for a result.
        shadowOf(dashboard).receiveResult(composerIntent, shadowOf(composer).getResultCode(),
                shadowOf(composer).getResultIntent());
        String messages = pagePrompt(webView, "1", "gap_poll:" + bridgeSecret);
        String success = "S01 CordovaBridge3 ";
        assertTrue(String.valueOf(messages), messages != null && messages.contains(success));
        // The JSON that follows the success prefix for callback CordovaBridge3 is what the page
        // would receive.
        return new JSONObject(messages.substring(messages.indexOf(success) + success.length()));
    }

    private static JSONObject postReply(int topicId) throws Exception {
        // Base post data. uploadLimits hold only jpg here: 300 wide, 400 high, and size 0.
        return new JSONObject().put("forumId", 101).put("subForumId", 7).put("topicId", topicId)
                .put("userId", 42).put("username", "rider").put("avatarUrl", FORUM + "avatar.jpg")
                .put("postText", "[quote]Hi[/quote]").put("pluginUrl", FORUM + "plugin.php")
                .put("uploadLimits", new JSONObject().put("jpg",
                        new JSONObject().put("width", 300).put("height", 400).put("size", 0)));
    }

    private JSONObject editData(String postId, String... attachmentIds) throws Exception {
        JSONArray attachments = new JSONArray();
        // Each attachment's URL serves the stored image by its id.
        for (String id : attachmentIds) {
            // "run" keeps this test's images apart from another's in Glide's memory
            attachments.put(new JSONObject().put("id", id)
                    .put("url", FORUM + "attachment?id=" + id + "&run=" + dataDir.getName()));
        }
        // The post id must parse as an int.
        return new JSONObject().put("postId", Integer.parseInt(postId))
                .put("attachments", attachments);
    }

    // ---- the user's and the host's side ----

    private static void send(CreatePostActivity composer) {
        // a person's taps come well apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Fires the send menu item as a tap would; the following idle runs whatever that posted.
        toolbar(composer).getMenu().performIdentifierAction(R.id.action_create_post_send, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(CreatePostActivity composer, int row) {
        // Opens the attachment picker, taps the given row and returns the picker's result to the
        // composer. The composer then starts the camera or gallery intent that the caller reads
        // next.
        toolbar(composer).getMenu().performIdentifierAction(R.id.action_create_post_attachment, 0);
        Intent pick = shadowOf(composer).getNextStartedActivity();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick)
                .setup().get();
        picker.findViewById(row).performClick();
        shadowOf(composer).receiveResult(pick, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void takePhoto(CreatePostActivity composer, int width, int height)
            throws Exception {
        choose(composer, R.id.mediaPickerTakePhoto);
        Intent camera = shadowOf(composer).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes through the content resolver, so the bytes land in the file the media provider
        // registered for that Uri.
        try (OutputStream out = composer.getContentResolver().openOutputStream(output)) {
            out.write(image(width, height, Color.BLUE, CompressFormat.JPEG));
        }
        // The camera returns no data intent; the composer reads the photo from the Uri it handed
        // out.
        shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFromGallery(CreatePostActivity composer, Uri image) {
        choose(composer, R.id.mediaPickerAttachPhoto);
        Intent gallery = shadowOf(composer).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery hands back the image's content Uri as the result data.
        shadowOf(composer).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertUploadFailed(CreatePostActivity composer, int toasts)
            throws Exception {
        // The toast count accumulates over the whole test, so the caller passes the expected
        // total.
        waitFor("the upload error", () -> ShadowToast.shownToastCount() == toasts);
        assertEquals("There was a problem uploading your image. Please try again.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        // The progress dialog has been closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void answerResize(int button) {
        AlertDialog resize = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Resize Image", shadowOf(resize).getTitle().toString());
        assertTrue(resize.isShowing());
        // Clicking runs the dialog's listener; idle then runs anything it posted.
        resize.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPressAndRemove(GridView grid, int position) {
        // The same 1.1 s gap that precedes a send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Calls the grid's long-click listener directly, with the position also used as the id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this attachment?", shadowOf(dialog).getTitle().toString());
        assertEquals("Remove", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installApp(Intent intent, String packageName) {
        // Registers one activity for the intent in Robolectric's package manager, so resolving
        // that intent finds it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, info);
    }

    // ---- views, images and the server ----

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.createPostToolbar);
    }

    /** The colour at the middle of a grid cell's thumbnail, each channel rounded to 0 or 255. */
    private static int thumbnailColor(GridView grid, int position) {
        // Asks the adapter for a fresh cell view and reads the bitmap its drawable holds.
        ImageView cell = (ImageView) grid.getAdapter().getView(position, null, grid);
        Bitmap bitmap = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Integer division maps 0–127 to 0 and 128–255 to 255, absorbing compression noise: a
        // pixel of (250, 3, 12) becomes pure red.
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255,
                Color.blue(pixel) / 128 * 255);
    }

    private static byte[] image(int width, int height, int color, CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A solid-colour image at quality 95; the PNG format ignores quality.
        bitmap.compress(format, 95, out);
        return out.toByteArray();
    }

    /** An image on the device, as the gallery hands it out. */
    private Uri galleryImage(int width, int height, int color, CompressFormat format)
            throws Exception {
        // Created in dataDir, and the name ends in the format's name so getType can derive the
        // type.
        File file = File.createTempFile("image", "." + format.name().toLowerCase(), dataDir);
        Files.write(file.toPath(), image(width, height, color, format));
        return MediaStoreProvider.add(file);
    }

    private List<String> uploadedIds() {
        List<String> ids = new ArrayList<>();
        // Flattens every post hash's ids, in the map's iteration order.
        server.uploads().values().forEach(ids::addAll);
        return ids;
    }

    /** Uploads an image to the forum as its web app would; returns its id. */
    private static String upload(byte[] image) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A hand-built multipart body with boundary b0 and a single files[] part.
        body.write(("--b0\r\nContent-Disposition: form-data; name=\"files[]\"; filename=\"a.jpg\""
                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(image);
        body.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        return new JSONObject(call("?type=upload", "multipart/form-data; boundary=b0",
                body.toByteArray())).getJSONArray("ids").getString(0);
    }

    private static String call(String query, String contentType, byte[] body) throws Exception {
        // POSTs the body to plugin.php with the given query and returns the response text;
        // getInputStream throws on an error status.
        HttpURLConnection connection =
                (HttpURLConnection) new URL(FORUM + "plugin.php" + query).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String storedSize(String attachmentId) throws Exception {
        // Downloads the stored attachment and reports its decoded size as WIDTHxHEIGHT, for
        // example 300x225.
        try (InputStream in = new URL(FORUM + "attachment?id=" + attachmentId).openStream()) {
            Bitmap image = BitmapFactory.decodeStream(in);
            return image.getWidth() + "x" + image.getHeight();
        }
    }
}
