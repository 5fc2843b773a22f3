/*
 * Only a message; AdMob's error also carries a code and domain.
 */
package com.google.android.gms.ads;

/** Stand-in for AdMob's load error. */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
