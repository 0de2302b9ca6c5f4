// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: bold, as a
// StyleSpan.
package com.onegravity.rteditor.effects;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class BoldEffect extends CharacterEffect {
    @Override
    boolean isSpan(Object span) {
        return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
    }

    @Override
    Object newSpan() {
        return new StyleSpan(Typeface.BOLD);
    }
}
