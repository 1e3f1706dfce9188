// Stand-in for MainThreadGuard of the Amazon maps engine (not served): map calls belong on the main thread.
package com.amazon.geo.mapsv2.pvt;

import android.os.Looper;

public final class MainThreadGuard {
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }
}
