// Stand-in for the maker's ad wrapper library (com.adconfigonline), which is not served: the
// callback of AdmobInterstitialTest.showAdsTimeOut.
package com.adconfigonline;

public interface AdHolderCallback {
    void onAdClose();

    void onAdFailToLoad(String messageError);
}
