package com.dorlavia.plugin.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The dialog's WebViewClient: the progress bar shows while a page loads and hides once it has
 * loaded.
 */
public class PNWViewClient extends WebViewClient {
    private ProgressBar progressBar;

    PNWViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Every page start shows the bar again, even after an earlier page hid it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        progressBar.setVisibility(View.GONE);
    }
}
