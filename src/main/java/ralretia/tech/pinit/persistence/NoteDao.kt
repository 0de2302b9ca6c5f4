/*
 * Room access to notesTable: LiveData lists in several sort orders, a plain blocking list, a text
 * search, owl-note flags, and inserts, updates and deletes. LiveData results re-query whenever the
 * table changes, so any single write here refreshes every observed list.
 */
package ralretia.tech.pinit.persistence

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ralretia.tech.pinit.models.cache.NoteCacheEntity

@Dao
interface NoteDao {

    /**
     * Substring search: each column is matched against '%query%', e.g. query milk matches the
     * title 'Buy milk'. SQLite LIKE ignores ASCII case, and a % or _ in the query acts as a
     * wildcard. Where documents and checkList hold converter-written JSON, matches can also hit
     * JSON keys. resetRemindNote sets remindedAt to -1 for past reminders, so those rows sort
     * after positive reminder times here.
     */
    @Query(
        """
        SELECT * FROM notesTable 
        WHERE title like '%' || :query || '%'
            or documents like '%' || :query || '%'
            or checkList like '%' || :query || '%'
        ORDER BY remindedAt DESC
        """)
    fun searchNotes(query: String): LiveData<List<NoteCacheEntity>>

    //check the reminder
    @Query("UPDATE notesTable SET remindedAt = -1 WHERE remindedAt < :createdAt")
    fun resetRemindNote(createdAt: Long)

    @get:Query("SELECT * FROM notesTable ORDER BY remindedAt DESC")
    val notes: LiveData<List<NoteCacheEntity>>

    @get:Query("SELECT * FROM notesTable ORDER BY color DESC")
    val notesOrderByColor: LiveData<List<NoteCacheEntity>>

    @get:Query("SELECT * FROM notesTable ORDER BY title DESC")
    val notesOrderByTitle: LiveData<List<NoteCacheEntity>>

    @get:Query("SELECT * FROM notesTable ORDER BY createdTime DESC")
    val notesOrderByCreatedTime: LiveData<List<NoteCacheEntity>>

    @get:Query("SELECT * FROM notesTable ORDER BY remindedAt DESC")
    val notesNotLiveData: List<NoteCacheEntity>

    @get:Query("SELECT * FROM notesTable WHERE isOwlNote = 1")
    val owlNotes: LiveData<List<NoteCacheEntity>>

    @Query("UPDATE notesTable SET isOwlNote = 1 WHERE id = :id")
    fun setOwlNote(id: String)

    @Query("UPDATE notesTable SET isOwlNote = 0 WHERE id = :id")
    fun removeFromOwlNote(id: String)

    @Query("SELECT * FROM notesTable WHERE id=:id")
    suspend fun getNote(id: String): NoteCacheEntity

    @Query("SELECT count(id) FROM notesTable")
    suspend fun count(): Int

    // SUSPEND KEYWORD FOR COROUTINE Dispatcher.IO (NON-BLOCKING THREAD)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNote(note: NoteCacheEntity): Long

    // SUSPEND KEYWORD FOR COROUTINE Dispatcher.IO (NON-BLOCKING THREAD)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotes(notes: List<NoteCacheEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateNote(note: NoteCacheEntity)

    @Delete
    fun deleteNote(note: NoteCacheEntity)
}
