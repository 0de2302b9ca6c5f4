/*
 * Builds starter content from string resources: four colored labels and two sample notes, a text
 * note and a check list. getDefaultNotes finds each note's label by looking up the same resource
 * names that getDefaultLabels uses, through the DAO, and maps the result to a domain Label. The
 * labels therefore have to be stored before getDefaultNotes runs; otherwise the notes come back
 * with empty label lists.
 */
package ralretia.tech.pinit.models.domain

import android.content.Context
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.mapper.LabelCacheMapper
import ralretia.tech.pinit.persistence.LabelDao

class NoteGenerator private constructor() {
    companion object {
        fun getDefaultLabels(context: Context): List<Label> {
            val items = ArrayList<Label>()
            // Each label gets a millisecond timestamp plus an offset of 0, 2, 1 or 3, taken from a
            // separate clock read.
            items.add(Label(System.currentTimeMillis(), context.getString(R.string.label_1), "#FFF112"))
            items.add(Label(System.currentTimeMillis() + 2, context.getString(R.string.label_2), "#F68635"))
            items.add(Label(System.currentTimeMillis() + 1, context.getString(R.string.label_3), "#59FFC3"))
            items.add(Label(System.currentTimeMillis() + 3, context.getString(R.string.label_4), "#EC333B"))
            return items
        }
        suspend fun getDefaultNotes(
            context: Context,
            labelDao: LabelDao,
            labelCacheMapper: LabelCacheMapper
        ): List<Note> {
            val items = ArrayList<Note>()
            // Each run block keeps its note and labels values local, so the second note can reuse
            // the same names.
            run {
                val note = Note(context.getString(R.string.daily_writing),
                    System.currentTimeMillis(), "Text note", "#59FFC3", "#E1FFF4", "#B6FFE5")
                // The lines get the numbers 0 and 1 in the order they are added.
                note.documents.add(DocumentLine(context.getString(R.string.content_daily_writing), "ALIGN_LEFT", 0, false))
                note.documents.add(DocumentLine(context.getString(R.string.from_owl_note_with_love_2), "ALIGN_LEFT", 1, false))
                val labels = ArrayList<Label>()
                // This returns null when no label has that name, and the note then keeps an empty
                // list rather than failing.
                val labelEntity = labelDao.getLabelsByName(context.getString(R.string.label_2))
                if (labelEntity != null)
                    labels.add(labelCacheMapper.mapFromEntity(labelEntity))
                note.labels = labels
                items.add(note)
            }
            run {
                val note = Note(context.getString(R.string.todo_list),
                    System.currentTimeMillis() + 2, "Check list", "#FFF112", "#FFF9E6", "#FFF1BE")
                // The three items start with false and are numbered 0 to 2 in insertion order.
                note.checkList.add(CheckableLine(context.getString(R.string.example_todo_1), "ALIGN_LEFT", false, 0, false))
                note.checkList.add(CheckableLine(context.getString(R.string.example_todo_2), "ALIGN_LEFT", false, 1, false))
                note.checkList.add(CheckableLine(context.getString(R.string.example_todo_3), "ALIGN_LEFT", false, 2, false))
                val labels = ArrayList<Label>()
                val labelEntity = labelDao.getLabelsByName(context.getString(R.string.label_3))
                if (labelEntity != null)
                    labels.add(labelCacheMapper.mapFromEntity(labelEntity))
                note.labels = labels
                items.add(note)
            }
            return items
        }
    }
}
