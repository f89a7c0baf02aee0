/*
 * Holds one onboarding page's title, description and drawable resource, and implements Parcelable
 * by hand so the page can be passed in a Bundle or Intent.
 */
package app.ui.onboarding.items

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class BoardingItem(
    val title: String,
    val description: String,
    @DrawableRes val drawableRes: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(drawableRes)
    }

    companion object CREATOR : Parcelable.Creator<BoardingItem> {
        override fun createFromParcel(parcel: Parcel): BoardingItem {
            return BoardingItem(parcel)
        }

        override fun newArray(size: Int): Array<BoardingItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them: title, description, then drawable.
     * Changing one order without the other breaks the restore, and a null string throws.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )
}
