// Stand-in for the maker's ad wrapper library (com.adconfigonline), which is not served: loads no
// ad; it keeps only the debug flag.
package com.adconfigonline;

import android.app.Activity;

import com.adconfigonline.server.AdsChild;
import com.adconfigonline.untils.Constants;

import java.util.HashMap;
import java.util.Stack;

public class AdHolderOnline {
    public AdHolderOnline(Activity activity) {
    }

    public void setDebugMode(boolean debugMode) {
        Constants.isDebugMode = debugMode;
    }

    public boolean isDebugMode() {
        return Constants.isDebugMode;
    }

    public void setListAd(HashMap<String, Stack<AdsChild>> listAd) {
    }
}
