// Stand-in for the maker's ad wrapper library (com.adconfigonline), which is not served: shows no
// ad and answers at once that it failed, so the caller goes on.
package com.adconfigonline.admob.ads;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import com.adconfigonline.AdHolderCallback;

public class AdmobInterstitialTest {
    public void showAdsTimeOut(Activity activity, String adId, String waitMessage,
                               AdHolderCallback callback, Lifecycle lifecycle, int timeOut) {
        callback.onAdFailToLoad("No ads in this build");
    }
}
