// Stand-in for play-services-ads (com.google.android.gms.ads), whose served versions do not fit
// the code: callbacks of a full-screen ad, never called since no ad is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
