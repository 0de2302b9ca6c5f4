/*
 * Serves notes and labels from the local database to the UI and writes user edits back to it. Each
 * read method builds a NetworkBoundResource whose createCall does not call the API and whose
 * shouldFetch returns false. Each read maps the DAO's LiveData into a MainViewState and registers
 * its Job with JobManager under the method's name. Each write launches a fire-and-forget coroutine
 * on the IO dispatcher. Label edits and deletes first rewrite the label copies stored inside each
 * note, matched by createdAt, and only then change the label row itself.
 */
package ralretia.tech.pinit.repositories

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject
import ralretia.tech.pinit.SessionManager
import ralretia.tech.pinit.api.ApiService
import ralretia.tech.pinit.models.cache.NoteCacheEntity
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.models.mapper.LabelCacheMapper
import ralretia.tech.pinit.models.mapper.NoteCacheMapper
import ralretia.tech.pinit.persistence.LabelDao
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.util.AbsentLiveData
import ralretia.tech.pinit.util.ApiResponse
import ralretia.tech.pinit.util.DataState

/**
 * Every dependency is constructor-injected. The JobManager parent receives "NoteRepository" as its
 * tag and keeps the Jobs that the read resources hand over through addJob.
 */
class NoteRepository
@Inject
constructor(
    val sessionManager: SessionManager,
    val noteDao: NoteDao,
    val labelDao: LabelDao,
    val apiService: ApiService,
    private val noteMapper: NoteCacheMapper,
    private val labelMapper: LabelCacheMapper
) : JobManager("NoteRepository") {
    // Suspends on the caller's dispatcher. When the DAO finds no entity for the id, the result is
    // null and the mapper is skipped. Otherwise the entity is converted to the domain Note.
    suspend fun getNoteById(id: String) : Note? {
        return noteDao.getNote(id)?.let { entity: NoteCacheEntity ->
            noteMapper.mapFromEntity(entity)
        }
    }

    // The response type is Any because nothing is parsed from the network. The view state carries
    // only the label list.
    fun getLabels(): LiveData<DataState<MainViewState>>{
        return object : NetworkBoundResource<Any, List<Label>, MainViewState>(
            sessionManager
        ){

            /**
             * Does not touch apiService. The same holds for the other three read methods.
             */
            override fun createCall(): LiveData<ApiResponse<Any>> {
                return AbsentLiveData.create()
            }

            override fun setJob(job: Job) {
                addJob("getLabels", job)
            }

            /**
             * Ignores the response and returns a default MainViewState.
             */
            override fun createViewStateFromApiResponse(response: Any): MainViewState {
                return MainViewState()
            }

            // Data is read only from the local database
            override fun shouldFetch(data: MainViewState?): Boolean = false

            override fun shouldLoadFromDb() = true


            /**
             * switchMap creates a fresh inner LiveData for each label list the DAO emits. The
             * inner LiveData assigns its value in onActive, so the mapped state is published when
             * an observer attaches, and again whenever it becomes active. For example, three label
             * entities emitted give a state holding three labels, with every other field left at
             * its default.
             */
            override fun loadFromDb(): LiveData<MainViewState> {
                return labelDao.getLabels().switchMap { labels ->
                    object : LiveData<MainViewState>() {
                        override fun onActive() {
                            super.onActive()
                            value = MainViewState(
                                labels = labelMapper.mapFromEntities(labels)
                            )
                        }
                    }
                }
            }

            override fun saveCallResult(response: Any) {

            }

        }.asLiveData()
    }

    // Uses the same database-only pattern as getLabels, but over the DAO's full notes list, with
    // its Job kept under "getNotes".
    fun getNotes(): LiveData<DataState<MainViewState>> {
        return object : NetworkBoundResource<Any, List<Note>, MainViewState>(
            sessionManager
        ){

            override fun createCall(): LiveData<ApiResponse<Any>> {
                return AbsentLiveData.create()
            }

            override fun setJob(job: Job) {
                addJob("getNotes", job)
            }

            override fun createViewStateFromApiResponse(response: Any): MainViewState {
                return MainViewState()
            }

            // Data is read only from the local database
            override fun shouldFetch(data: MainViewState?): Boolean = false

            override fun shouldLoadFromDb() = true


            /**
             * Only the notes field is filled. Labels and any other fields keep their MainViewState
             * defaults.
             */
            override fun loadFromDb(): LiveData<MainViewState> {
                return noteDao.notes.switchMap { notes ->
                    object : LiveData<MainViewState>() {
                        override fun onActive() {
                            super.onActive()
                            value = MainViewState(
                                notes = noteMapper.mapFromEntities(notes)
                            )
                        }
                    }
                }
            }

            override fun saveCallResult(response: Any) {

            }

        }.asLiveData()
    }

    // Follows the same pattern, reading the DAO's owlNotes list instead of all notes.
    fun getOwlNotes(): LiveData<DataState<MainViewState>> {
        return object : NetworkBoundResource<Any, List<Note>, MainViewState>(
            sessionManager
        ){

            override fun createCall(): LiveData<ApiResponse<Any>> {
                return AbsentLiveData.create()
            }

            override fun setJob(job: Job) {
                addJob("getOwlNotes", job)
            }

            override fun createViewStateFromApiResponse(response: Any): MainViewState {
                return MainViewState()
            }

            // Data is read only from the local database
            override fun shouldFetch(data: MainViewState?): Boolean = false

            override fun shouldLoadFromDb() = true


            override fun loadFromDb(): LiveData<MainViewState> {
                return noteDao.owlNotes.switchMap { notes ->
                    object : LiveData<MainViewState>() {
                        override fun onActive() {
                            super.onActive()
                            value = MainViewState(
                                notes = noteMapper.mapFromEntities(notes)
                            )
                        }
                    }
                }
            }

            override fun saveCallResult(response: Any) {

            }

        }.asLiveData()
    }

    // The query is captured by loadFromDb and passed unchanged to noteDao.searchNotes, so the
    // matching rules live in the DAO. A new query needs a new call, which builds a new resource.
    fun searchNotes(query: String): LiveData<DataState<MainViewState>> {
        return object : NetworkBoundResource<Any, List<Note>, MainViewState>(
            sessionManager
        ){

            override fun createCall(): LiveData<ApiResponse<Any>> {
                return AbsentLiveData.create()
            }

            override fun setJob(job: Job) {
                addJob("searchNotes", job)
            }

            override fun createViewStateFromApiResponse(response: Any): MainViewState {
                return MainViewState()
            }

            // Data is read only from the local database
            override fun shouldFetch(data: MainViewState?): Boolean = false

            override fun shouldLoadFromDb() = true


            override fun loadFromDb(): LiveData<MainViewState> {
                return noteDao.searchNotes(query).switchMap { notes ->
                    object : LiveData<MainViewState>() {
                        override fun onActive() {
                            super.onActive()
                            value = MainViewState(
                                notes = noteMapper.mapFromEntities(notes)
                            )
                        }
                    }
                }
            }

            override fun saveCallResult(response: Any) {

            }

        }.asLiveData()
    }

    // Each call creates a new CoroutineScope that is not tied to any lifecycle, so the caller gets
    // no completion signal or error. Only note.id is passed to the DAO.
    fun setOwlNote(note: Note) {
        CoroutineScope(IO).launch {
            noteDao.setOwlNote(note.id)
        }
    }

    // Mirrors setOwlNote, again keyed only by note.id.
    fun removeFromOwlNote(note: Note) {
        CoroutineScope(IO).launch {
            noteDao.removeFromOwlNote(note.id)
        }
    }

    fun saveNote(note: Note) {
        CoroutineScope(IO).launch {
            // This local name shadows the parameter. From here on, note is the cache entity.
            val note = noteMapper.mapToEntity(note)
            val result = noteDao.insertNote(note)
            // A result of -1 is logged as a conflict and any other value as success. Neither
            // outcome is reported to the caller.
            if (result == -1L) {
                Log.d("Appdebug", "Conflict...")
            } else {
                Log.d("Appdebug", "insert success")
            }
        }
    }

    fun deleteNote(note: Note) {
        CoroutineScope(IO).launch {
            // Deletion works from a freshly mapped entity, so the DAO identifies the row from the
            // mapped fields.
            noteDao.deleteNote(noteMapper.mapToEntity(note))
        }
    }

    // When isCreate is true, the label is only inserted. Otherwise createdAt serves as the label's
    // identity: its name and color are copied into every matching label stored inside notes, and
    // then the label row is updated. For example, renaming the label with createdAt 100 changes a
    // note holding labels 100 and 200 only in its first label.
    fun createOrEditLabel(label: Label, isCreate: Boolean) {
        CoroutineScope(IO).launch {
            Log.d("Appdebug", "createOrEditLabel $isCreate $label")
            if (isCreate) {
                labelDao.insertLabel(labelMapper.mapToEntity(label))
            } else {
                // A plain synchronous list rather than LiveData, which is why this runs inside the
                // IO coroutine.
                val allNotes = noteDao.notesNotLiveData
                allNotes.forEach { note ->
                    for (noteLabel in note.labels) {
                        if (noteLabel.createdAt == label.createdAt) {
                            noteLabel.name = label.name
                            noteLabel.color = label.color
                            // Runs once per matching label inside the loop. A note holding two
                            // labels with the same createdAt is therefore written twice.
                            noteDao.updateNote(note)
                            Log.d("Appdebug", "Updated note $note")
                        }
                    }
                }

                // The label row is written only after all notes have been rewritten.
                labelDao.updateLabel(labelMapper.mapToEntity(label))
            }

        }
    }

    // Strips the label from every note before deleting the label row itself.
    fun deleteLabel(label: Label) {
        CoroutineScope(IO).launch {
            val allNotes = noteDao.notesNotLiveData
            allNotes.forEach { note ->
                if (note.labels.any { it.createdAt == label.createdAt }) {
                    // Removes every entry with this createdAt, not just the first one, and changes
                    // the note's label list in place before it is saved.
                    note.labels.removeAll { it.createdAt == label.createdAt }
                    noteDao.updateNote(note)
                    Log.d("App  debug", "Updated note $note")
                }
            }

            labelDao.deleteLabel(labelMapper.mapToEntity(label))
        }

    }

}
