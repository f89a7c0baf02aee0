/*
 * One subscription option, with its cost, duration and checked state.
 */
package app.subscriptions.model

data class SubscriptionsTypeItem(
    val id: String,
    val name: String,
    val cost: Int,
    val duration: Int,
    val isChecked: Boolean
)
