/*
 * Label is a parcelable tag with an id, a creation time, a name and a color string, plus a
 * selection flag. The short constructor makes a random UUID for the id. The parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package ralretia.tech.pinit.models.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class Label(val id: String, var createdAt: Long, var name: String, var color: String) : Parcelable {
    constructor(createdAt: Long, name: String, color: String) : this(UUID.randomUUID().toString(), createdAt, name, color)

    /**
     * This is declared in the body, so equals, hashCode, toString and copy ignore it: two labels
     * that differ only in selection compare equal.
     */
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
        // The flag is read last because writeToParcel writes it after color. Any nonzero byte
        // means selected.
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(createdAt)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            return Label(parcel)
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }

}
