// Stand-in for Google Mobile Ads (not served here): holds the native ad image type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public static abstract class Image {
        public abstract Drawable getDrawable();
    }
}
