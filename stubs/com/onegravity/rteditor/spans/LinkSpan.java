// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: a link in the
// text (the stand-in makes none).
package com.onegravity.rteditor.spans;

import android.text.style.URLSpan;

public class LinkSpan extends URLSpan {
    public LinkSpan(String url) {
        super(url);
    }
}
