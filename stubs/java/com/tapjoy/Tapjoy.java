package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK (the ad service is not rebuilt): connect succeeds at once,
 * placements serve a rewarded video, and tracked purchases and events are logged under the tag
 * "Tapjoy" as the SDK's queue for the service.
 */
public class Tapjoy {
    static final String TAG = "Tapjoy";
    static TJVideoListener videoListener;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, final TJConnectListener listener) {
        // Connecting always succeeds here, unlike Tapjoy, which can call onConnectFailure.
        new Handler(Looper.getMainLooper()).post(listener::onConnectSuccess);
        return true;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    public static void trackPurchase(String productName, String currencyCode, double price, String campaignId) {
        Log.i(TAG, "trackPurchase " + productName + " " + currencyCode + " " + price + " " + campaignId);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, long value) {
        Log.i(TAG, "trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2 + " " + value);
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "session start " + activity.getLocalClassName());
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "session stop " + activity.getLocalClassName());
    }
}
