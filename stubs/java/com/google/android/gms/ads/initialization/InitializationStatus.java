package com.google.android.gms.ads.initialization;

/** Stand-in for AdMob's initialisation status, handed to the completion listener. */
public interface InitializationStatus {
}
