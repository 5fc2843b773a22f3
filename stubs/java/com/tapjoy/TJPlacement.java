package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Tapjoy placement: a request makes its content ready, and showing ready content
 * plays its video to the end, after which the user dismisses it. Answers arrive on the main thread.
 */
public class TJPlacement {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TJPlacementListener listener;
    private boolean contentReady = false;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        MAIN.post(() -> {
            // Requests always succeed here; onRequestFailure is never called.
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        MAIN.post(() -> {
            listener.onContentShow(this);
            TJVideoListener video = Tapjoy.videoListener;
            if (video != null) {
                video.onVideoStart();
                video.onVideoComplete();
            }
            listener.onContentDismiss(this);
        });
    }
}
