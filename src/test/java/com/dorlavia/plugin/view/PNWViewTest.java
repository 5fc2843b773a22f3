/*
 * Drives the web dialog the way a device would. It opens each screen through Plugin and checks the
 * signed form posted to the bridge URL, then answers the page's alerts and confirms through the
 * dialog buttons. The file chooser is followed from the chrome client through the
 * PNWViewFileChooser activity and back to the page's callback. The files come from a plain path, a
 * cancel, the camera, and a content provider that either names its file path or has to be copied.
 * Helpers open a dialog, read back the last post, and start the chooser activity from the intent
 * the main activity launched.
 */
package com.dorlavia.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.R;

import org.cocos2dx.cpp.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.DeviceWebView;

public class PNWViewTest extends GameTest {
    /**
     * Collects every value handed to the page's file callback, one per request, with null for a
     * cancel.
     */
    private final List<Uri[]> received = new ArrayList<>();

    /** A provider of one file: its display name, and its path when it has one. */
    public static class OneFile extends ContentProvider {
        static File file;
        static String name;
        static boolean withPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The DATA column exists only when withPath is true. Without it
            // ProviderPathConverter.getPath finds no column and returns null.
            MatrixCursor cursor = new MatrixCursor(withPath
                    ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA} : new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(withPath ? new Object[]{name, file.getPath()} : new Object[]{name});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Opens the file read-only, so the dialog can read its bytes when no path is
                // given.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Any Uri is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PNWView open(Runnable call) {
        joinPlugin("web-user");
        Plugin.setLanguage("ko_KR");
        call.run();
        // Lets pending work finish so the dialog is showing before it is taken.
        Device.settle();
        return (PNWView) Device.showingDialog();
    }

    /** The last post's URL and decoded form, one "key=value" a field. */
    private List<String> lastPost() throws Exception {
        // Each post is a URL and a form-encoded body.
        List<String[]> posts = DeviceWebView.posts();
        String[] post = posts.get(posts.size() - 1);
        List<String> fields = new ArrayList<>(Arrays.asList(post[0]));
        // The field order of the body is kept, which the index checks in the banner test depend
        // on.
        for (String field : post[1].split("&")) {
            fields.add(URLDecoder.decode(field, "UTF-8"));
        }
        return fields;
    }

