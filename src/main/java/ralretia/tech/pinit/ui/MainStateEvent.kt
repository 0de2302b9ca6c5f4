/*
 * Defines the closed set of requests the main screen can issue. Requests that need no input are
 * singleton objects. The rest are data classes that carry the note, label, query or flag they act
 * on.
 */
package ralretia.tech.pinit.ui

import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note

/**
 * Because the class is sealed, every subclass must be declared here, so a when over an event can
 * be checked as exhaustive without an else branch.
 */
sealed class MainStateEvent {
    object GetNotes : MainStateEvent()
    object GetOwlNotes : MainStateEvent()
    object GetLabels : MainStateEvent()
    data class CreateOrEditLabel(val label: Label, val isCreate: Boolean) : MainStateEvent()
    data class DeleteLabel(val label: Label) : MainStateEvent()
    data class SetViewType(val viewType: Boolean) : MainStateEvent()
    data class SaveNote(val note: Note) : MainStateEvent()
    data class UpdateSelectedNote(val note: Note) : MainStateEvent()
    data class SearchNotes(val query: String) : MainStateEvent()
    data class DeleteNote(val note: Note) : MainStateEvent()
    data class SetOwlNote(val note: Note) : MainStateEvent()
    data class RemoveFromOwlNote(val note: Note) : MainStateEvent()
}
