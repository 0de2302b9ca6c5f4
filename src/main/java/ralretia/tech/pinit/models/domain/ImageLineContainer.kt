/*
 * Groups a list of ImageLine values into one BaseItem with its own priority, editable flag and
 * creation time, and can be parcelled. Writing and reading must keep the same field order:
 * priority as an int, then editable as a byte, then createdAt as a nullable value. Because
 * listImages is a constructor property, it takes part in equals and hashCode, which compare the
 * list element by element.
 */
package ralretia.tech.pinit.models.domain

import android.os.Parcel
import android.os.Parcelable

data class ImageLineContainer(
        val listImages: ArrayList<ImageLine>,
    var priority: Int,
    var editable: Boolean,
        var createdAt: Long?
) : BaseItem, Parcelable {
        // The image list is not parcelled; a restored container starts with an empty list.
        constructor(parcel: Parcel) : this(
                arrayListOf(),
                parcel.readInt(),
                parcel.readByte() != 0.toByte(),
                parcel.readValue(Long::class.java.classLoader) as? Long
        ) {}

        /**
         * Stamps createdAt with the current time, so itemCreatedAt can be read without failing.
         */
        constructor(
                listImages: ArrayList<ImageLine>,
                priority: Int,
                editable: Boolean
        ) : this(
                listImages,
                priority,
                editable,
                System.currentTimeMillis()
        )

        override var itemPriority: Int
                get() = priority
                set(value) {
                        priority = value
                }

        override var isItemEditable: Boolean
                get() = editable
                set(value) {
                        editable = value
                }

        /**
         * Fails when createdAt is null; a container read from a Parcel keeps whatever value was
         * written, null included.
         */
        override val itemCreatedAt: Long
                get() = createdAt as Long

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(priority)
                // Writes editable as 1 or 0, and the reading constructor treats any nonzero byte
                // as true.
                parcel.writeByte(if (editable) 1 else 0)
                parcel.writeValue(createdAt)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ImageLineContainer> {
                override fun createFromParcel(parcel: Parcel): ImageLineContainer {
                        return ImageLineContainer(parcel)
                }

                override fun newArray(size: Int): Array<ImageLineContainer?> {
                        return arrayOfNulls(size)
                }
        }
}