    private WebChromeClient chrome(PNWView dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.pn_webview)).getWebChromeClient();
    }

    /** The page asks for a file; the chooser activity starts as Android starts it. */
    private PNWViewFileChooser askForFile(String... types) {
        PNWView dialog = open(Plugin::openForum);
        WebView webView = dialog.findViewById(R.id.pn_webview);
        ValueCallback<Uri[]> callback = received::add;
        // The main activity's intent is taken and built into a real activity, so the chooser's
        // onCreate runs just as when Android starts it.
        chrome(dialog).onShowFileChooser(webView, callback, new DeviceWebView.FileInput(types));
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PNWViewFileChooser.class, started).setup().get();
    }

    private Intent chooserIntent(PNWViewFileChooser chooser) {
        // The chooser intent that PNWViewFileChooser started for its result.
        return shadowOf(chooser).getNextStartedActivityForResult().intent;
    }

    @Test
    public void bannerPostsTheSignedFormAndCloses() throws Exception {
        PNWView dialog = open(Plugin::openBanner);
        assertTrue(dialog.isShowing());
        List<String> post = lastPost();
        assertEquals("https://forum.dorlavia.com/YOUR_DORLAVIA_ID/bridge/auth_v4", post.get(0));
        assertTrue(post.containsAll(Arrays.asList("uuid=web-user", "language=ko_KR", "service=home", "platform=AOS")));
        // The ts is the fifth field of the form and the hash the sixth, right after it.
        String ts = post.get(5).substring("ts=".length());
        // With no extra values, the hash covers the app id, service key, user id and ts.
        assertEquals("hash=" + hash("YOUR_DORLAVIA_IDYOUR_DORLAVIA_SERVICE_KEYweb-user" + ts), post.get(6));
        // The page has finished loading, so PNWViewClient has hidden the progress bar.
        assertEquals(View.GONE, dialog.findViewById(R.id.pn_progressbar).getVisibility());
        Device.press("close");
        assertTrue(!dialog.isShowing());
        ImageView close = dialog.findViewById(R.id.pn_btn_close);
        // The close button shows the image fetched from the image host, 100 pixels wide.
        assertEquals("the image host's close image", 100, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void forumAndForumViewPostTheirService() throws Exception {
        open(Plugin::openForum);
        assertTrue(lastPost().contains("service=forum"));
        open(() -> Plugin.openForumView("notice-1"));
        List<String> post = lastPost();
        assertEquals("https://forum.dorlavia.com/YOUR_DORLAVIA_ID/bridge/auth_v4", post.get(0));
        // Forum view sends its page as the url field.
        assertTrue(post.containsAll(Arrays.asList("service=forum_view", "url=notice-1")));
    }

    @Test
    public void helpDeskPostsItsOptionalEntriesToTheHelpHost() throws Exception {
        open(() -> {
            Plugin.setHelpDeskOptional("level", "12");
            Plugin.setHelpDeskOptional("server", "kr-1");
            Plugin.openHelpDesk();
        });
        List<String> post = lastPost();
        assertEquals("https://help.dorlavia.com/YOUR_DORLAVIA_ID/bridge/auth_v4", post.get(0));
        // Each optional entry is sent twice, once as its key in ext_keys[] and once as ext_ plus
        // the key with its value.
        assertTrue(post.containsAll(Arrays.asList("service=support", "ext_keys[]=level", "ext_level=12", "ext_keys[]=server", "ext_server=kr-1")));
    }

    @Test
    public void pageAlertAndConfirmAreAnsweredByTheUser() {
        PNWView dialog = open(Plugin::openForum);
        WebView webView = dialog.findViewById(R.id.pn_webview);
        List<Boolean> answers = new ArrayList<>();
        chrome(dialog).onJsAlert(webView, "u", "Saved", new JsResult(result -> answers.add(result.getResult())));
        // OK on an alert confirms it, which gives true.
        Device.press("OK");
        assertEquals(Arrays.asList(true), answers);
        JsResult confirm = new JsResult(result -> answers.add(result.getResult()));
        chrome(dialog).onJsConfirm(webView, "u", "Sure?", confirm);
        // Cancel on a confirm cancels the result.
        Device.press("Cancel");
        assertTrue(shadowOf(confirm).wasCancelled());
        JsResult backKey = new JsResult(result -> answers.add(result.getResult()));
        chrome(dialog).onJsConfirm(webView, "u", "Leave?", backKey);
        // Cancelling the dialog itself, as the back key does, also cancels the confirm.
        Device.showingDialog().cancel();
        Device.settle();
        assertTrue(shadowOf(backKey).wasCancelled());
    }

    @Test
    public void aPickedFileReachesThePageAndACancelGivesNull() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.txt");
        Files.write(picked.toPath(), new byte[]{1});
        PNWViewFileChooser chooser = askForFile("text/plain");
        Intent chooserIntent = chooserIntent(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.getAction());
        // No accept type starts with image/, so the chooser offers no camera.
        assertNull(chooserIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        Device.answer(chooser, chooserIntent, picked.getPath());
        assertEquals(Uri.fromFile(picked), received.get(0)[0]);
        assertTrue(chooser.isFinishing());

        PNWViewFileChooser again = askForFile("text/plain");
        // A null answer counts as a cancel, and the page gets null.
        Device.answer(again, chooserIntent(again), null);
        assertNull(received.get(1));
    }

    @Test
    public void theCameraAnswersWithItsPhotoPath() {
        PNWViewFileChooser chooser = askForFile("image/*");
        Intent chooserIntent = chooserIntent(chooser);
        Intent camera = (Intent) chooserIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Device.answerWithPhoto(chooser, chooserIntent);
        // The camera returns no data, so the page gets the photo path that was set before the
        // camera started.
        assertEquals(output, received.get(0)[0]);
    }

    @Test
    public void contentIsReadFromItsPathOrCopied() throws Exception {
        OneFile.file = new File(activity.getCacheDir(), "photo.png");
        Files.write(OneFile.file.toPath(), "pixels".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(OneFile.class, "test.files");
        OneFile.name = "photo.png";
        OneFile.withPath = true;
        PNWViewFileChooser chooser = askForFile("image/png");
        Device.answer(chooser, chooserIntent(chooser), "content://test.files/1");
        // When the provider names a path, the page gets that file directly.
        assertEquals(Uri.fromFile(OneFile.file), received.get(0)[0]);

        OneFile.withPath = false;
        PNWViewFileChooser again = askForFile("image/png");
        Device.answer(again, chooserIntent(again), "content://test.files/1");
        // Without a path, the page gets a copy whose name starts with the display name and holds
        // the same bytes.
        File copy = new File(received.get(1)[0].getPath());
        assertTrue(copy.getName().startsWith("photo.png"));
        assertEquals("pixels", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // A one-letter display name must still give a readable copy.
        OneFile.name = "a";
        PNWViewFileChooser shortName = askForFile("image/png");
        Device.answer(shortName, chooserIntent(shortName), "content://test.files/1");
        assertEquals("pixels", new String(Files.readAllBytes(new File(received.get(2)[0].getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
