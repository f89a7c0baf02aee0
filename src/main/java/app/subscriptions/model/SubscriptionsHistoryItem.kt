/*
 * Holds one past subscription payment and writes it to a Parcel by hand, so it can travel through
 * Bundles and intents. Fields are written and read back in the same fixed order.
 */
package app.subscriptions.model

import android.os.Parcel
import android.os.Parcelable

data class SubscriptionsHistoryItem(
    val id: String = "",
    val date: String = "",
    val duration: Int = 0,
    val price: Int = 0,
    val isSuccess: Boolean = false,
    val vehicles: List<String> = emptyList()
) : Parcelable {

    class HistoryItemCreator : Parcelable.Creator<SubscriptionsHistoryItem> {
        override fun createFromParcel(source: Parcel): SubscriptionsHistoryItem {
            // Reads must follow the write order exactly; each !! throws if a null string or list
            // was written.
            return SubscriptionsHistoryItem(
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readInt() != 0,
                source.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<out SubscriptionsHistoryItem?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(date)
            writeInt(duration)
            writeInt(price)
            // The Boolean is stored as an int: 1 for true and 0 for false, and any non-zero value
            // reads back as true.
            writeInt(if (isSuccess) 1 else 0)
            writeStringList(vehicles)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = HistoryItemCreator()
    }
}
