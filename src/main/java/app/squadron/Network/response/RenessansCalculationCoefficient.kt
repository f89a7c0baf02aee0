/*
 * Holds one named coefficient and its value, both kept as strings.
 */
package app.squadron.Network.response

data class RenessansCalculationCoefficient(
    val coefficient: String,
    val value: String
)
