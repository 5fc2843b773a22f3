package com.tapjoy;

/** Stand-in for Tapjoy's connect listener. */
public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
