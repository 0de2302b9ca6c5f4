/*
 * Room access to the labels table: a LiveData list that re-emits after each change to the table, a
 * lookup by name, and writes.
 */
package ralretia.tech.pinit.persistence

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ralretia.tech.pinit.models.cache.LabelCacheEntity

@Dao
interface LabelDao {
    @Query("SELECT * FROM labels")
    fun getLabels(): LiveData<List<LabelCacheEntity>>

    @Query("SELECT * FROM labels WHERE name = :name")
    suspend fun getLabelsByName(name: String): LabelCacheEntity

    /**
     * REPLACE makes an insert with an existing primary key delete the old row and insert the new
     * one; the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLabel(label: LabelCacheEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLabels(labels: List<LabelCacheEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateLabel(label: LabelCacheEntity)

    @Delete
    fun deleteLabel(label: LabelCacheEntity)
}
