// Stand-in for Google Mobile Ads (not served here): loads answer on the main thread after 500 ms;
// setting noFill makes every later load fail with error 3 (no fill) instead of filling with a test ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static boolean noFill;

    public static void initialize(Context context, String appId) {
    }

    static void answer(AdListener listener, Runnable fill) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!noFill) {
                fill.run();
            } else if (listener != null) {
                listener.onAdFailedToLoad(3);
            }
        }, 500);
    }
}
