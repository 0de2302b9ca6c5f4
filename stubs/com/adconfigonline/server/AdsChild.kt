// Stand-in for the maker's ad wrapper library (com.adconfigonline), which is not served: one ad
// unit's settings, kept by nothing since no ad is loaded.
package com.adconfigonline.server

class AdsChild(
    adsId: String,
    nameAd: String,
    typeAds: String,
    nativeAds: String,
    nameShowLog: String
) {
    var backgroundColor: String = ""
    var borderColor: String = ""
}
