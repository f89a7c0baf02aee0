/*
 * A vehicle row with its subscription dates and selection flags. It is Serializable so a list of
 * these can go into a Bundle, as the vehicles dialog does.
 */
package app.subscriptions.model

import java.io.Serializable
import java.util.Date

data class SubscriptionsListItem(
    val id: String,
    val vehicleId: String,
    val vehicleName: String,
    val vinNumber: String,
    val plateNumber: String,
    val subscriptionStart: Date? = null,
    val subscriptionEnd: Date? = null,
    val isChecked: Boolean = false,
    val isSelectable: Boolean = false,
    val isExpired: Boolean = false,
) : Serializable
