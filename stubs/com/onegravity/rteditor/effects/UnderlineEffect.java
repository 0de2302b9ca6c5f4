// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: underline, as
// an UnderlineSpan.
package com.onegravity.rteditor.effects;

import android.text.style.UnderlineSpan;

public class UnderlineEffect extends CharacterEffect {
    @Override
    boolean isSpan(Object span) {
        return span instanceof UnderlineSpan;
    }

    @Override
    Object newSpan() {
        return new UnderlineSpan();
    }
}
