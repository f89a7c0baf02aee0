/*
 * Carries six profile strings across Android Parcels so they can travel between components;
 * CREATOR rebuilds an instance through the Parcel constructor.
 */
package app.squadron.Storage.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProfileData(
    val name: String,
    val surname: String,
    val middleName: String,
    val birthday: String,
    val email: String,
    val phone: String): Parcelable {

    // Written by hand: the build applies no parcelize compiler plugin (see README).
    constructor(p: Parcel) : this(p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!)

    /**
     * Writes the six fields in declaration order; the Parcel constructor reads them back in that
     * same order, so the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = listOf(name, surname, middleName, birthday, email, phone).forEach(dest::writeString)

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProfileData> {
        override fun createFromParcel(p: Parcel) = ProfileData(p)

        override fun newArray(size: Int) = arrayOfNulls<ProfileData>(size)
    }
}
