// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: what a
// registered editor reports. The stand-in reports selection and text changes.
package com.onegravity.rteditor;

import android.text.Spannable;

import com.onegravity.rteditor.spans.LinkSpan;

public interface RTEditTextListener {
    void onFocusChanged(RTEditText editor, boolean focused);

    void onSelectionChanged(RTEditText editor, int start, int end);

    void onTextChanged(RTEditText editor, Spannable before, Spannable after,
                       int selStartBefore, int selEndBefore, int selStartAfter, int selEndAfter);

    void onRichTextEditingChanged(RTEditText editor, boolean useRichText);

    void onRestoredInstanceState(RTEditText editor);

    void onClick(RTEditText editor, LinkSpan span);
}
