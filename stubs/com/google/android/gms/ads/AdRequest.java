// Stand-in for play-services-ads (com.google.android.gms.ads), whose served versions do not fit
// the code: an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
