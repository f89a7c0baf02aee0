/*
 * Groups the customer, their phone and the line items for payment extra data.
 */
package app.subscriptions.model

data class SubscriptionsPaymentExtraData(
    val customer: String,
    val phone: String,
    val items: List<SubscriptionsPaymentExtraDataItem>
)
