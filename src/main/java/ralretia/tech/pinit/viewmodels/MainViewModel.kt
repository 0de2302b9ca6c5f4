/*
 * Drives the main note screen by turning events from setStateEvent into repository calls in
 * handleStateEvent, while dataState follows the LiveData produced by the latest event. Reads
 * return repository streams, view-only changes emit a Success built from the current state, and
 * writes fire and return an empty placeholder. The view state is mirrored into the
 * SavedStateHandle, with getCurrentViewStateOrNew as the read path and setViewState as the write
 * path.
 */
package ralretia.tech.pinit.viewmodels

import android.util.Log
import androidx.hilt.Assisted
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.models.mapper.NoteCacheMapper
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.repositories.NoteRepository
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.util.AbsentLiveData
import ralretia.tech.pinit.util.DataState

class MainViewModel @ViewModelInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val repository: NoteRepository,
    private val noteDao: NoteDao,
    private val noteMapper: NoteCacheMapper
) : ViewModel() {
    private val _stateEvent = MutableLiveData<MainStateEvent>()
    private val _viewState = MutableLiveData<MainViewState>()

    val viewState: LiveData<MainViewState>
        get() = _viewState

    /**
     * switchMap observes _stateEvent only while dataState has an active observer. Events set with
     * nothing observing are handled once one attaches, and then only the latest of them. Each new
     * event drops the previous event's LiveData.
     */
    val dataState: LiveData<DataState<MainViewState>> =
        Transformations.switchMap(_stateEvent) { stateEvent ->
            stateEvent?.let {
                handleStateEvent(it)
            }
        }

    fun setStateEvent(event: MainStateEvent) {
        _stateEvent.value = event
    }

    private fun resetTrackingProcessDeath() {
        savedStateHandle.set("isFirstStart", null)
    }

    private fun isProcessDeath(): Boolean {
        return savedStateHandle.get<Boolean>("isFirstStart") != null
    }

    // Reloads the selected note from the repository and publishes it on the main thread.
    fun refreshStateIfProcessDeath(isProcessDeath: Boolean) {
        if (isProcessDeath) {
            getCurrentViewStateOrNew().selectedNote?.let { selectedNote ->
                viewModelScope.launch(Dispatchers.IO) {
                    val note = repository.getNoteById(selectedNote.id)
                    note?.let {
                        // The switch to Main is needed because setSelectedNote ends in
                        // setViewState, which uses setValue. A null note from the repository
                        // leaves the state unchanged.
                        withContext(Dispatchers.Main) {
                            setSelectedNote(it)
                        }
                    }
                }
            }
        }
    }

    fun getCurrentViewStateOrNew(): MainViewState {
        // After process recreation _viewState starts empty, but the handle still holds the last
        // value passed to setViewState, so that value is returned.
        return if (savedStateHandle.get<MainViewState>("viewState") != null) {
            savedStateHandle.get("viewState")!!
        } else {
            viewState.value ?: initNewViewState()
        }
    }

    fun setViewState(viewState: MainViewState) {
        _viewState.value = viewState
        savedStateHandle.set("viewState", viewState)
    }

    fun initNewViewState(): MainViewState {
        return MainViewState()
    }

    fun handleStateEvent(stateEvent: MainStateEvent): LiveData<DataState<MainViewState>> {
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

            is MainStateEvent.SetViewType -> object : LiveData<DataState<MainViewState>>() {
                // onActive runs each time this stream gains an active observer, so the view type
                // is reapplied and re-emitted on every reactivation. The object from
                // getCurrentViewStateOrNew is changed in place before being wrapped.
                override fun onActive() {
                    super.onActive()
                    val update = getCurrentViewStateOrNew()
                    update.viewType = stateEvent.viewType
                    value = DataState.Success(update)
                }
            }

            is MainStateEvent.UpdateSelectedNote -> object : LiveData<DataState<MainViewState>>() {
                override fun onActive() {
                    super.onActive()
                    val update = getCurrentViewStateOrNew()

                    // Same onActive pattern as SetViewType; selecting a note also resets viewType
                    // to false in the same emission.
                    update.selectedNote = stateEvent.note
                    update.viewType = false
                    value = DataState.Success(update)
                }
            }

            is MainStateEvent.SaveNote -> {
                // The write starts as soon as switchMap hands this event over. Its return value is
                // discarded, and AbsentLiveData only gives switchMap a source.
                repository.saveNote(stateEvent.note)
                AbsentLiveData.create()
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

    fun setLabels(list: List<Label>) {
        // Each setter changes one field on the current state object and writes it back through
        // setViewState, so both copies update together. Untouched fields keep their earlier
        // values.
        getCurrentViewStateOrNew().run {
            this.labels = list
            setViewState(this)
        }
    }

    fun setSelectedNote(note: Note) {
        getCurrentViewStateOrNew().run {
            Log.d("Testt", "setSelectedNote: $this")
            this.selectedNote = note
            setViewState(this)
        }
    }

    fun setNotes(list: List<Note>) {
        getCurrentViewStateOrNew().run {
            Log.d("Testt", "setNotes: $this")
            this.notes = list
            setViewState(this)
        }
    }

    fun setViewType(isViewType: Boolean) {
        getCurrentViewStateOrNew().run {
            this.viewType = isViewType
            setViewState(this)
        }
    }

    fun cancelActiveJobs() {
        repository.cancelActiveJobs()
    }

    /**
     * Delegates to repository.cancelActiveJobs when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        cancelActiveJobs()
    }

    /**
     * Maps the note to its cache entity and inserts it straight through the DAO, without the
     * repository or any view-state update. The caller chooses the coroutine and dispatcher.
     */
    suspend fun dummySaveNote(note: Note) {
        noteDao.insertNote(noteMapper.mapToEntity(note))
    }
}
