/*
 * Note is a parcelable record for one note: its id, times, style, colors, reminder value and lists
 * of labels, documents, checklist lines, images and audio lines. The secondary constructors start
 * a note with a random UUID id, modifiedAt set to createdAt and empty lists. Only the scalar
 * fields travel through a parcel. compareContent checks whether the user-visible content of two
 * notes matches, apart from identity.
 */
package ralretia.tech.pinit.models.domain

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ralretia.tech.pinit.R

data class Note(
    val id: String,
    val createdAt: Long,
    var style: String,
    var title: String?,
    var baseColor: String,
    var color: String,
    var colorToolbar: String,
    var remindAt: Long = -1L,
    var labels: ArrayList<Label> = arrayListOf(),
    var documents: ArrayList<DocumentLine> = arrayListOf(),
    var checkList: ArrayList<CheckableLine> = arrayListOf(),
    var images: ArrayList<ImageLineContainer> = arrayListOf(),
    var audioRecords: ArrayList<AudioLine> = arrayListOf(),
    var modifiedAt: Long,
    var isOwl: Boolean
) :
    Parcelable {

    /**
     * The title comes from the style, for example "Check list" gives "[Check List]". Any unknown
     * style falls back to "[Text Note]". Both colors are white, the toolbar is "#F7F7F7" and isOwl
     * is false.
     */
    constructor(createdAt: Long, style: String) : this(
        UUID.randomUUID().toString(),
        createdAt,
        style,
        when (style) {
            "Check list" -> "[Check List]"
            "Image note" -> "[Image Note]"
            "Voice note" -> "[Voice Note]"
            else -> "[Text Note]"
        },
        "#FFFFFF",
        "#FFFFFF",
        "#F7F7F7",
        modifiedAt = createdAt,
        isOwl = false
    )

    /**
     * This uses the same style-to-title mapping, but the bracketed text comes from string
     * resources. isOwl is taken from the caller instead of being forced false.
     */
    constructor(context: Context, createdAt: Long, style: String, isOwl: Boolean) : this(
        UUID.randomUUID().toString(),
        createdAt,
        style,
        when (style) {
            "Check list" -> "[" + context.getString(R.string.check_list) + "]"
            "Image note" -> "[" + context.getString(R.string.image_note) + "]"
            "Voice note" -> "[" + context.getString(R.string.voice_note) + "]"
            else -> "[" + context.getString(R.string.text_note) + "]"
        },
        "#FFFFFF",
        "#FFFFFF",
        "#F7F7F7",
        modifiedAt = createdAt,
        isOwl = isOwl
    )

    /**
     * The caller supplies the title and all three colors. remindAt keeps its -1L default.
     */
    constructor(
        title: String,
        createdAt: Long,
        style: String,
        baseColor: String,
        color: String,
        toolbarColor: String
    ) : this(
        UUID.randomUUID().toString(),
        createdAt,
        style,
        title,
        baseColor,
        color,
        toolbarColor,
        modifiedAt = createdAt,
        isOwl = false
    )

    // The lists are not written to the parcel and start out empty.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Unlike the data-class equals, this skips id, createdAt, baseColor, colorToolbar and isOwl.
     * So a copy with a new id still matches if its content matches.
     */
    fun compareContent(other: Any?): Boolean {
        if (this === other) return true
        // A null or a non-Note argument returns false here, before the cast below.
        if (javaClass != other?.javaClass) return false
        other as Note
        if (style != other.style) return false
        if (title != other.title) return false
        if (color != other.color) return false
        if (remindAt != other.remindAt) return false
        // List equality compares elements in order with their equals. For Label, that means
        // isSelected is not compared.
        if (labels != other.labels) return false
        if (documents != other.documents) return false
        if (checkList != other.checkList) return false
        if (images != other.images) return false
        if (audioRecords != other.audioRecords) return false
        // modifiedAt counts as content, so two notes saved at different times never match.
        if (modifiedAt != other.modifiedAt) return false
        return true
    }

    /**
     * The write order must match the parcel constructor's read order. title is the only value
     * written that may be null, and the reader leaves it nullable, while the other strings are
     * read with !!.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(createdAt)
        parcel.writeString(style)
        parcel.writeString(title)
        parcel.writeString(baseColor)
        parcel.writeString(color)
        parcel.writeString(colorToolbar)
        parcel.writeLong(remindAt)
        parcel.writeLong(modifiedAt)
        // isOwl is stored as a 1 or 0 byte, and the reader treats any nonzero byte as true.
        parcel.writeByte(if (isOwl) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Note> {
        override fun createFromParcel(parcel: Parcel): Note {
            return Note(parcel)
        }

        override fun newArray(size: Int): Array<Note?> {
            return arrayOfNulls(size)
        }
    }
}
