package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for AdMob's rewarded ad: a load delivers a placeholder ad, which, once shown, plays to
 * its end, earns its reward and is dismissed by the user.
 */
public class RewardedAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String TAG = "AdMob";
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        MAIN.post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike AdMob, where the reward comes only after the user watches and dismissal when they
     * close it, this stub rewards and dismisses at once.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        MAIN.post(() -> {
            Log.i(TAG, "rewarded ad shown");
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            rewardListener.onUserEarnedReward(new RewardItem());
            Log.i(TAG, "rewarded ad dismissed");
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
