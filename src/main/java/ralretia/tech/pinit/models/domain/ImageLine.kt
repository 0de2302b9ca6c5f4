/*
 * Holds one image URL with its creation time and can be written to and rebuilt from an Android
 * Parcel; unlike the other entries it is not a BaseItem.
 */
package ralretia.tech.pinit.models.domain

import android.os.Parcel
import android.os.Parcelable

data class ImageLine(
    var url: String,
    var createdAt: Long?
) : Parcelable {
    /**
     * Reads url and then createdAt, the same order writeToParcel uses; a null url fails the
     * non-null assertion, while a null createdAt stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readValue(Long::class.java.classLoader) as? Long
    )

    /**
     * Stamps createdAt with the current time.
     */
    constructor(url: String) : this(url, System.currentTimeMillis())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeValue(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the companion by the name CREATOR when it rebuilds ImageLine values and
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<ImageLine> {
        override fun createFromParcel(parcel: Parcel): ImageLine {
            return ImageLine(parcel)
        }

        override fun newArray(size: Int): Array<ImageLine?> {
            return arrayOfNulls(size)
        }
    }
}
