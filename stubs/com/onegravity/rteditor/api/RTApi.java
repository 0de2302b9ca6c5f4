// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: the editor's
// environment, which the stand-in does not need.
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTApi {
    public RTApi(Context context, Object rtProxy, RTMediaFactoryImpl mediaFactory) {
    }
}
