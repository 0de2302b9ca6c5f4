/*
 * Defines the Room row for a note in table note_entity, keyed by a string id. Scalar columns hold
 * style, title, colors, creation, modification and reminder times and isOwl. List columns hold
 * labels, document lines, checklist lines, image containers and audio lines, each stored in one
 * column.
 */
package ralretia.tech.pinit.models.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.ArrayList
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLineContainer

/**
 * Room can persist the ArrayList columns only through type converters. Title is the only nullable
 * column. Because remindAt defaults to -1 and every list defaults to empty, a note can be built
 * from its scalar fields alone.
 */
@Entity(tableName = "note_entity")
data class NoteCacheEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "style")
    var style: String,
    @ColumnInfo(name = "title")
    var title: String?,
    @ColumnInfo(name = "base_color")
    var baseColor: String,
    @ColumnInfo(name = "color")
    var color: String,
    @ColumnInfo(name = "color_toolbar")
    var colorToolbar: String,
    @ColumnInfo(name = "remind_at")
    var remindAt: Long = -1,
    @ColumnInfo(name = "labels")
    var labels: ArrayList<LabelCacheEntity> = arrayListOf(),
    @ColumnInfo(name = "documents")
    var documents: ArrayList<DocumentLine> = arrayListOf(),
    @ColumnInfo(name = "check_list")
    var checkList: ArrayList<CheckableLine> = arrayListOf(),
    @ColumnInfo(name = "images")
    var images: ArrayList<ImageLineContainer> = arrayListOf(),
    @ColumnInfo(name = "audio_records")
    var audioRecords: ArrayList<AudioLine> = arrayListOf(),
    @ColumnInfo(name = "modified_at")
    var modifiedAt: Long,
    @ColumnInfo(name = "is_owl")
    var isOwl: Int
)
