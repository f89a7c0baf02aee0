/*
 * Describes one notification-log filter by type and id, with transient display fields for title
 * and checked state.
 */
package app.squadron.ui.notifications.entities

data class NotificationsLogFilter(
    val type: FilterType,
    val id: String,
    @Transient val title: String = "",
    @Transient val isChecked: Boolean = false,
    @Transient val isSomeChecked: Boolean = false
) {
    enum class FilterType {
        ALERTS_ALL,
        ALERT,
        VEHICLES_ALL,
        VEHICLE
    }
}
