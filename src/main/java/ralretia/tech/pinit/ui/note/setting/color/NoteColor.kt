/*
 * Holds a note color string and whether it is currently selected.
 */
package ralretia.tech.pinit.ui.note.setting.color

data class NoteColor(
    val color: String,
    var isSelected: Boolean
)
