// Stand-in for the sharekit exit-dialog ad (not served here): holds one native ad loaded
// through AdLoader and shows its headline.
package com.photo.sharekit;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobAds {
    private final Context context;
    private final String adUnitId;
    private UnifiedNativeAd ad;
    private boolean loading;

    public AdmobAds(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public boolean refreshAd_dialog() {
        if (ad == null && !loading) {
            loading = true;
            new AdLoader.Builder(context, adUnitId)
                    .forUnifiedNativeAd(loaded -> {
                        ad = loaded;
                        loading = false;
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            loading = false;
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
        return ad != null;
    }

    public void displayAdmobAdOnLoad_Dialog(LinearLayout container) {
        container.removeAllViews();
        if (ad != null) {
            TextView headline = new TextView(context);
            headline.setText(ad.getHeadline());
            headline.setTextColor(android.graphics.Color.WHITE);
            container.addView(headline);
        }
    }
}
