/*
 * Turns the list-typed entity columns into JSON text and back for Room, using Gson. Each pair of
 * methods handles one element type: the from-method serializes the list and the to-method rebuilds
 * it with a TypeToken. The TypeToken carries the generic element type that erasure would drop, so
 * Gson builds the right element objects instead of generic maps. Room picks a pair by the column's
 * declared type, so both directions of a pair must stay matched.
 */
package ralretia.tech.pinit.persistence

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ralretia.tech.pinit.models.cache.LabelCacheEntity
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer

class DataConverter {
    /**
     * Gson writes a null list as the JSON literal null and by default matches keys to field names,
     * so renaming a field in one of these model classes leaves that field unset when older rows
     * are read.
     */
    @TypeConverter
    fun fromDocuments(list: ArrayList<DocumentLine>?): String =
        Gson().toJson(list)

    @TypeConverter
    fun toDocuments(s: String): ArrayList<DocumentLine> {
        val type = object : TypeToken<ArrayList<DocumentLine>>() {}.type
        return Gson().fromJson(s, type)
    }

    @TypeConverter
    fun fromImages(list: ArrayList<ImageLine>?): String =
        Gson().toJson(list)

    @TypeConverter
    fun toImages(s: String): ArrayList<ImageLine> {
        val type = object : TypeToken<ArrayList<ImageLine>>() {}.type
        return Gson().fromJson(s, type)
    }

    @TypeConverter
    fun fromImagesCon(list: ArrayList<ImageLineContainer>?): String =
        Gson().toJson(list)

    @TypeConverter
    fun toImagesCon(s: String): ArrayList<ImageLineContainer> {
        val type = object : TypeToken<ArrayList<ImageLineContainer>>() {}.type
        return Gson().fromJson(s, type)
    }

    @TypeConverter
    fun fromAudioRecords(list: ArrayList<AudioLine>?): String =
        Gson().toJson(list)

    @TypeConverter
    fun toAudioRecords(s: String): ArrayList<AudioLine> {
        val type = object : TypeToken<ArrayList<AudioLine>>() {}.type
        return Gson().fromJson(s, type)
    }

    @TypeConverter
    fun fromCheckList(list: ArrayList<CheckableLine>?): String =
        Gson().toJson(list)

    @TypeConverter
    fun toCheckList(s: String): ArrayList<CheckableLine> {
        val type = object : TypeToken<ArrayList<CheckableLine>>() {}.type
        return Gson().fromJson(s, type)
    }

    @TypeConverter
    fun fromLabels(list: ArrayList<LabelCacheEntity>?): String =
        Gson().toJson(list)

    @TypeConverter
    fun toLabels(s: String): ArrayList<LabelCacheEntity> {
        val type = object : TypeToken<ArrayList<LabelCacheEntity>>() {}.type
        return Gson().fromJson(s, type)
    }
}
