/*
 * Defines the Room row for a label in table label_entity, keyed by its string id and holding a
 * creation time, name and color.
 */
package ralretia.tech.pinit.models.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "label_entity", indices = [
        Index(value = ["id"]),
    ]
)
data class LabelCacheEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "created_at")
    var createdAt: Long,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "color")
    var color: String

)
