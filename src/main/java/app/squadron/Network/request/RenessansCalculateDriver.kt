/*
 * Holds a driver's name, birthday and optional licence details, and lets Android pass them between
 * components as a Parcelable. writeToParcel writes eight strings in constructor order, and Creator
 * reads them back in exactly that order, so adding or reordering a field means changing both
 * together.
 */
package app.squadron.Network.request

import android.os.Parcel
import android.os.Parcelable

data class RenessansCalculateDriver(
    val name: String,
    val lastName: String,
    val middleName: String,
    val birthday: String,
    val driveBeginDate: String? = null,
    val driveLicenseDate: String? = null,
    val driveLicenseSeries: String? = null,
    val driveLicenseNumber: String? = null
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
    parcel.writeString(lastName)
    parcel.writeString(middleName)
    parcel.writeString(birthday)
    parcel.writeString(driveBeginDate)
    parcel.writeString(driveLicenseDate)
    parcel.writeString(driveLicenseSeries)
    parcel.writeString(driveLicenseNumber)
  }

  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<RenessansCalculateDriver> {
    /**
     * The first four reads use !!, so a parcel whose name, lastName, middleName or birthday slot
     * is null throws a NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel): RenessansCalculateDriver {
      return RenessansCalculateDriver(
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<RenessansCalculateDriver?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<RenessansCalculateDriver> = Creator()
  }

}
