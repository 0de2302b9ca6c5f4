/*
 * Turns note and label events from the UI into LiveData streams of view state, and keeps that view
 * state up to date. handleStateEvent works in one of three ways. Reads come straight back from
 * NoteRepository. Writes are started on the repository and answered with an AbsentLiveData. Pure
 * view changes become a LiveData that edits the current view state when it is observed. The setter
 * methods each read the current or a new MainViewState, change one field and pass it to
 * setViewState. Repository jobs are cancelled when the ViewModel is cleared.
 */
package ralretia.tech.pinit.viewmodels

import android.util.Log
import androidx.hilt.Assisted
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.models.mapper.NoteCacheMapper
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.repositories.NoteRepository
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.util.AbsentLiveData
import ralretia.tech.pinit.util.DataState

class TestViewModel @ViewModelInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val repository: NoteRepository,
    private val noteDao: NoteDao,
    private val noteMapper: NoteCacheMapper
) : BaseViewModel<MainStateEvent, MainViewState>(savedStateHandle) {

    override fun initNewViewState(): MainViewState = MainViewState()

    /**
     * This when is used as an expression and has no else branch, so it must cover every
     * MainStateEvent type. Adding an event type needs a branch here.
     */
    override fun handleStateEvent(stateEvent: MainStateEvent): LiveData<DataState<MainViewState>> {
        return when (stateEvent) {
            is MainStateEvent.GetNotes -> {
                repository.getNotes()
            }
            is MainStateEvent.GetOwlNotes -> {
                repository.getOwlNotes()
            }
            is MainStateEvent.SearchNotes -> {
                repository.searchNotes(stateEvent.query)
            }
            is MainStateEvent.GetLabels -> {
                repository.getLabels()
            }
            is MainStateEvent.SetViewType -> {
                // The value is built in onActive, not at creation. It reads the view state as it
                // is when an observer becomes active, and it is set again on each reactivation.
                object : LiveData<DataState<MainViewState>>() {
                    override fun onActive() {
                        super.onActive()

                        val update = getCurrentViewStateOrNew()
                        update.viewType = stateEvent.viewType
                        setValue(DataState.Success(update))
                    }
                }
            }
            is MainStateEvent.SaveNote -> {
                // The caller receives no repository result for this write, only an AbsentLiveData,
                // so success or failure is not reported through this stream.
                repository.saveNote(stateEvent.note)
                AbsentLiveData.create()
            }
            is MainStateEvent.UpdateSelectedNote -> {
                object : LiveData<DataState<MainViewState>>() {
                    override fun onActive() {
                        super.onActive()

                        val update = getCurrentViewStateOrNew()
                        update.selectedNote = stateEvent.note
                        // Choosing a note also sets viewType to false, and both changes go out
                        // together in one Success emission.
                        update.viewType = false
                        setValue(DataState.Success(update))
                    }
                }
            }
            is MainStateEvent.DeleteNote -> {
                repository.deleteNote(stateEvent.note)
                AbsentLiveData.create()
            }
            is MainStateEvent.CreateOrEditLabel -> {
                repository.createOrEditLabel(stateEvent.label, stateEvent.isCreate)
                AbsentLiveData.create()
            }
            is MainStateEvent.DeleteLabel -> {
                repository.deleteLabel(stateEvent.label)
                AbsentLiveData.create()
            }
            is MainStateEvent.SetOwlNote -> {
                repository.setOwlNote(stateEvent.note)
                AbsentLiveData.create()
            }
            is MainStateEvent.RemoveFromOwlNote -> {
                repository.removeFromOwlNote(stateEvent.note)
                AbsentLiveData.create()
            }
        }
    }

    /**
     * Read, change one field, then call setViewState. Fields not touched here keep the values they
     * had in the current state.
     */
    fun setLabels(list: List<Label>) {
        val update = getCurrentViewStateOrNew()
        update.labels = list
        setViewState(update)
    }

    fun setSelectedNote(note: Note) {
        val update = getCurrentViewStateOrNew()
        Log.d("Testt", "setSelectedNote: $update")
        update.selectedNote = note
        setViewState(update)
    }

    fun setNotes(list: List<Note>) {
        val update = getCurrentViewStateOrNew()
        Log.d("Testt", "setNotes: $update")
        update.notes = list
        setViewState(update)
    }

    fun setViewType(isViewType: Boolean) {
        val update = getCurrentViewStateOrNew()
        update.viewType = isViewType
        setViewState(update)
    }

    fun cancelActiveJobs() {
        repository.cancelActiveJobs()
    }

    /**
     * Cancels repository work after the base cleanup, so that jobs started for this ViewModel do
     * not keep running once it is gone.
     */
    override fun onCleared() {
        super.onCleared()
        cancelActiveJobs()
    }

    /**
     * Skips the repository and writes directly through the DAO after mapping the domain Note to
     * its entity. As a suspend function, it must be called from a coroutine.
     */
    suspend fun dummySaveNote(note: Note) {
        noteDao.insertNote(noteMapper.mapToEntity(note))
    }
}
