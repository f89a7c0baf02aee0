/*
 * Models the rows of a payment type list: one title row, then rows each carrying a payment type
 * and its selected flag.
 */
package app.squadron.ui.obrodex.models

sealed class ObroDexPaymentTypeItem {
    object ObroDexPaymentTypesTitle : ObroDexPaymentTypeItem()

    data class ObroDexPaymentType(
        val id: String,
        val name: String,
        val description: String,
        val selected: Boolean
    ) : ObroDexPaymentTypeItem()
}
