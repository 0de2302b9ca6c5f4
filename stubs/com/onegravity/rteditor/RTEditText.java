// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: an EditText
// whose bold, italic, underline and alignment are platform spans, read from and written to HTML
// with android.text.Html, so a note's HTML comes back as it was saved.
package com.onegravity.rteditor;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.effects.Effect;
import com.onegravity.rteditor.effects.Effects;

public class RTEditText extends AppCompatEditText {
    private RTEditTextListener listener;
    // True while setRichTextEditing loads a text, which is no edit to report.
    private boolean loading;
    private Spannable textBefore;
    private int selStartBefore;
    private int selEndBefore;

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBefore = new SpannableString(s);
                selStartBefore = getSelectionStart();
                selEndBefore = getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportTextChanged(textBefore, selStartBefore, selEndBefore);
            }
        });
    }

    void setListener(RTEditTextListener listener) {
        this.listener = listener;
    }

    public void setRichTextEditing(boolean useRTFormatting, String content) {
        loading = true;
        boolean modern = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        SpannableStringBuilder text = new SpannableStringBuilder(
                modern ? Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(content));
        Layout.Alignment alignment = null;
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            if (span instanceof AlignmentSpan) {
                alignment = ((AlignmentSpan) span).getAlignment();
                text.removeSpan(span);
            } else if (span instanceof CharacterStyle) {
                // As if typed here: text typed at the end of a styled run takes its style.
                text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // Html closes the last paragraph with line breaks of its own (one, or two before API 24).
        for (int n = modern ? 1 : 2; n > 0 && text.length() > 0 && text.charAt(text.length() - 1) == '\n'; n--) {
            text.delete(text.length() - 1, text.length());
        }
        setText(text);
        if (alignment != null) {
            Effects.ALIGNMENT.applyToSelection(this, alignment);
        }
        loading = false;
    }

    public String getText(RTFormat format) {
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        if (text.length() == 0) {
            return "";
        }
        Layout.Alignment alignment = null;
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            if (span instanceof AlignmentSpan) {
                alignment = ((AlignmentSpan) span).getAlignment();
            }
            // Html would wrap the text next to an empty span in its tag.
            if (span instanceof AlignmentSpan || text.getSpanStart(span) == text.getSpanEnd(span)
                    || (text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                text.removeSpan(span);
            }
        }
        // Html writes the alignment of each paragraph that has an AlignmentSpan of its own.
        if (alignment != null && alignment != Layout.Alignment.ALIGN_NORMAL) {
            for (int start = 0, end; start < text.length(); start = end) {
                end = TextUtils.indexOf(text, '\n', start) + 1;
                if (end == 0) end = text.length();
                text.setSpan(new AlignmentSpan.Standard(alignment), start, end, Spanned.SPAN_PARAGRAPH);
            }
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)
                : Html.toHtml(text);
    }

    public <V> void applyEffect(Effect<V> effect, V value) {
        Spannable before = new SpannableString(getText());
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        effect.applyToSelection(this, value);
        reportTextChanged(before, selStart, selEnd);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (listener != null && !loading) {
            listener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    private void reportTextChanged(Spannable before, int selStartBefore, int selEndBefore) {
        if (listener != null && !loading) {
            listener.onTextChanged(this, before, new SpannableString(getText()),
                    selStartBefore, selEndBefore, getSelectionStart(), getSelectionEnd());
        }
    }
}
