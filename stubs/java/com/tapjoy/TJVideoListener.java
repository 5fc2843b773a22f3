package com.tapjoy;

/** Stand-in for Tapjoy's video listener. */
public interface TJVideoListener {
    void onVideoStart();
    void onVideoError(int statusCode);
    void onVideoComplete();
}
