package com.pelberex.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelberex.android.beautylib.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Notices the install of the app promoted by a push notification (its package is saved under
 * "appPackageNameFromFCM" in FCM_CROSS_PROMO_PREF) and logs it as an analytics event.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String promoted = context.getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
        if (intent.getData() != null && intent.getData().getSchemeSpecificPart().equals(promoted)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, promoted);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }
}
