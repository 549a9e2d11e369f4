// Stand-in for Google Mobile Ads (not served here): a plain test ad with text only (no icon,
// images or video).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "This is a test ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
