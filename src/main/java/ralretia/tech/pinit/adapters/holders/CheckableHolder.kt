/*
 * Binds a CheckableLine to a row with a checkbox icon and a rich-text editor. It reports edits,
 * focus, selection styles and line removal to the adapter's Interaction. The editor gets its
 * rich-text manager, input type and listeners once, in init, because holders are recycled. Each
 * bind then sets the item's text, check state and focus, and resets the counters the text watcher
 * uses. An empty line is removed by two routes: repeated changes while it stays empty, and a
 * delete key pressed on empty text.
 */
package ralretia.tech.pinit.adapters.holders

import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.onegravity.rteditor.RTEditText
import com.onegravity.rteditor.RTEditTextListener
import com.onegravity.rteditor.RTManager
import com.onegravity.rteditor.api.RTApi
import com.onegravity.rteditor.api.RTMediaFactoryImpl
import com.onegravity.rteditor.api.format.RTFormat
import com.onegravity.rteditor.effects.BoldEffect
import com.onegravity.rteditor.effects.Effects
import com.onegravity.rteditor.effects.ItalicEffect
import com.onegravity.rteditor.effects.UnderlineEffect
import com.onegravity.rteditor.spans.LinkSpan

import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteComponentsAdapter
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

class CheckableHolder(
    itemView: View,
    private val interaction: NoteComponentsAdapter.Interaction?
) : RecyclerView.ViewHolder(itemView), RTEditTextListener {
    /**
     * changedSinceBind is false until the first text change after a bind. lastLength holds the
     * last non-empty length, or counts below zero while the line stays empty.
     */
    var changedSinceBind = false
    var lastLength = 0
    /**
     * Runs once per holder, so the listeners set here outlive any one item and read
     * adapterPosition when an event fires rather than keeping an item.
     */
    init {
        val editor = itemView.findViewById<RTEditText>(R.id.editor)
        val api = RTApi(itemView.context, null, RTMediaFactoryImpl(itemView.context, true))
        val rtManager = RTManager(api, null)
        // Registering with this holder as the listener routes the editor's selection and text
        // callbacks to onSelectionChanged and onTextChanged below.
        rtManager.registerEditor(editor, true, this)
        editor.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        editor.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only IME_ACTION_NEXT is consumed, returning true so the default handling does
                // not also run. Other actions return false and fall through.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    interaction?.onPressEnterKey(adapterPosition)
                    return true
                }
                return false
            }
        })
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // lastLength keeps the last non-empty length; once the line stays empty it drops below zero and the line is removed
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (editor.length() != 0) {
                    lastLength = editor.length()
                }
                // Worked case: typing "a" sets lastLength to 1. Deleting it gives lastLength 0. The
                // next change while still empty gives lastLength -1 and removes the line.
                if (changedSinceBind && editor.length() == 0) {
                    lastLength -= 1
                }
                if (lastLength <= -1) {
                    interaction?.onCheckableLineDeleted(adapterPosition)
                }
                // The first change seen never decrements lastLength, so a line whose first change
                // leaves it empty stays in place.
                changedSinceBind = true
            }

            override fun afterTextChanged(s: Editable?) {


            }

        })

        // The lambda returns false in every case, so the key still reaches the editor. A delete
        // press on text that is already empty removes the line, a second route beside the counter
        // in the text watcher.
        editor.setOnKeyListener { _, keyCode, event ->
            if ((event != null) && (event.action == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_DEL)
            ) {
                editor?.text?.let { text ->
                    if (text.isEmpty()) {
                        interaction?.onCheckableLineDeleted(adapterPosition)
                    }
                }
            }
            false
        }
    }

    fun bind(item: CheckableLine) {
        itemView.apply {
            val ivCheckBox = findViewById<ImageView>(R.id.ivCheckBox)
            val editor = findViewById<RTEditText>(R.id.editor)

            // The toggle flips item.isChecked in place and swaps the icon itself, with no
            // interaction call, so the checked state lives only on the item object.
            ivCheckBox.setPreventDoubleClickScaleView(0) {
                if (item.isChecked) {
                    ivCheckBox.setImageResource(R.drawable.ic_checked_empty)
                    item.isChecked = false
                } else {
                    ivCheckBox.setImageResource(R.drawable.ic_check_filled)
                    item.isChecked = true
                }
            }

            // The icon is set from the item on each bind, since a recycled view may still show the
            // previous line's state.
            if (item.isChecked) {
                ivCheckBox.setImageResource(R.drawable.ic_check_filled)
            } else {
                ivCheckBox.setImageResource(R.drawable.ic_checked_empty)

            }

            // A recycled holder counts afresh, so the line it showed before cannot remove this one
            changedSinceBind = false
            lastLength = 0
            // The counters are zeroed before the text is loaded. If loading fires the watcher,
            // that change is the first one seen and cannot remove the line.
            editor.setRichTextEditing(true, item.text)
            // A new listener is set on every bind so that it holds the current item rather than
            // one from an earlier bind.
            editor.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        interaction?.onCheckableLineSelected(adapterPosition, item)
                    }
                }

            }
            editor.isEnabled = item.editable
            // Focus is requested only for editable lines flagged shouldFocus. The cursor move is
            // posted so it runs after the current focus and text work, which puts the caret at the
            // end.
            if (item.editable && item.shouldFocus) {
                editor.requestFocus()
                editor.post {
                    editor.setSelection(editor.text.toString().length)
                }
            }
        }
    }

    override fun onSelectionChanged(editor: RTEditText, selectionStart: Int, selectionEnd: Int) {
        var bold = false
        var italic = false
        var underline = false
        // Each effect in PIN_IT_EFFECTS that exists in the selection sets its flag; any effect
        // other than bold, italic or underline changes nothing.
        Effects.PIN_IT_EFFECTS.forEach { effect ->
            if (effect.existsInSelection(editor)) {
                if (effect is BoldEffect) {
                    bold = true
                } else if (effect is ItalicEffect) {
                    italic = true
                } else if (effect is UnderlineEffect) {
                    underline = true
                }
            }
        }
        interaction?.let { it.onTextSelectionChanged(bold, italic, underline) }
        // onSelectionBlack fires only for a non-empty range. A bare caret still reports styles but
        // not this.
        if (selectionStart != selectionEnd) {
            interaction?.onSelectionBlack()
        }
    }

    override fun onTextChanged(
        editor: RTEditText,
        before: Spannable,
        after: Spannable,
        selStartBefore: Int,
        selEndBefore: Int,
        selStartAfter: Int,
        selEndAfter: Int
    ) {
        // Sends the HTML form, the plain text, and whether the editor lays out as one line.
        // lineCount counts wrapped display lines, so one long wrapped line gives false.
        interaction?.let { it.onCheckableTextChanged(adapterPosition, editor.getText(RTFormat.HTML), editor.text.toString(), editor.lineCount == 1) }
    }

    /**
     * The remaining RTEditTextListener callbacks do nothing here.
     */
    override fun onFocusChanged(editor: RTEditText, hasFocus: Boolean) {}

    override fun onClick(editor: RTEditText, span: LinkSpan) {}

    override fun onRestoredInstanceState(editor: RTEditText) {}

    override fun onRichTextEditingChanged(editor: RTEditText, enabled: Boolean) {}
}
