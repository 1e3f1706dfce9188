// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    /** Height of a smart banner: follows the screen height, as in the real SDK. */
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT) {
            int screenDp = (int) (metrics.heightPixels / metrics.density);
            heightDp = screenDp <= 400 ? 32 : (screenDp <= 720 ? 50 : 90);
        }
        return (int) (heightDp * metrics.density + 0.5f);
    }
}
