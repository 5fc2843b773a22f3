package standin;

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
        performSuccessfulPageLoadClientCallbacks();
        loadUrl(url);
    }
}
