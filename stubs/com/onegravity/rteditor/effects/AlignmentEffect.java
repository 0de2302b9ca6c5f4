// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: the alignment
// of the editor's whole text (the app keeps one alignment per line item), as one AlignmentSpan
// that grows with the text.
package com.onegravity.rteditor.effects;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import com.onegravity.rteditor.RTEditText;

public class AlignmentEffect extends Effect<Layout.Alignment> {
    @Override
    public boolean existsInSelection(RTEditText editor) {
        Editable text = editor.getText();
        return text.getSpans(0, text.length(), AlignmentSpan.class).length > 0;
    }

    @Override
    public void applyToSelection(RTEditText editor, Layout.Alignment value) {
        Editable text = editor.getText();
        for (AlignmentSpan span : text.getSpans(0, text.length(), AlignmentSpan.class)) {
            text.removeSpan(span);
        }
        text.setSpan(new AlignmentSpan.Standard(value), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
}
