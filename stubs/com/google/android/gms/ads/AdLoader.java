// Stand-in for Google Mobile Ads (not served here): native loads answer through MobileAds with a
// test ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener listener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener, AdListener listener) {
        this.nativeListener = nativeListener;
        this.listener = listener;
    }

    /**
     * The request is ignored here, whereas the real loader uses it to fetch an ad over the
     * network.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answer(listener, () -> {
            if (nativeListener != null) {
                nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        /**
         * Options are dropped, unlike the real builder.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, listener);
        }
    }
}
