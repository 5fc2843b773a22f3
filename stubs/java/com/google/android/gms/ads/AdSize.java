package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in for AdMob's ad size, in density-independent pixels. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, width);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, height);
    }

    private static int toPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
