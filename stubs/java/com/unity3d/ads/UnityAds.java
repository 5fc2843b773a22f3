package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads SDK (the ad service is not rebuilt): initialisation completes at once,
 * a load after it makes the placement ready, and showing a ready placement plays its video to the
 * end. Answers arrive on the main thread.
 */
public class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized = false;

    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        // Always succeeds here, whatever the gameId, unlike Unity Ads.
        initialized = true;
        MAIN.post(listener::onInitializationComplete);
    }

    /**
     * Does nothing here.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        MAIN.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
                return;
            }
            loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options, final IUnityAdsShowListener listener) {
        MAIN.post(() -> {
            if (!loaded.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    /** The stand-in's initialisation does not fail. */
    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED
    }

    public enum UnityAdsShowError {
        NOT_READY,
        ALREADY_SHOWING
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }
}
