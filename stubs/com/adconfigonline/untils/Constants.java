// Stand-in for the maker's ad wrapper library (com.adconfigonline), which is not served: its
// debug flag, set through AdHolderOnline.setDebugMode.
package com.adconfigonline.untils;

public class Constants {
    public static boolean isDebugMode = false;
}
