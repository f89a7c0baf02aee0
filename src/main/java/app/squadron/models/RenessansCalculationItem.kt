/*
 * Carries one item's id, name and price as strings; price may be omitted.
 */
package app.squadron.models

data class RenessansCalculationItem (
    val id: String,
    val name: String,
    val price: String = ""
)
