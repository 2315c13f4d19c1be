/*
 * Parcelable holder for one nullable image URL, written to and read back from a Parcel as a single
 * string so photos can be passed in Intent extras and fragment arguments.
 */
package hu.calrolix.fullscreengallery

import android.os.Parcel
import android.os.Parcelable

data class Photo(val url: String?): Parcelable {
    /**
     * Reads in the same order writeToParcel writes; with one field that is just the url.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It must be named CREATOR so the Parcelable framework finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo {
            return Photo(parcel)
        }

        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }
    }
}
