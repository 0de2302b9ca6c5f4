// Stand-in for play-services-ads (com.google.android.gms.ads), whose served versions do not fit
// the code: the error a failed ad load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
