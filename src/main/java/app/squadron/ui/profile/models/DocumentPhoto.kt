/*
 * Carries an integer id and a string source through Android parcels by hand. The companion's
 * CREATOR field supplies the nested Creator that rebuilds instances.
 */
package app.squadron.ui.profile.models

import android.os.Parcel
import android.os.Parcelable

data class DocumentPhoto(val id: Int, val src: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(src)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<DocumentPhoto> {
        /**
         * Reads the fields back in the order writeToParcel wrote them, id first then src; reading
         * them in another order would mismatch the parcel's contents.
         */
        override fun createFromParcel(parcel: Parcel): DocumentPhoto = DocumentPhoto(
                parcel.readInt(),
                parcel.readString()!!
        )

        override fun newArray(size: Int): Array<DocumentPhoto?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentPhoto> = Creator()
    }
}
