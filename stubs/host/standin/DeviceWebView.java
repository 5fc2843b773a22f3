package standin;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebView's page rendering (the renderer is not rebuilt): it keeps each URL and
 * form a web view is asked to post, and tells the view's client that the page has loaded.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    private static final List<String[]> posts = new ArrayList<>();

    /** The posts so far, in order: the URL and the form. */
    public static List<String[]> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        synchronized (posts) {
            posts.add(new String[]{url, new String(postData, StandardCharsets.UTF_8)});
        }
        // Every post counts as loaded; a real WebView reports failures through its client's error
        // callbacks.
        performSuccessfulPageLoadClientCallbacks();
        loadUrl(url);
    }

    /** What a page's file input asks for, as the renderer hands it to the chrome client. */
    public static final class FileInput extends WebChromeClient.FileChooserParams {
        private final String[] acceptTypes;

        public FileInput(String... acceptTypes) {
            this.acceptTypes = acceptTypes;
        }

        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return acceptTypes;
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptTypes.length == 1 ? acceptTypes[0] : "*/*");
            if (acceptTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
            }
            return intent;
        }
    }
}
