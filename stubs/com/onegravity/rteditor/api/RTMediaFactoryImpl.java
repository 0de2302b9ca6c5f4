// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: its media
// factory; the stand-in handles no media.
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTMediaFactoryImpl {
    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
    }
}
