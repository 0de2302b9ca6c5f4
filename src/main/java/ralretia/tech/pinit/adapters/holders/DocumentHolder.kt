/*
 * Shows one rich-text document line of a note in an RTEditText and reports edits, focus,
 * formatting and deletion back through the adapter's Interaction callback. The init block
 * registers the editor with an RTManager, so the RTEditTextListener overrides below receive its
 * selection and text events. A plain TextWatcher and a key listener separately watch for the
 * document becoming empty. bind resets the shared counters changedSinceBind and lastLength before
 * loading the text, so the deletion countdown restarts for every item the holder shows.
 */
package ralretia.tech.pinit.adapters.holders

import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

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
import ralretia.tech.pinit.models.domain.DocumentLine

// Editor view of the item layout, looked up by id on each access.
private val View.editorDoc: RTEditText
    get() = findViewById(R.id.editorDoc)

class DocumentHolder(
    itemView: View,
    private val interaction: NoteComponentsAdapter.Interaction?
): RecyclerView.ViewHolder(itemView), RTEditTextListener {

    init {
        // A new RTApi and RTManager are built for every holder, and registering this holder as the
        // listener routes the editor's selection and text events to the overrides below.
        RTApi(itemView.context, null, RTMediaFactoryImpl(itemView.context, true)).also { api ->
            RTManager(api, null).also { manager ->
                manager.registerEditor(itemView.editorDoc, true, this@DocumentHolder)
            }
        }

        // Sentence capitalisation is the only flag set as the raw input type.
        itemView.editorDoc.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        itemView.editorDoc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // lastLength keeps the last non-empty length; each further change while empty counts it down
                // until the document is reported as deleted.
                if(itemView.editorDoc.length() != 0) {
                    lastLength = itemView.editorDoc.length()
                }

                // changedSinceBind is false on the first call after a bind only, so that first change
                // never counts down.
                // Example: last length 2, then empty gives lastLength 1, and two more empty changes
                // reach -1.
                if(changedSinceBind && itemView.editorDoc.length() == 0) {
                    lastLength--
                }

                // The deletion report repeats on every further change while the text stays empty,
                // because lastLength is only raised again by non-empty text or reset by bind.
                if(lastLength <= -1) {
                    interaction?.onDocumentDeleted(adapterPosition)
                }

                changedSinceBind = true
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Pressing delete on an already empty editor reports the deletion at once, without the
        // countdown; returning false still lets the editor handle the key itself.
        itemView.editorDoc.setOnKeyListener {_, keyCode, event ->
            if(event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if(itemView.editorDoc?.text?.isEmpty() == true) {
                    interaction?.onDocumentDeleted(adapterPosition)
                }
            }
            return@setOnKeyListener false
        }

    }

    // Both fields are reset in bind, so a holder rebound to another item counts afresh.
    var changedSinceBind: Boolean = false
    var lastLength: Int = 0

    fun bind(item: DocumentLine) {
        changedSinceBind = false
        lastLength = 0
        itemView.editorDoc.setRichTextEditing(true,item.text)

        // Replaced on every bind so the callback carries the item of this bind, not one the holder
        // showed earlier.
        itemView.editorDoc.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocused ->
            if(hasFocused) {
                interaction?.onDocumentSelected(adapterPosition, item)
            }
        }

        itemView.editorDoc.isEnabled = item.editable

        if(item.editable && item.shouldFocus) {
            itemView.editorDoc.requestFocus()
            // Posting defers moving the caret to the end of the text until the view's queued work
            // has run.
            itemView.editorDoc.post {
                itemView.editorDoc.setSelection(itemView.editorDoc.text.toString().length)
            }
        }

    }

    // Left empty; focus is reported by the OnFocusChangeListener set in bind.
    override fun onFocusChanged(editor: RTEditText?, hasFocus: Boolean) {

    }

    // Tests each effect in Effects.PIN_IT_EFFECTS against the selection and reports three flags;
    // an effect of any other type matches no branch and sets no flag.
    override fun onSelectionChanged(editor: RTEditText?, selStart: Int, selEnd: Int) {
        var isBoldEnable = false
        var isItalicEnable = false
        var isUnderlineEnable = false

        for (effect in Effects.PIN_IT_EFFECTS) {
            if (effect.existsInSelection(editor)) {
                when(effect) {
                    is BoldEffect -> {isBoldEnable = true}
                    is ItalicEffect -> {isItalicEnable = true}
                    is UnderlineEffect -> {isUnderlineEnable = true}
                }
            }
        }
        interaction?.onTextSelectionChanged(isBoldEnable, isItalicEnable, isUnderlineEnable)
        // Only a real range, for example selStart 3 and selEnd 7, triggers onSelectionBlack; a
        // bare caret does not.
        if(selStart != selEnd) {
            interaction?.onSelectionBlack()
        }
    }

    override fun onTextChanged(
        editor: RTEditText,
        before: Spannable?,
        after: Spannable?,
        selStartBefore: Int,
        selEndBefore: Int,
        selStartAfter: Int,
        selEndAfter: Int
    ) {
        // Reports the text both as HTML with its formatting and as plain text, plus whether the
        // editor currently shows exactly one line.
        interaction?.onDocumentTextChanged(adapterPosition, editor.getText(RTFormat.HTML), editor.text.toString(), editor.lineCount == 1)
    }

    override fun onRichTextEditingChanged(editor: RTEditText?, richTextEditing: Boolean) {

    }

    override fun onRestoredInstanceState(editor: RTEditText?) {

    }

    override fun onClick(view: RTEditText?, link: LinkSpan?) {

    }

}
