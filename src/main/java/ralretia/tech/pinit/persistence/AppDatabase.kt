/*
 * Room database over the note and label cache tables; list columns go through DataConverter and
 * Room implements both DAO getters. Any entity schema change needs a version above 4.
 */
package ralretia.tech.pinit.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ralretia.tech.pinit.models.cache.LabelCacheEntity
import ralretia.tech.pinit.models.cache.NoteCacheEntity

@Database(entities = [NoteCacheEntity::class, LabelCacheEntity::class], version = 4)
@TypeConverters(DataConverter::class)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        const val DATABASE_NAME = "pin_it_db"
    }

    abstract fun getNoteDao(): NoteDao
    abstract fun getLabelDao(): LabelDao
}
