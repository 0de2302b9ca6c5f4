// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: a text style
// that can be read from and applied to an editor's selection.
package com.onegravity.rteditor.effects;

import com.onegravity.rteditor.RTEditText;

public abstract class Effect<V> {
    public abstract boolean existsInSelection(RTEditText editor);

    public abstract void applyToSelection(RTEditText editor, V value);
}
