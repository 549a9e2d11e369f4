// Stand-in for Google Mobile Ads (not served here): the test ads never have video.
package com.google.android.gms.ads;

public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
