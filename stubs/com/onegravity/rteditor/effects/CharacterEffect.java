// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: a style held
// by one kind of character span. On an empty selection it applies to the text typed next.
package com.onegravity.rteditor.effects;

import android.text.Editable;
import android.text.Spanned;

import com.onegravity.rteditor.RTEditText;

public abstract class CharacterEffect extends Effect<Boolean> {
    abstract boolean isSpan(Object span);

    abstract Object newSpan();

    @Override
    public boolean existsInSelection(RTEditText editor) {
        Editable text = editor.getText();
        int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (!matches(text, span)) continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (start == end ? coversCaret(text, span, start) : spanStart < end && spanEnd > start) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void applyToSelection(RTEditText editor, Boolean value) {
        Editable text = editor.getText();
        int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (!matches(text, span)) continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            if (start == end ? spanStart > start || spanEnd < start : spanStart >= end || spanEnd <= start) continue;
            // The span is cut back to the parts outside the selection; the part before it no
            // longer grows with text typed at its end.
            text.removeSpan(span);
            if (spanStart < start) text.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (end < spanEnd) text.setSpan(newSpan(), end, spanEnd, flags);
        }
        if (value) {
            text.setSpan(newSpan(), start, end,
                    start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    // Spans of the input method's composing text are not styles of the note.
    private boolean matches(Spanned text, Object span) {
        return isSpan(span) && (text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0;
    }

    // Whether text typed at the caret would fall inside the span.
    private static boolean coversCaret(Spanned text, Object span, int caret) {
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        int pointMark = text.getSpanFlags(span) & Spanned.SPAN_POINT_MARK_MASK;
        if (spanStart == spanEnd) return caret == spanStart && pointMark == Spanned.SPAN_INCLUSIVE_INCLUSIVE;
        boolean startInclusive = pointMark == Spanned.SPAN_INCLUSIVE_INCLUSIVE || pointMark == Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
        boolean endInclusive = pointMark == Spanned.SPAN_INCLUSIVE_INCLUSIVE || pointMark == Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        return (spanStart < caret && caret < spanEnd) || (caret == spanStart && startInclusive) || (caret == spanEnd && endInclusive);
    }
}
