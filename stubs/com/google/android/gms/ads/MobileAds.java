// Stand-in for Google Mobile Ads (not served here): setting noFill makes every later load fail
// with error 3 (no fill) instead of filling with a test ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static boolean noFill;

    public static void initialize(Context context, String appId) {
    }
}
