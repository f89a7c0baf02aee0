/*
 * Pairs a calculation id with the company it belongs to.
 */
package app.squadron.Network.response

data class RenessansCalculation(
	val id: String,
	val company: RenessansCalculationCompany
)
