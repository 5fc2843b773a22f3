package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for AdMob's interstitial ad: a load delivers a placeholder ad, which, once shown, is
 * dismissed by the user.
 */
public class InterstitialAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String TAG = "AdMob";
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        MAIN.post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike AdMob, which shows a full-screen ad and reports dismissal when the user closes it,
     * this stub reports shown and dismissed at once.
     */
    public void show(Activity activity) {
        MAIN.post(() -> {
            Log.i(TAG, "interstitial shown");
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            Log.i(TAG, "interstitial dismissed");
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
