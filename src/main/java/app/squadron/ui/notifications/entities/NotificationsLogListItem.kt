/*
 * Models the rows of the notifications log list as a sealed type: either an alert entry tied to a
 * vehicle, or a date header carrying only a title. Only the alert row is Parcelable; it writes its
 * ten fields in a fixed order, and the CREATOR reads them back in that same order, so the two must
 * stay in step. Date rows cannot be parceled.
 */
package app.squadron.ui.notifications.entities

import android.os.Parcel
import android.os.Parcelable

sealed class NotificationsLogListItem {

    data class NotificationsLogListItemAlert(
        val vehicleId: String,
        val plateNumber: String?,
        val vinNumber: String,
        val date: String,
        val monthAndDay: String,
        val longitude: Double,
        val latitude: Double,
        val address: String,
        val title: String,
        val body: String,
    ) : NotificationsLogListItem(), Parcelable {

        /**
         * Field order here is the parcel format; plateNumber is the only nullable string, and it
         * is written as null when absent.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(vehicleId)
            parcel.writeString(plateNumber)
            parcel.writeString(vinNumber)
            parcel.writeString(date)
            parcel.writeString(monthAndDay)
            parcel.writeDouble(longitude)
            parcel.writeDouble(latitude)
            parcel.writeString(address)
            parcel.writeString(title)
            parcel.writeString(body)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NotificationsLogListItemAlert> {
            /**
             * Reads fields in write order; every string except plateNumber is force-unwrapped, so
             * a null there throws NullPointerException.
             */
            override fun createFromParcel(parcel: Parcel): NotificationsLogListItemAlert {
                return NotificationsLogListItemAlert(
                    vehicleId = parcel.readString()!!,
                    plateNumber = parcel.readString(),
                    vinNumber = parcel.readString()!!,
                    date = parcel.readString()!!,
                    monthAndDay = parcel.readString()!!,
                    longitude = parcel.readDouble(),
                    latitude = parcel.readDouble(),
                    address = parcel.readString()!!,
                    title = parcel.readString()!!,
                    body = parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<NotificationsLogListItemAlert?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class NotificationsLogListItemDate(val title: String) : NotificationsLogListItem()
}
